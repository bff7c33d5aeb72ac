/*
 * Lets a user set a new password for the account identified by the phone number and country code
 * passed in the intent extras. The update button runs validateInputs, and when both fields pass it
 * sends phone, country code and password in one request. On success it goes to the login screen
 * and shows the server's message; if the server refuses, its error code is shown.
 */
package com.easy.customer;

import app.api.ApiService;
import app.api.NetworkHelper;
import app.util.AppUtils;
import app.util.Logger;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.easy.customer.components.MyFontEdittextView;
import com.easy.customer.models.responsemodels.IsSuccessResponse;

import org.json.JSONException;
import org.json.JSONObject;

import production.easy.customer.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewPasswordActivity extends BaseActivity {
    private MyFontEdittextView newPasswordField;
    private MyFontEdittextView confirmPasswordField;
    private String phoneNumber;
    private String countryPhoneCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        initToolbar();
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        toolbar.setElevation(0);
        setToolbarTitle("");
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.SRC_ATOP);
        // Extras are read before the views are found. Without extras, the phone and country code
        // stay null.
        readArguments();
        confirmPasswordField = findViewById(R.id.etConfirmPassword);
        newPasswordField = findViewById(R.id.etNewPassword);
        findViewById(R.id.btnUpdatePassword).setOnClickListener(this);
    }

    private void readArguments() {
        if (getIntent().getExtras() != null) {
            phoneNumber = getIntent().getExtras().getString("phone");
            countryPhoneCode = getIntent().getExtras().getString("country_phone_code");
        }
    }

    @Override
    public void onToolbarNavigationClick() {
        hideKeyboard();
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener(this);
        setStatusListener(this);
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        if (isConnected) hideNoInternetDialog();
        else showNoInternetDialog();
    }

    @Override
    public void onStatusDeclined() {

    }

    @Override
    public void onStatusApproved() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnUpdatePassword) {
            if (validateInputs()) {
                // After validation, both fields hold the same trimmed text, so the confirmation
                // field's value is the password sent.
                String password = confirmPasswordField.getText().toString().trim();
                resetPassword(countryPhoneCode, phoneNumber, password);
            }
        }
    }

    private void resetPassword(String countryPhoneCode, String phoneNumber, String password) {
        // The progress indicator shows until either callback runs. A JSON error is logged and
        // nothing is sent.
        AppUtils.showProgress(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phoneNumber);
            jsonObject.put("country_phone_code", countryPhoneCode);
            jsonObject.put("password", password);
            NetworkHelper.getRetrofit().create(ApiService.class).updatePassword(NetworkHelper.toJsonBody(jsonObject)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    AppUtils.dismissProgress();
                    if (tripHelper.isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            // The login screen is opened before the server's message is shown.
                            goToLoginScreen();
                            AppUtils.showMessageCode(response.body().getMessage(), NewPasswordActivity.this);
                        } else {
                            AppUtils.showErrorCode(response.body().getErrorCode(), NewPasswordActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    Logger.logException(NewPasswordActivity.class.getSimpleName(), t);
                    AppUtils.dismissProgress();
                }
            });
        } catch (JSONException e) {
            Logger.logException("NewPasswordActivity", e);
        }
    }

    protected boolean validateInputs() {
        // Checks run in order and stop at the first failure, setting the error on the field
        // concerned: empty new password, new password shorter than 6, empty confirmation,
        // confirmation shorter than 6, then a mismatch. Both values are trimmed first, so "  abcde
        // " counts as 5 characters and fails. A mismatch, such as abcdef against abcdeg, marks the
        // confirmation field without moving focus. Returns true only when no message was set.
        String error = null;
        String password = newPasswordField.getText().toString().trim();
        String confirmPassword = confirmPasswordField.getText().toString().trim();

        if (TextUtils.isEmpty(password)) {
            error = getString(R.string.msg_enter_password);
            newPasswordField.requestFocus();
            newPasswordField.setError(error);
        } else if (password.length() < 6) {
            error = getString(R.string.msg_enter_valid_password);
            newPasswordField.requestFocus();
            newPasswordField.setError(error);
        } else if (TextUtils.isEmpty(confirmPassword)) {
            error = getString(R.string.msg_enter_password);
            confirmPasswordField.requestFocus();
            confirmPasswordField.setError(error);
        } else if (confirmPassword.length() < 6) {
            error = getString(R.string.msg_enter_valid_password);
            confirmPasswordField.requestFocus();
            confirmPasswordField.setError(error);
        } else if (!TextUtils.equals(password, confirmPassword)) {
            error = getString(R.string.msg_incorrect_confirm_password);
            confirmPasswordField.setError(error);
        }
        return error == null;
    }
}
