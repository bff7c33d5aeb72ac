/*
 * Collects a phone number and a country code, checks the number's length against limits from the
 * user session, and asks the server whether an account exists for it. onCreate fills the country
 * list and selects its first entry; the picker dialog can change that choice, which is kept in the
 * country field. A tap on continue runs isPhoneValid and then verifyAccount. On a successful
 * reply, openNextStep picks the next screen and passes it the country and the number. Connectivity
 * changes show or hide the no-internet dialog through the listener registered in onResume.
 */
package com.easy.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.api.ApiService;
import app.api.NetworkHelper;
import app.util.AppUtils;
import app.util.Logger;

import com.easy.customer.components.CountryCodeDialog;
import com.easy.customer.models.datamodels.Country;
import com.easy.customer.models.responsemodels.VerificationResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import production.easy.customer.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in entry: the phone number with its country code. A number the server knows goes on to
 * the password screen (or, with SMS codes on, the OTP screen), a new one to the OTP screen, which
 * sends it on to registration.
 */
public class MainActivity extends BaseActivity {

    /**
     * Shows the phone code of the selected country, and a tap on it opens the picker.
     */
    private TextView countryCodeText;
    private EditText phoneInput;
    private ArrayList<Country> countryCodes;
    /**
     * Null until selectCountry runs, which onCreate does only for a non-empty list; isPhoneValid
     * will not continue while it is null.
     */
    private Country country;
    /**
     * Kept in a field so the anonymous dialog's callback can dismiss it; each opening of the
     * picker replaces it with a new dialog.
     */
    private CountryCodeDialog countryPicker;

    @Override
    public void onToolbarNavigationClick() {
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        countryCodeText = findViewById(R.id.tvCountryCode);
        phoneInput = findViewById(R.id.etContactNumber);
        // The activity is the click listener for both views, and onClick tells them apart by id.
        countryCodeText.setOnClickListener(this);
        findViewById(R.id.btnContinue).setOnClickListener(this);

        // Without a list from the server the bundled one is used; its first country is the default.
        if (currentTrip.getCountryCodes() == null || currentTrip.getCountryCodes().isEmpty()) {
            currentTrip.setCountryCodes(tripHelper.loadCountryList());
        }
        countryCodes = currentTrip.getCountryCodes();
        // Guarded because get(0) on an empty list would throw; in that case country stays null and
        // continue never gets past isPhoneValid.
        if (!countryCodes.isEmpty()) {
            selectCountry(countryCodes.get(0));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, so returning to this screen sets the listener again and
        // onConnectionChanged starts receiving changes.
        setConnectivityListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tvCountryCode) {
            showCountryPicker();
        } else if (id == R.id.btnContinue && isPhoneValid()) {
            // The number is read again and trimmed the same way isPhoneValid read it, so the
            // validated text is the text that gets sent.
            verifyAccount(phoneInput.getText().toString().trim());
        }
    }

    private void selectCountry(Country selected) {
        country = selected;
        countryCodeText.setText(selected.getCountryPhoneCode());
    }

    private void showCountryPicker() {
        // Each opening builds a new dialog over the shared list, and the chosen position is looked
        // up in the list the dialog passes back.
        countryPicker = new CountryCodeDialog(this, countryCodes) {
            @Override
            public void onCountrySelected(int position, ArrayList<Country> countries) {
                selectCountry(countries.get(position));
                countryPicker.dismiss();
            }
        };
        countryPicker.show();
    }

    /**
     * An empty field, or a length that AppUtils.isLengthOutOfRange rejects for the session's
     * minimum and maximum, puts an error on the field and focuses it. A valid number with no
     * country selected returns false and shows no message.
     */
    private boolean isPhoneValid() {
        String phone = phoneInput.getText().toString().trim();
        String errorMessage = null;
        if (phone.isEmpty()) {
            errorMessage = getString(R.string.msg_enter_number);
        } else if (AppUtils.isLengthOutOfRange(phone, userSession.getMinimumPhoneNumberLength(), userSession.getMaximumPhoneNumberLength())) {
            errorMessage = getString(R.string.msg_enter_valid_number);
        }
        if (errorMessage != null) {
            phoneInput.requestFocus();
            phoneInput.setError(errorMessage);
            return false;
        }
        return country != null;
    }

    private void verifyAccount(final String phone) {
        AppUtils.showProgress(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("country_phone_code", country.getCountryPhoneCode());
            jsonObject.put("type", 1);
            // Retrofit on Android delivers these callbacks on the main thread, which is why they
            // can touch the views and the progress indicator directly.
            NetworkHelper.getRetrofit().create(ApiService.class).verifyAccount(NetworkHelper.toJsonBody(jsonObject)).enqueue(new Callback<VerificationResponse>() {
                @Override
                public void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response) {
                    AppUtils.dismissProgress();
                    // When tripHelper.isResponseValid rejects the response, this callback does
                    // nothing beyond dismissing the progress indicator.
                    if (tripHelper.isResponseValid(response)) {
                        VerificationResponse verification = response.body();
                        if (verification.isSuccess()) {
                            openNextStep(phone, verification);
                        } else {
                            AppUtils.showErrorCode(verification.getErrorCode(), MainActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<VerificationResponse> call, Throwable t) {
                    // A network failure is only logged and the progress indicator closed; the user
                    // sees no message.
                    Logger.logException(MainActivity.class.getSimpleName(), t);
                    AppUtils.dismissProgress();
                }
            });
        } catch (JSONException e) {
            Logger.logException(MainActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Only an existing user with user_sms off goes to the password screen. A new user, or any user
     * while SMS codes are on, goes to the OTP screen with the server's otpForSMS and is_user_exist
     * values.
     */
    private void openNextStep(String phone, VerificationResponse verification) {
        Intent intent;
        // With SMS codes on (user_sms), a known number signs in with a code instead of its password.
        if (verification.isUserExist() && !userSession.isUserSms()) {
            intent = new Intent(this, EnterPasswordActivity.class);
        } else {
            intent = new Intent(this, OtpVerifyActivity.class);
            intent.putExtra("otpForSMS", verification.getOtpForSMS());
            intent.putExtra("is_user_exist", verification.isUserExist());
            intent.putExtra("isOpenForResult", false);
            intent.putExtra("isFromForgetPassword", false);
        }
        // Country can only be put as an extra because it is Parcelable or Serializable. Both next
        // screens receive it together with the trimmed number.
        intent.putExtra("country", country);
        intent.putExtra("phone", phone);
        startActivity(intent);
        // The slide-from-right pair replaces the default transition; TripHistoryActivity plays the
        // reverse pair when going back.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
