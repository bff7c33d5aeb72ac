/*
 * Shows one wallet history entry, passed in the intent extras under "BUNDLE". The toolbar title
 * comes from the entry's comment id, and the amount and running total get a sign and colour from
 * its status. The UTC creation time is shown as a date and a time, and the exchange rate appears
 * only when it is not exactly 1. onCreate binds every view before showWalletDetails fills them.
 * onResume registers the activity as BaseActivity's connectivity and status listener, and
 * connectivity changes show or hide the no-internet dialog.
 */
package com.easy.customer;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import app.util.Logger;
import app.api.TripHelper;

import com.easy.customer.components.MyAppTitleFontTextView;
import com.easy.customer.components.MyFontTextView;
import com.easy.customer.models.datamodels.WalletHistory;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import production.easy.customer.R;

public class WalletDetailActivity extends BaseActivity {

    private MyAppTitleFontTextView totalWalletText, amountText;
    private MyFontTextView amountTagText;
    private MyFontTextView withdrawalIdText;
    private MyFontTextView transactionDateText;
    private MyFontTextView transactionTimeText;
    private MyFontTextView descriptionText;
    private MyAppTitleFontTextView currentRateText;
    private MyFontTextView tagCurrentRateText;

    /**
     * Set from the intent in showWalletDetails; showWalletStatus reads it, so it must be set
     * before that call.
     */
    private WalletHistory walletHistory = null;

    private void showWalletDetails() {

        // With no extras nothing is filled in, and the views keep their layout defaults.
        if (getIntent().getExtras() != null) {
            walletHistory = getIntent().getExtras().getParcelable("BUNDLE");
            String title = getWalletCommentLabel(walletHistory.getWalletCommentId());
            setToolbarTitle(title);
            showWalletStatus(walletHistory.getWalletStatus());
            withdrawalIdText.setText(
                    String.format("%s %s", getResources().getString(R.string.text_id), walletHistory.getUniqueId()));
            try {
                // The time zone is set on TripHelper's shared formatter so the stored string is
                // read as UTC; that setting stays on the shared instance afterwards.
                TripHelper.getInstance().isoUtcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date d = TripHelper.getInstance().isoUtcFormat.parse(walletHistory.getCreatedAt());
                transactionDateText.setText(TripHelper.getInstance().displayDateFormat.format(d));
                transactionTimeText.setText(TripHelper.getInstance().amPmTimeFormat.format(d));
            } catch (ParseException e) {
                Logger.logException(WalletDetailActivity.class.getName(), e);
            }
            descriptionText.setText(walletHistory.getWalletDescription());
            // The comparison is exact, so only a rate of exactly 1.0 hides the rate views.
            // Otherwise, rate 0.5 with codes AAA and BBB shows "1 AAA (0.5000BBB)": four decimals
            // and no space before the second code.
            if (walletHistory.getCurrentRate() == 1.0) {
                tagCurrentRateText.setVisibility(View.GONE);
                currentRateText.setVisibility(View.GONE);
            } else {
                DecimalFormat currencyRateFormatter =
                        new DecimalFormat("0.0000");
                tagCurrentRateText.setVisibility(View.VISIBLE);
                currentRateText.setVisibility(View.VISIBLE);
                currentRateText.setText(String.format(
                        "%s %s (%s%s)", "1", walletHistory.getFromCurrencyCode(),
                        currencyRateFormatter.format(walletHistory.getCurrentRate()),
                        walletHistory.getToCurrencyCode()));
            }
        }
    }

    /**
     * Maps comment ids 1 to 4 to their labels; any other id gives the literal title "NA".
     */
    private String getWalletCommentLabel(int commentId) {
        switch (commentId) {
            case 1:
                return getResources().getString(R.string.text_wallet_status_added_by_admin);
            case 2:
                return getResources().getString(R.string.text_wallet_status_added_by_card);
            case 3:
                return getResources().getString(R.string.text_wallet_status_added_by_referral);
            case 4:
                return this.getString(R.string.text_wallet_status_amount_used_in_trip);
        }
        return "NA";
    }

    private void showWalletStatus(int walletStatus) {

        // 1: amount added, 2: amount deducted
        switch (walletStatus) {
            // Status 1 shows the amount with "+" in the to-currency, and status 2 with "-" in the
            // from-currency; both take the amount from getAddedWallet. Any other status leaves the
            // amount, tag and total as the layout has them.
            case 1:
                this.amountText.setTextColor(
                        ResourcesCompat.getColor(getResources(), R.color.color_app_wallet_added, null));
                amountTagText.setText(getResources().getString(R.string.text_added_amount));
                amountText.setText(String.format("+%s %s", tripHelper.priceFormat.format(walletHistory.getAddedWallet()),
                        walletHistory.getToCurrencyCode()));
                totalWalletText.setText(String.format("%s %s", tripHelper.priceFormat.format(walletHistory.getTotalWalletAmount()),
                        walletHistory.getToCurrencyCode()));
                break;
            case 2:
                this.amountText.setTextColor(
                        ResourcesCompat.getColor(getResources(), R.color.color_app_wallet_deduct, null));
                amountTagText.setText(getResources().getString(R.string.text_deducted_amount));
                amountText.setText(String.format("-%s %s", tripHelper.priceFormat.format(walletHistory.getAddedWallet()),
                        walletHistory.getFromCurrencyCode()));
                totalWalletText.setText(String.format("%s %s",
                        tripHelper.priceFormat.format(walletHistory.getTotalWalletAmount()), walletHistory.getFromCurrencyCode()));
                break;
        }
    }

    @Override
    public void onToolbarNavigationClick() {
        onBackPressed();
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
    public void onStatusDeclined() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed() so the slide applies to this activity's finish.
        // onToolbarNavigationClick goes through here to get the same slide.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_detail);
        // The views are bound before showWalletDetails, which writes to all of them.
        initToolbar();
        totalWalletText = findViewById(R.id.tvTotalWalletAmount);
        amountText = findViewById(R.id.tvAmount);
        withdrawalIdText = findViewById(R.id.tvWithdrawalID);
        transactionDateText = findViewById(R.id.tvTransactionDate);
        transactionTimeText = findViewById(R.id.tvTransactionTime);
        currentRateText = findViewById(R.id.tvCurrentRate);
        descriptionText = findViewById(R.id.tvDescription);
        tagCurrentRateText = findViewById(R.id.tvTagCurrentRate);
        amountTagText = findViewById(R.id.tvAmountTag);
        showWalletDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume so that BaseActivity delivers connectivity and status changes
        // to this activity.
        setConnectivityListener(this);
        setStatusListener(this);
    }
}
