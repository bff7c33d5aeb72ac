/*
 * Second login step: takes the phone number and country passed in by the previous screen, checks
 * the typed password locally and posts a login request. On a valid response the current trip is
 * cleared and the returned user data saved, and only if saving succeeds does the screen close and
 * open home. The forgot-password link forwards the same phone and country to the next screen.
 */
package com.easy.customer;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import app.api.ApiService;
import app.api.NetworkHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.easy.customer.components.MyFontEdittextView;
import com.easy.customer.models.datamodels.Country;
import com.easy.customer.models.responsemodels.UserDataResponse;
import com.easy.customer.models.singleton.CurrentTrip;
import com.easy.customer.models.validations.Validator;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONException;
import org.json.JSONObject;

import production.easy.customer.R;

import app.util.AppUtils;
import app.util.Logger;
import app.util.ValidatorFactory;

public class EnterPasswordActivity extends BaseActivity {

    private MyFontEdittextView passwordView;
    private String phoneNumber;
    private Country country;
    private TextInputLayout passwordLayout;

    @Override
    public void onToolbarNavigationClick() {
        hideKeyboard();
        onBackPressed();
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        if(isConnected)
            hideNoInternetDialog();
        else
            showNoInternetDialog();
    }

    @Override
    public void onStatusDeclined() {

    }

    private void openForgotPassword(){
        // Passes the phone and country under the same keys, "phone" and "country", that
        // readIntentExtras reads on this screen.
        Intent forgotPassword = new Intent(this, ForgotPasswordActivity.class);
        forgotPassword.putExtra("phone", phoneNumber);
        forgotPassword.putExtra("country", country);
        startActivity(forgotPassword);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void readIntentExtras(){
        // Without extras both fields stay null, and login reads the country's phone code from that
        // field.
        if(getIntent().getExtras() != null) {
            country = getIntent().getExtras().getParcelable("country");
            phoneNumber = getIntent().getExtras().getString("phone");
        }
    }

    @Override
    public void onStatusApproved() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnLogin) {
            // Validation uses the trimmed text, while login sends the text as typed.
            Validator validator = ValidatorFactory.validatePassword(this, passwordView.getText().toString().trim());
            if(validator.isValid()) login();
            else {
                passwordView.setError(validator.getErrorMsg());
                passwordView.requestFocus();
                // CLEAR hides the password-visibility icon while the error is shown; the text
                // watcher restores it with MULTIPLY on the next edit.
                passwordLayout.setPasswordVisibilityToggleTintMode(PorterDuff.Mode.CLEAR);
            }
        } else if (id == R.id.tvForgotPassword) {
            openForgotPassword();
        }
    }

    /**
     * Builds the JSON login request, with the phone number sent under the email key along with the
     * device token, a manual login type, the country phone code and the app version.
     */
    private void login(){
        AppUtils.showProgress(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", phoneNumber);
            jsonObject.put("password", passwordView.getText().toString());
            jsonObject.put("device_type", "android");
            jsonObject.put("device_token", userSession.getDeviceToken());
            jsonObject.put("login_by", "manual");
            jsonObject.put("country_phone_code", country.getCountryPhoneCode());
            jsonObject.put("app_version", getAppVersion());
            jsonObject.put("country_phone_code", country.getCountryPhoneCode());
            NetworkHelper.getRetrofit().create(ApiService.class).login(NetworkHelper.toJsonBody(jsonObject)).enqueue(new Callback<UserDataResponse>() {
                @Override
                public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                    if (tripHelper.isResponseValid(response)) {
                        // The current trip singleton is cleared before the new user data is saved;
                        // if saveUserData returns false, the screen stays open.
                        CurrentTrip.getInstance().clear();
                        if (tripHelper.saveUserData(response.body(), true, true)) {
                            closeScreen();
                            goToHomeScreen();
                        }
                    }
                    // The progress indicator is dismissed after any response, valid or not, and on
                    // network failure.
                    AppUtils.dismissProgress();
                }

                @Override
                public void onFailure(Call<UserDataResponse> call, Throwable t) {
                    Logger.logException(EnterPasswordActivity.class.getSimpleName(), t);
                    AppUtils.dismissProgress();
                }
            });
        } catch (JSONException e) {
            Logger.logException("EnterPasswordActivity", e);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_password);
        initToolbar();
        // White toolbar without elevation or title, with its back arrow tinted black to show
        // against it.
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        toolbar.setElevation(0f);
        setToolbarTitle("");
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.SRC_ATOP);
        readIntentExtras();
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.tvForgotPassword).setOnClickListener(this);
        passwordView = findViewById(R.id.etPassword);
        passwordLayout = findViewById(R.id.tilPassword);

        // Only afterTextChanged acts: each edit restores the visibility icon hidden by a failed
        // validation.
        passwordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordLayout.setPasswordVisibilityToggleTintMode(PorterDuff.Mode.MULTIPLY);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity for connectivity and status callbacks each time it comes to the
        // front.
        setConnectivityListener(this);
        setStatusListener(this);
    }
}
