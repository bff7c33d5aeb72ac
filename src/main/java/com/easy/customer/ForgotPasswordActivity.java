/*
 * Lets a user request a password reset either by email or by the phone number passed in by the
 * launching screen. onCreate reads the country and phone extras, shows the number and, when email
 * login is enabled, offers two radio buttons whose listeners keep them mutually exclusive.
 * Pressing done runs validateInput. In email mode it then posts an email reset request and closes
 * the screen on success. In phone mode it asks the server for an OTP and opens OtpVerifyActivity
 * with the number and the returned otpForSMS.
 */
package com.easy.customer;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.core.content.res.ResourcesCompat;

import app.api.ApiService;
import app.api.NetworkHelper;
import app.util.AppUtils;
import app.util.Logger;
import app.util.ValidatorFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.easy.customer.components.MyFontEdittextView;
import com.easy.customer.models.datamodels.Country;
import com.easy.customer.models.responsemodels.IsSuccessResponse;
import com.easy.customer.models.responsemodels.VerificationResponse;
import com.easy.customer.models.validations.Validator;

import org.json.JSONException;
import org.json.JSONObject;

import production.easy.customer.R;

public class ForgotPasswordActivity extends BaseActivity {

    /**
     * Filled from the "phone" extra. The phone reset request uses this value, not the text in
     * contactNumberInput.
     */
    private String phoneNumber;
    private Country selectedCountry;

    private LinearLayout passwordLayout;
    private LinearLayout emailLayout;
    private MyFontEdittextView contactNumberInput;
    private MyFontEdittextView userEmailInput;
    private RadioButton contactNoRadio;
    private RadioButton emailRadio;
    /**
     * Read from the session in onCreate; it decides whether the email option is offered at all.
     */
    private boolean hasEmailLogin;

    /**
     * Checking email unchecks the phone radio, and the reverse. The two listeners trigger each
     * other, but setChecked with an unchanged value fires no callback, so the chain stops after
     * one step.
     */
    private void onEmailToggled(CompoundButton radioButton, boolean isChecked) {
        contactNoRadio.setChecked(!isChecked);
    }

    private void onContactNoToggled(CompoundButton radioButton, boolean isChecked) {
        emailRadio.setChecked(!isChecked);
    }

