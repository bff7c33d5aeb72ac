/*
 * Shows the admin email and phone from the user session and acts on taps: the email opens a mail
 * app through a mailto SENDTO intent, and the phone number goes to AppUtils.dialViaChooser.
 * onCreate binds the views, sets the toolbar title and thank-you text, registers this activity as
 * their click listener, then fills the fields. onResume registers it for connectivity and
 * account-status callbacks; a lost connection shows the no-internet dialog and a restored one
 * hides it.
 */
package com.easy.customer;

import app.util.AppUtils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import production.easy.customer.R;

public class ContactUsActivity extends BaseActivity {

    private TextView etAdminEmail;
    private TextView tvThankYouFor;
    private TextView etAdminPhoneNo;

    /**
     * An empty or null address does nothing. ACTION_SENDTO with a mailto URI matches only apps
     * that handle that scheme, and when none is installed a toast is shown instead of the activity
     * crashing.
     */
    private void sendEmail(String mailId) {
        if (!TextUtils.isEmpty(mailId)) {
            String URI = "mailto:" + mailId;
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse(URI));
            try {
                startActivity(emailIntent);
            } catch (ActivityNotFoundException exception) {
                AppUtils.showToast(getString(R.string.text_no_email_app), ContactUsActivity.this);
            }
        }
    }


    private void populateContactInfo() {
        etAdminEmail.setText(userSession.getAdminEmail());
        etAdminPhoneNo.setText(userSession.getAdminPhone());

    }


    @Override
    public void onStatusDeclined() {
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        if (isConnected) {
            hideNoInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    public void onStatusApproved() {

    }

    @Override
    public void onBackPressed() {
        //override back press operation to add finish activity transition animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onToolbarNavigationClick() {
        onBackPressed();
    }

    /**
     * Only the email and phone views use this listener, and any other id does nothing. Both
     * branches read the value again from the session rather than from the TextView text.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.etAdminEmail) {
            sendEmail(userSession.getAdminEmail());
        } else if (id == R.id.etAdminPhoneNo) {
            AppUtils.dialViaChooser(ContactUsActivity.this, userSession.getAdminPhone());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_contact));

        etAdminEmail = findViewById(R.id.etAdminEmail);
        tvThankYouFor = findViewById(R.id.tvThankYouFor);
        etAdminPhoneNo = findViewById(R.id.etAdminPhoneNo);
        tvThankYouFor.setText(getString(R.string.text_thank_you_for_choosing, getString(R.string.app_name)));



        etAdminEmail.setOnClickListener(this);
        etAdminPhoneNo.setOnClickListener(this);

        // Must run after the findViewById calls above, since it writes into those fields.
        populateContactInfo();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume so this activity receives connectivity and account-status
        // callbacks while it is in front.
        setConnectivityListener(this);
        setStatusListener(this);
    }


}
