/*
 * Asks a newly signed-in user for a referral code, or lets them skip it, before going on to the
 * home screen. onCreate moves the session token from the user session into a field and clears the
 * stored copy, keeping the field across recreation through the saved state. Submit first checks
 * that a code was typed, while skip does not, and both send the user id, token, code and skip flag
 * as JSON through submitReferral. On success the token is written back, the referral status is
 * stored and the home screen opens. A rejected code shows the invalid-code panel instead.
 */
package com.easy.customer;

import app.api.ApiService;
import app.api.NetworkHelper;
import app.util.AppUtils;
import app.util.Logger;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.easy.customer.components.MyFontButton;
import com.easy.customer.components.MyFontEdittextView;
import com.easy.customer.models.responsemodels.IsSuccessResponse;

import org.json.JSONException;
import org.json.JSONObject;

import production.easy.customer.R;

public class ReferralEnterActivity extends BaseActivity {
    private MyFontEdittextView referralCodeInput;
    private MyFontButton skipButton, submitButton;
    private LinearLayout invalidReferralLayout;
    /**
     * Session token held while this screen is open; submitReferral sends it and writes it back to
     * the session only when the server reports success.
     */
    private String token;

    /**
     * The panel starts hidden from onCreate and is shown only when the server answers with
     * isSuccess false.
     */
    private void setInvalidReferralVisible(boolean visible) {
        invalidReferralLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        // Called through the connectivity listener set in onResume, so the no-internet dialog
        // follows the current network state.
        if (isConnected) {
            hideNoInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }


    @Override
    public void onStatusDeclined() {

    }

    @Override
    public void onStatusApproved() {

    }

    @Override
    public void onToolbarNavigationClick() {
    }


    @Override
    public void onClick(View view) {
        // isSkip is 0 for submit and 1 for skip; a click from any other view returns without a
        // request.
        int isSkip;
        int id = view.getId();
        if (id == R.id.btnReferralSubmit) {
            isSkip = 0;
            //A referral code must be entered before submitting
            if (!validateReferralCode()) {
                return;
            }
        } else if (id == R.id.btnReferralSkip) {
            isSkip = 1;
        } else return;
        //Send the referral code, or the skip request, to the server
        submitReferral(isSkip);
    }

    /**
     * With isSkip 1 the referral code stored in the user session is sent instead of the typed
     * text, so a skip still carries a referral_code field; with 0 the input goes as typed,
     * untrimmed.
     */
    private void submitReferral(int isSkip) {
        AppUtils.showProgress(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userSession.getUserId());
            jsonObject.put("token", token);
            jsonObject.put("referral_code", isSkip == 1 ? userSession.getReferralCode() : referralCodeInput.getText().toString());
            jsonObject.put("is_skip", isSkip);

            Call<IsSuccessResponse> call = NetworkHelper.getRetrofit().create(ApiService.class).applyReferralCode(NetworkHelper.toJsonBody(jsonObject));
            call.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    AppUtils.dismissProgress();
                    // If the parser rejects the response, only its HTTP error shows and the token
                    // stays held only in memory.
                    if (tripHelper.isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            userSession.setSessionToken(token);  // Restore the session token cleared in onCreate
                            userSession.setIsReferral(response.body().getIsReferral());
                            AppUtils.showMessageCode(response.body().getMessage(), ReferralEnterActivity.this);
                            goToHomeScreen();
                        } else {
                            setInvalidReferralVisible(true);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable throwable) {
                    // A network failure is only logged; the token stays held in the field and the
                    // stored copy stays cleared, so a retry still has it.
                    Logger.logException(ReferralEnterActivity.class.getSimpleName(), throwable);
                    AppUtils.dismissProgress();
                }
            });
        } catch (JSONException e) {
            Logger.logException("ReferralEnterActivity", e);
        }
    }

    /**
     * Only emptiness is checked, on the untrimmed text, so a code made of spaces passes to the
     * server.
     */
    protected boolean validateReferralCode() {
        if (TextUtils.isEmpty(referralCodeInput.getText().toString())) {
            referralCodeInput.requestFocus();
            referralCodeInput.setError(getString(R.string.error_referral));
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog.
        showExitDialog(ReferralEnterActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_enter);

        invalidReferralLayout = findViewById(R.id.llInvalidReferral);
        referralCodeInput = findViewById(R.id.etReferralCode);
        skipButton = findViewById(R.id.btnReferralSkip);
        submitButton = findViewById(R.id.btnReferralSubmit);
        skipButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        setInvalidReferralVisible(false);
        token = userSession.getSessionToken(); //Hold the token here; the stored one stays cleared until the referral request succeeds
        // A screen recreated (after a rotation, say) finds the stored token cleared: it keeps the one held before.
        if (savedInstanceState != null) token = savedInstanceState.getString("token");
        // The clear comes after the token is read, so the field keeps it while the stored copy
        // stays null until the referral request succeeds.
        userSession.setSessionToken(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the held token so onCreate can restore it after recreation, when the session copy
        // is already null.
        outState.putString("token", token);
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Both listeners are set again on each resume so the connectivity and status callbacks
        // reach this screen; the status callbacks here do nothing.
        setConnectivityListener(this);
        setStatusListener(this);
    }
}