    /**
     * Both fields stay null when the launching intent carries no extras.
     */
    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            selectedCountry = getIntent().getExtras().getParcelable("country");
            phoneNumber = getIntent().getExtras().getString("phone");
        }
    }

    //Using for email reset request
    private void sendEmailResetRequest(String value) {
        // On success, shows the server's message and closes the screen. A server error code keeps
        // the screen open for another try. The progress indicator is dismissed in both callbacks.
        AppUtils.showProgress(this);
        JSONObject dataSet = new JSONObject();
        try {
            dataSet.put("email", value);
            dataSet.put("type", 1);
            ApiService apiService = NetworkHelper.getRetrofit().create(ApiService.class);
            apiService.forgotPassword(NetworkHelper.toJsonBody(dataSet))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            AppUtils.dismissProgress();
                            if (tripHelper.isResponseValid(response)) {
                                if (response.body().isSuccess()) {
                                    AppUtils.showMessageCode(response.body().getMessage(), ForgotPasswordActivity.this);
                                    closeScreen();
                                } else {
                                    AppUtils.showErrorCode(response.body().getErrorCode(), ForgotPasswordActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            Logger.logException(ForgotPasswordActivity.class.getSimpleName(), t);
                            AppUtils.dismissProgress();
                        }
                    });

        } catch (JSONException e) {
            Logger.logException(ForgotPasswordActivity.class.getSimpleName(), e);
        }
    }

    //Using for Phone reset request
    private void sendPhoneResetRequest(final Country countryObj, final String phone) {
        // Sends the phone and the country's phone code. onClick passes selectedCountry as
        // countryObj, so the country sent to the server and the one put in the OTP intent are the
        // same object.
        AppUtils.showProgress(this);
        JSONObject dataSet = new JSONObject();
        try {
            dataSet.put("phone", phone);
            dataSet.put("country_phone_code", countryObj.getCountryPhoneCode());
            ApiService apiService = NetworkHelper.getRetrofit().create(ApiService.class);
            apiService.requestPasswordResetOtp(NetworkHelper.toJsonBody(dataSet))
                    .enqueue(new Callback<VerificationResponse>() {
                        @Override
                        public void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response) {
                            AppUtils.dismissProgress();
                            if (tripHelper.isResponseValid(response)) {
                                if (response.body().isSuccess()) {
                                    /*Redirecting to OtpVerifyActivity Screen*/
                                    Intent intent = new Intent(ForgotPasswordActivity.this, OtpVerifyActivity.class);
                                    intent.putExtra("country", selectedCountry);
                                    intent.putExtra("phone", phone);
                                    // The OTP screen is opened as a plain start, not for a result,
                                    // and is marked as an unverified forgot-password flow.
                                    intent.putExtra("isOpenForResult", false);
                                    intent.putExtra("otpForSMS", response.body().getOtpForSMS());
                                    intent.putExtra("is_verified", false);
                                    intent.putExtra("isFromForgetPassword", true);
                                    openOtpScreen(intent);
                                } else {
                                    AppUtils.showErrorCode(response.body().getErrorCode(), ForgotPasswordActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<VerificationResponse> call, Throwable t) {
                            Logger.logException(OtpVerifyActivity.class.getSimpleName(), t);
                            AppUtils.dismissProgress();
                        }
                    });
        } catch (JSONException e) {
            Logger.logException("ForgotPasswordActivity", e);
        }
    }

    /**
     * Returns true unless email mode has an invalid address or neither radio is checked. The email
     * validator runs in every mode, but its result matters only when email is checked. The phone
     * branch checks nothing, because the number comes from the extras.
     */
    protected boolean validateInput() {
        String errorMsg = null;
        Validator validator = ValidatorFactory.validateEmail(this, userEmailInput.getText().toString().trim());
        if (emailRadio.isChecked()) {
            if (!validator.isValid()) {
                errorMsg = getString(R.string.msg_enter_valid_email);
                // An invalid address is shown inline on the focused field, while the
                // neither-checked case uses a toast.
                userEmailInput.requestFocus();
                userEmailInput.setError(errorMsg);
            }
        } else if (!contactNoRadio.isChecked()) {
            errorMsg = getString(R.string.msg_select_email_or_phone);
            AppUtils.showToast(errorMsg, this);
        }
        return errorMsg == null;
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

    protected void openOtpScreen(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(View view) {
        // Because of the short-circuit &&, validateInput runs only for the done button.
        if (view.getId() == R.id.btn_done &&
                validateInput()) {
            // Email mode sends the trimmed field text; otherwise the country and phone from the
            // extras are sent.
            if (emailRadio.isChecked()) {
                sendEmailResetRequest(userEmailInput.getText().toString().trim());
            } else {
                sendPhoneResetRequest(selectedCountry, phoneNumber);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initToolbar();
        // White toolbar with no elevation and an empty title. The navigation icon is tinted black
        // to contrast with it.
        toolbar.setBackgroundColor(ResourcesCompat.getColor(this.getResources(), R.color.color_white, null));
        toolbar.setElevation(0);
        setToolbarTitle("");
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.SRC_ATOP);


        readIntentExtras();
        hasEmailLogin = userSession.isEmailLoginEnabled();
        contactNumberInput = findViewById(R.id.etContactNumber);
        contactNoRadio = findViewById(R.id.rbContactNo);
        passwordLayout = findViewById(R.id.llPassword);

        emailLayout = findViewById(R.id.llEmail);
        emailRadio = findViewById(R.id.rbEmail);
        userEmailInput = findViewById(R.id.etUserEmail);

        // Without email login, the phone option is forced on and the email row hidden, so
        // validateInput always takes the phone branch and passes.
        if (hasEmailLogin) {
            emailLayout.setVisibility(View.VISIBLE);
            emailRadio.setOnCheckedChangeListener(this::onEmailToggled);
            contactNoRadio.setOnCheckedChangeListener(this::onContactNoToggled);
        } else {
            contactNoRadio.setChecked(true);
            emailRadio.setChecked(false);
            emailLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.VISIBLE);
        }

        // Expects the country extra to be present, because its phone code is read here. For
        // example, code "+1" and phone "5550100" display as "+1 5550100".
        contactNumberInput.setText(String.format("%s %s", selectedCountry.getCountryPhoneCode(), phoneNumber));
        findViewById(R.id.btn_done).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Listeners are registered again on each resume, so connectivity and status events reach
        // this screen whenever it is in the foreground.
        super.onResume();
        setConnectivityListener(this);
        setStatusListener(this);
    }
}
