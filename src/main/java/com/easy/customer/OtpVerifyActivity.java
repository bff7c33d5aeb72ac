/*
 * Verifies a phone number by a four-digit code: the code is typed into the pin field or filled in
 * from a received SMS, and is sent to the server as soon as four characters are present. Intent
 * extras set the phone, country and flow flags. The server reply then chooses the next screen:
 * home for an existing user, new password for a forgotten password, or registration otherwise. A
 * fifteen-second countdown keeps the resend link disabled, and each successful resend restarts it.
 * The SMS receiver is created in onCreate and is registered only between onResume and onPause.
 */
package com.easy.customer;

import app.api.ApiService;
import app.api.NetworkHelper;
import app.sms.SmsReceiver;
import app.util.AppUtils;
import app.util.Logger;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.easy.customer.components.PinView;
import com.easy.customer.models.datamodels.Country;
import com.easy.customer.models.responsemodels.UserDataResponse;
import com.easy.customer.models.responsemodels.VerificationResponse;
import com.easy.customer.models.singleton.CurrentTrip;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import production.easy.customer.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class will use to verify OTP after receiving on mobile device
 */
public class OtpVerifyActivity extends BaseActivity implements SmsReceiver.Listener {

    private PinView pinView;
    /**
     * Starts from the otpForSMS extra and is replaced by the value in each successful send
     * response.
     */
    private String otpForSms;
    private Country country;
    private String countryPhoneCode;
    private String phone;
    private TextView hintView;
    private TextView resendCodeView;
    /**
     * These three flags come from the intent and stay false when there are no extras.
     */
    private boolean isOpenForResult = false;
    private boolean isFromForgetPassword = false;
    private boolean isUserExist = false;
    private String email;
    private TextView expiryErrorView;
    /**
     * Created once in onCreate, so it exists before the first onResume registers it.
     */
    private SmsReceiver smsReceiver;
    /**
     * Matches only SmsRetriever.SMS_RETRIEVED_ACTION. It is created in createSmsReceiver.
     */
    IntentFilter smsIntentFilter;

    /**
     * Runs only after the server accepts the code. isUserExist is checked first, so it wins when
     * both it and isFromForgetPassword are true.
     */
    private void handleUserDataResponse(UserDataResponse userDataResponse) {
        // Existing users clear the current trip before validation, then go to the main screen only
        // if validation passes. New users continue to registration with the phone marked as
        // verified.
        // A code verified for a forgotten password goes on to the new-password screen.
        if (isUserExist) {
            CurrentTrip.getInstance().clear();
            // When saveUserData returns false the activity stays open and no screen is opened.
            if (tripHelper.saveUserData(userDataResponse, true, true)) {
                goToHomeScreen();
                closeScreen();
            }
        } else if (isFromForgetPassword) {
            Intent intent = new Intent(OtpVerifyActivity.this, NewPasswordActivity.class);
            intent.putExtra("phone", phone);
            intent.putExtra("country_phone_code", countryPhoneCode);
            startActivityWithTransition(intent);
        } else {
            Intent intent = new Intent(OtpVerifyActivity.this, RegisterActivity.class);
            intent.putExtra("phone", phone);
            intent.putExtra("login_by", "manual");
            intent.putExtra("country", country);
            // The verified_token extra is added only when the server sent a non-empty token, so
            // RegisterActivity may receive no such key.
            if (!TextUtils.isEmpty(userDataResponse.getVerifiedToken())) {
                intent.putExtra("verified_token", userDataResponse.getVerifiedToken());
            }
            intent.putExtra("email", email);
            intent.putExtra("is_verified", true);
            startActivityWithTransition(intent);
        }
    }

