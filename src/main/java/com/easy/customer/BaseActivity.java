package com.easy.customer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.easy.customer.components.ConfirmDialog;
import com.easy.customer.models.singleton.AddressUtilsEasy;
import com.easy.customer.models.singleton.CurrentTrip;
import com.stripe.android.Stripe;

import app.api.TripHelper;
import app.listener.ConnectivityListener;
import app.util.AppUtils;
import app.util.CurrencyManager;
import app.util.LocaleContextWrapper;
import app.util.NetworkMonitor;
import app.util.SessionManager;
import production.easy.customer.R;

/**
 * Base of the app's screens: the shared session and helper objects, the shared toolbar, the
 * no-connection dialog and the screen changes that follow sign-in and sign-out.
 * <p>
 * Each screen implements four hooks: the toolbar's navigation icon was clicked, the network
 * connection came or went (from {@link NetworkMonitor}), and the account was approved or declined
 * (the push service's CLIENT_APPROVED / CLIENT_DECLINE broadcasts). A screen receives the last
 * three after it registers with {@link #setConnectivityListener} and {@link #setStatusListener}.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String ACTION_CLIENT_APPROVED = "customer.client.CLIENT_APPROVED";
    private static final String ACTION_CLIENT_DECLINE = "customer.client.CLIENT_DECLINE";

    public static Stripe stripe;

    public final String TAG = getClass().getSimpleName();
    public SessionManager userSession;
    public TripHelper tripHelper;
    public CurrentTrip currentTrip;
    public CurrencyManager currencyHelper;
    public AddressUtilsEasy addressUtils;
    public Toolbar toolbar;
    public TextView toolbarTitleText;

    private AlertDialog noInternetDialog;
    private BaseActivity statusListener;
    private boolean statusReceiverRegistered;

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (statusListener == null) return;
            if (ACTION_CLIENT_APPROVED.equals(intent.getAction())) {
                statusListener.onStatusApproved();
            } else {
                statusListener.onStatusDeclined();
            }
        }
    };

    public abstract void onToolbarNavigationClick();

    public abstract void onConnectionChanged(boolean isConnected);

    public abstract void onStatusApproved();

    public abstract void onStatusDeclined();

    /** Every screen shows the language the user chose in the settings. */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.setLocale(newBase, SessionManager.getInstance(newBase).getLanguageCode()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = SessionManager.getInstance(this);
        tripHelper = TripHelper.getInstance();
        tripHelper.init(getApplicationContext());
        currentTrip = CurrentTrip.getInstance();
        currencyHelper = CurrencyManager.getInstance();
        addressUtils = AddressUtilsEasy.getInstance();
        // A network change that comes before the screen resumes reaches this screen too.
        setConnectivityListener(this);
        NetworkMonitor.getInstance().registerCallback(getApplicationContext());
        // Every screen that pays reads the shared stripe, so it is set up once the server's key is stored.
        if (stripe == null && !TextUtils.isEmpty(userSession.getPaymentKey())) initStripe();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (statusReceiverRegistered) {
            unregisterReceiver(statusReceiver);
            statusReceiverRegistered = false;
        }
    }

    /**
     * Network changes reach the listener's onConnectionChanged on the main thread. Only one screen
     * listens at a time: the one that registered last.
     */
    public void setConnectivityListener(final BaseActivity listener) {
        NetworkMonitor.getInstance().setConnectionListener(new ConnectivityListener() {
            @Override
            public void onConnectivityChanged(final boolean isConnected) {
                listener.runOnUiThread(() -> listener.onConnectionChanged(isConnected));
            }
        });
    }

    /**
     * Account approval pushes reach the listener while this screen is resumed.
     */
    public void setStatusListener(BaseActivity listener) {
        statusListener = listener;
        if (!statusReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_CLIENT_APPROVED);
            filter.addAction(ACTION_CLIENT_DECLINE);
            registerReceiver(statusReceiver, filter);
            statusReceiverRegistered = true;
        }
    }

    /**
     * Binds the shared toolbar of the layout: a back arrow whose click goes to
     * onToolbarNavigationClick, and an empty title.
     */
    public void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitleText = findViewById(R.id.tvToolbarTitle);
        setNavigationIcon(R.drawable.left_arrow);
    }

    public void setToolbarTitle(String title) {
        toolbarTitleText.setText(title);
    }

    /**
     * The background is a drawable resource when isDrawable is true, else a colour resource. An
     * elevation resource of 0 removes the elevation.
     */
    public void setToolbarStyle(boolean isDrawable, int backgroundRes, int elevationRes) {
        if (isDrawable) {
            toolbar.setBackground(ResourcesCompat.getDrawable(getResources(), backgroundRes, null));
        } else {
            toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), backgroundRes, null));
        }
        toolbar.setElevation(elevationRes == 0 ? 0 : getResources().getDimension(elevationRes));
    }

    public void setNavigationIcon(int drawableRes) {
        toolbar.setNavigationIcon(drawableRes);
        toolbar.setNavigationOnClickListener(v -> onToolbarNavigationClick());
    }

    public void setNavigationIcon(Drawable icon, View.OnClickListener listener) {
        toolbar.setNavigationIcon(icon);
        toolbar.setNavigationOnClickListener(listener);
    }

    /**
     * A null icon hides the toolbar's right-side icon.
     */
    public void setToolbarRightSideIcon(Drawable icon, View.OnClickListener listener) {
        ImageView iconView = findViewById(R.id.ivToolbarIcon);
        iconView.setImageDrawable(icon);
        iconView.setOnClickListener(listener);
        iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
    }

    public void setToolbarRightSideButton(String text, View.OnClickListener listener) {
        TextView button = findViewById(R.id.tvToolbarRightButton);
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    public void showNoInternetDialog() {
        if (noInternetDialog == null) {
            noInternetDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.connection_lost_please_try_again)
                    .setCancelable(false)
                    .create();
        }
        if (!isFinishing() && !noInternetDialog.isShowing()) {
            noInternetDialog.show();
        }
    }

    public void hideNoInternetDialog() {
        if (noInternetDialog != null && noInternetDialog.isShowing()) {
            noInternetDialog.dismiss();
        }
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public Intent getAppSettingsIntent() {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
    }

    /**
     * Stripe works with the publishable key the server sent in the settings.
     */
    public void initStripe() {
        stripe = new Stripe(getApplicationContext(), userSession.getPaymentKey());
    }

    public void contactUsWithEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + userSession.getAdminEmail()));
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException exception) {
            AppUtils.showToast(getString(R.string.text_no_email_app), this);
        }
    }

    /**
     * Where a signed-in user goes next: the sign-in screen when there is no session, the referral
     * screen while a referral offered in the user's country is still open, the document screen
     * until the documents are uploaded, else the home screen. The screens before it are closed.
     */
    public void goToHomeScreen() {
        Intent intent;
        if (TextUtils.isEmpty(userSession.getSessionToken())) {
            intent = new Intent(this, MainActivity.class);
        } else if (userSession.isCountryReferral() && userSession.getIsReferral() == 0) {
            intent = new Intent(this, ReferralEnterActivity.class);
        } else if (userSession.getIsDocumentUploaded() != 1) {
            intent = new Intent(this, DocumentActivity.class);
            intent.putExtra("is_click_inside_drawer", false);
        } else {
            intent = new Intent(this, MainDrawerActivity.class);
        }
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public void goToLoginScreen() {
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public void openDocuments(boolean isClickInsideDrawer) {
        Intent intent = new Intent(this, DocumentActivity.class);
        intent.putExtra("is_click_inside_drawer", isClickInsideDrawer);
        startActivity(intent);
    }

    public void closeScreen() {
        finish();
    }

    /**
     * The session and the current trip are cleared on this device, then the sign-in screen opens.
     */
    public void logoutUser(boolean isForced) {
        userSession.clearSession();
        currentTrip.clear();
        goToLoginScreen();
    }

    /**
     * After a language change every screen is rebuilt from the splash screen.
     */
    public void restartApp() {
        startActivity(new Intent(this, SplashScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public void showExitDialog(final Activity activity) {
        new ConfirmDialog(activity, getString(R.string.text_exit_caps), getString(R.string.msg_are_you_sure),
                getString(R.string.text_yes), getString(R.string.text_no)) {
            @Override
            public void onNegativeClick() {
                dismiss();
            }

            @Override
            public void onPositiveClick() {
                dismiss();
                activity.finishAffinity();
            }
        }.show();
    }
}