    /**
     * The forgot-password flow asks getOtp for a new code, sending only phone and
     * country_phone_code. resendOtp instead calls verifyAccount and adds type 1.
     */
    private void requestForgotPasswordOtp(String countryPhoneCode, String phoneNo) {
        AppUtils.showProgress(this);
        JSONObject requestJsonObj = new JSONObject();
        try {
            requestJsonObj.put("phone", phoneNo);
            requestJsonObj.put("country_phone_code", countryPhoneCode);
            ApiService apiService = NetworkHelper.getRetrofit().create(ApiService.class);
            Call<VerificationResponse> verificationResponseCall = apiService.getOtp(NetworkHelper.toJsonBody(requestJsonObj));
            verificationResponseCall.enqueue(new Callback<VerificationResponse>() {
                @Override
                public void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response) {
                    // The progress shown above is dismissed in onOtpSent, which also resets the
                    // field and restarts the resend countdown.
                    if (tripHelper.isResponseValid(response)) {
                        if (response.body() != null) {
                            onOtpSent(response.body());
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
            Logger.logException(OtpVerifyActivity.class.getSimpleName(), e);
        }
    }

    private void startActivityWithTransition(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onStatusApproved() {

    }


    /**
     * Builds the receiver with this activity as its listener, so the SMS callbacks below run here.
     * The filter is kept in a field so that onResume can register it again after each pause.
     */
    private void createSmsReceiver() {
        smsReceiver = new SmsReceiver();
        smsReceiver.setListener(this);

        smsIntentFilter = new IntentFilter();
        smsIntentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);

    }

    private void readIntentExtras() {
        // With no extras, country, phone and the code stay null. If extras exist but lack
        // "country", requireNonNull throws and creation fails. A missing email becomes the empty
        // string.
        if (getIntent().getExtras() != null) {
            country = getIntent().getExtras().getParcelable("country");
            Objects.requireNonNull(country);
            countryPhoneCode = country.getCountryPhoneCode();
            phone = getIntent().getExtras().getString("phone");
            otpForSms = getIntent().getExtras().getString("otpForSMS");
            isOpenForResult = getIntent().getExtras().getBoolean("isOpenForResult");
            isFromForgetPassword = getIntent().getExtras().getBoolean("isFromForgetPassword");
            isUserExist = getIntent().getExtras().getBoolean("is_user_exist");
            email = getIntent().getExtras().getString("email", "");
        }
    }

    /**
     * Hides any earlier expiry or attempt error before the request, so a stale message does not
     * remain while a new code is on its way.
     */
    private void resendOtp(final String countryCode, final String phoneNo) {
        AppUtils.showProgress(this);

        expiryErrorView.setVisibility(View.GONE);
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("phone", phoneNo);
            requestObj.put("country_phone_code", countryCode);
            requestObj.put("type", 1);

            final ApiService apiService = NetworkHelper.getRetrofit().create(ApiService.class);
            Call<VerificationResponse> verificationResponseCall = apiService.verifyAccount(NetworkHelper.toJsonBody(requestObj));
            verificationResponseCall.enqueue(new Callback<VerificationResponse>() {
                @Override
                public void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response) {
                    // The progress is dismissed here before the checks, so it also closes when the
                    // response is not valid. onOtpSent dismisses it again, which is harmless.
                    AppUtils.dismissProgress();
                    if (tripHelper.isResponseValid(response)) {
                        if (response.body() != null) {
                            onOtpSent(response.body());

                        }
                    }
                }

                @Override
                public void onFailure(Call<VerificationResponse> call, Throwable t) {
                    Logger.logException(MainActivity.class.getSimpleName(), t);
                    AppUtils.dismissProgress();
                }
            });
        } catch (JSONException e) {
            Logger.logException(MainActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Empties the code field and hides the expiry or attempt error.
     */
    private void clearOtpState() {
        pinView.setText("");
        expiryErrorView.setVisibility(View.GONE);
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts a Play services SMS Retriever session, whose result is delivered as a
     * SMS_RETRIEVED_ACTION broadcast matching smsIntentFilter. It runs again before each normal
     * resend so that the new message can be caught.
     */
    private void startSmsRetriever() {

        Task<Void> task = SmsRetriever.getClient(this)
                .startSmsRetriever();

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    @Override
    public void onStatusDeclined() {
    }


    @Override
    public void onSmsReceived(String message) {
        // Putting a non-empty message into the pin view fires the TextWatcher, so a four-character
        // message is verified at once with no tap needed.
        if (!TextUtils.isEmpty(message)) {
            pinView.setText(message);
        }
    }

    @Override
    public void onSmsError(String message) {
        showToast(message);
    }

    @Override
    public void onToolbarNavigationClick() {
        // Clears the field first so that no half-typed code or error is left behind when going
        // back.
        clearOtpState();
        onBackPressed();
    }

    @Override
    public void onTimeout() {
        showToast("OTP Time out");
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        // These calls arrive because onResume registers this activity with
        // setConnectivityListener.
        if (isConnected) {
            hideNoInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * Handles a successful send from both resend paths. It stores the new code, empties the field,
     * disables the resend link and runs the same fifteen-second countdown as onCreate. A failed
     * response only shows the server error code.
     */
    private void onOtpSent(VerificationResponse verificationResponse) {
        AppUtils.dismissProgress();
        if (verificationResponse.isSuccess()) {
            otpForSms = verificationResponse.getOtpForSMS();
            pinView.setText("");
            resendCodeView.setTextColor(getResources().getColor(R.color.color_app_text));
            resendCodeView.setEnabled(false);
            new CountDownTimer(15000, 1000) {
                @Override
                public void onTick(long remainingTimeInMilliSecond) {
                    // Minutes are taken modulo an hour and seconds modulo a minute. For 75000 ms:
                    // toMinutes is 1 minus 0, giving 1, and toSeconds is 75 minus 60, giving 15.
                    // Within 15000 ms the minutes are always 0.
                    resendCodeView.setText(getString(R.string.msg_resend_otp_time,
                            TimeUnit.MILLISECONDS.toMinutes(remainingTimeInMilliSecond) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remainingTimeInMilliSecond)),
                            TimeUnit.MILLISECONDS.toSeconds(remainingTimeInMilliSecond) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remainingTimeInMilliSecond))));
                }

                @Override
                public void onFinish() {
                    resendCodeView.setText(getString(R.string.msg_resend_code));
                    resendCodeView.setTextColor(getResources().getColor(R.color.color_app_button));
                    resendCodeView.setEnabled(true);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The styled string resource is turned into HTML so that String.format can
                        // fill in the country code and phone while keeping its markup. fromHtml
                        // then turns it back into styled text. The flag form of toHtml exists only
                        // from API 24, hence the version branch.
                        hintView.setText(Html.fromHtml(String.format(Html.toHtml(new SpannedString(getResources().getText(R.string.msg_hint_otp_send_number_1)), Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE), countryPhoneCode, phone)));
                    } else {
                        //noinspection deprecation
                        hintView.setText(Html.fromHtml(String.format(Html.toHtml(new SpannedString(getResources().getText(R.string.msg_hint_otp_send_number_1))), countryPhoneCode, phone)));
                    }
                }
            }.start();
        } else {
            AppUtils.showErrorCode(verificationResponse.getErrorCode(), this);
        }
    }

    @Override
    public void onClick(View v) {
        // The resend link is the only view registered with this listener, and it is enabled only
        // after a countdown ends.
        if (v.getId() == R.id.tvResendCodeTime) {
            if (isFromForgetPassword)
                requestForgotPasswordOtp(countryPhoneCode, phone);
            else{
                startSmsRetriever();

                resendOtp(countryPhoneCode, phone);
            }
        }
    }

    /**
     * The JSON is built before showProgress, so a JSONException skips the dialog instead of
     * leaving it open. The device type, app version and device token go with the code so that the
     * server receives them in the same request.
     */
    private void verifyOtp(String otp) {
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("otp", otp);
            requestObj.put("phone", phone);
            requestObj.put("country_phone_code", countryPhoneCode);
            requestObj.put("type", 1);
            requestObj.put("device_type", "android");
            requestObj.put("app_version", getAppVersion());
            requestObj.put("device_token", userSession.getDeviceToken());
            AppUtils.showProgress(this);
            final ApiService apiService = NetworkHelper.getRetrofit().create(ApiService.class);
            Call<UserDataResponse> otpVerifyCall = apiService.verifyOtp(NetworkHelper.toJsonBody(requestObj));
            otpVerifyCall.enqueue(new Callback<UserDataResponse>() {
                @Override
                public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                    AppUtils.dismissProgress();
                    if (tripHelper.isResponseValid(response)) {
                        UserDataResponse userDataResponse = response.body();
                        if (userDataResponse.isSuccess()) {
                            handleUserDataResponse(response.body());
                        } else {

                            // Error code 1106 shows the expired-code message and 1107 the
                            // too-many-attempts message. Any other failure shows the wrong-code
                            // message. In every case the pin view is enabled again so that a new
                            // code can be entered.
                            if (userDataResponse.getErrorCode() == 1106) {
                                expiryErrorView.setVisibility(View.VISIBLE);
                                expiryErrorView.setText(getString(R.string.msg_otp_expired));
                            } else if (userDataResponse.getErrorCode() == 1107) {
                                expiryErrorView.setVisibility(View.VISIBLE);
                                expiryErrorView.setText(getString(R.string.msg_to_many_otp_attempt));
                            } else {
                                expiryErrorView.setVisibility(View.VISIBLE);
                                expiryErrorView.setText(getString(R.string.msg_otp_wrong));
                            }
                            pinView.setEnabled(true);
                            // This is shown in addition to the inline message above, so a failed
                            // check gives both the inline text and the generic error for the code.
                            AppUtils.showErrorCode(userDataResponse.getErrorCode(), OtpVerifyActivity.this);
                        }
                    }

                }

                @Override
                public void onFailure(Call<UserDataResponse> call, Throwable t) {
                    Logger.logException(ProfileActivity.class.getSimpleName(), t);
                    AppUtils.dismissProgress();
                }
            });
        } catch (JSONException e) {
            Logger.logException("OtpVerifyActivity", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verify);
        initToolbar();
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        toolbar.setElevation(0f);
        setToolbarTitle("");
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.SRC_ATOP);
        // Must run before the hint is built below, because the hint formats countryPhoneCode and
        // phone.
        readIntentExtras();
        pinView = findViewById(R.id.otp_view);
        hintView = findViewById(R.id.tvOtpHint);
        expiryErrorView = findViewById(R.id.tv_exp_or_many_attempt);
        resendCodeView = findViewById(R.id.tvResendCodeTime);
        resendCodeView.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            hintView.setText(Html.fromHtml(String.format(Html.toHtml(new SpannedString(getResources().getText(R.string.to_phone)), Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE), countryPhoneCode, phone)));
        } else {
            //noinspection deprecation
            hintView.setText(Html.fromHtml(String.format(Html.toHtml(new SpannedString(getResources().getText(R.string.to_phone))), countryPhoneCode, phone)));
        }

        // The resend link stays disabled until the countdown started below reaches onFinish.
        resendCodeView.setEnabled(false);

        pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The length is checked after trim, but the untrimmed text is sent. Each change
                // that leaves exactly four characters sends one request, so retyping the same code
                // sends it again.
                if (s.toString().trim().length() == 4) {
                    verifyOtp(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit, including the programmatic clears, hides the previous error before the
                // text changes.
                expiryErrorView.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // The retriever session starts before the receiver exists. The receiver is registered only
        // later in onResume, so a broadcast delivered in between is not seen.
        startSmsRetriever();
        createSmsReceiver();


        // This countdown has the same format and finish behaviour as the one in onOtpSent. After
        // it ends, the hint switches to the msg_hint_otp_send_number_1 text.
        new CountDownTimer(15000, 1000) {
            public void onTick(long millisUntilFinished) {
                resendCodeView.setText(getString(R.string.msg_resend_otp_time,
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            public void onFinish() {
                resendCodeView.setText(getString(R.string.msg_resend_code));
                resendCodeView.setTextColor(getResources().getColor(R.color.color_app_button));
                resendCodeView.setEnabled(true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    hintView.setText(Html.fromHtml(String.format(Html.toHtml(new SpannedString(getResources().getText(R.string.msg_hint_otp_send_number_1)), Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE), countryPhoneCode, phone)));
                } else {
                    //noinspection deprecation
                    hintView.setText(Html.fromHtml(String.format(Html.toHtml(new SpannedString(getResources().getText(R.string.msg_hint_otp_send_number_1))), countryPhoneCode, phone)));
                }
            }
        }.start();
        // Clearing here also fires beforeTextChanged, so the error view starts hidden.
        clearOtpState();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with registration in onResume, so the receiver is never left registered while the
        // activity is not in the foreground.
        unregisterReceiver(smsReceiver);
    }

    @Override

    protected void onResume() {
        super.onResume();
        // Registers again on each resume, using the receiver and filter built in onCreate. The
        // connectivity and status listeners are set here so that their callbacks reach this
        // activity.
        registerReceiver(smsReceiver,smsIntentFilter);
        setConnectivityListener(this);
        setStatusListener(this);
    }
}
