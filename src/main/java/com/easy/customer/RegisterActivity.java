/*
 * Collects a new customer's name, email and phone and sends them to the server to create the
 * account, after either a verified-phone (manual) entry or a social login, chosen by the login_by
 * intent extra. onCreate picks the first cached country as the default, then reads the extras, and
 * fillFields either locks the verified country code and phone or pre-fills names and email while
 * leaving the phone editable. The register button stays disabled until the terms box is checked.
 * Pressing it runs validateForm, and if no check failed, registerUser posts every field as a text
 * part. On success the returned user data is saved and the home screen opens. Back asks for
 * confirmation and then returns to MainActivity.
 */
package com.easy.customer;

import app.api.ApiService;
import app.api.NetworkHelper;
import app.util.AppUtils;
import app.util.Logger;
import app.util.ValidatorFactory;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.easy.customer.components.ConfirmDialog;
import com.easy.customer.components.CountryCodeDialog;
import com.easy.customer.components.MyFontEdittextView;
import com.easy.customer.components.MyFontTextView;
import com.easy.customer.models.datamodels.Country;
import com.easy.customer.models.responsemodels.UserDataResponse;
import com.easy.customer.models.singleton.CurrentTrip;
import com.easy.customer.models.validations.Validator;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;

import production.easy.customer.R;

import okhttp3.RequestBody;

public class RegisterActivity extends BaseActivity {
    private boolean isSavedUser;
    private Country selectedCountry;
    /**
     * exitConfirmed becomes true only from the discard dialog's yes button, and it lets the next
     * onBackPressed actually leave.
     */
    private boolean isVerified = false, exitConfirmed;
    /**
     * Filled by readIntentExtras: the manual path sets the country, phone and verified token, the
     * social path sets the email, names and socialUniqueId, and the other path's fields stay null,
     * except email, which starts empty.
     */
    private String countryPhoneCode, socialUniqueId, email = "", firstName, lastName, phone, verifiedToken, countryName;
    private ArrayList<Country> countryCodes;
    private CountryCodeDialog countryPicker;
    private MyFontEdittextView phoneInput, firstNameInput, emailInput, lastNameInput;


    /**
     * loginBy stays "manual" when the intent has no extras; errorMessage is reset by validateForm
     * and set by each failed check, and its emptiness decides the form result.
     */
    private String loginBy = "manual", errorMessage = null;

    private MyFontTextView countryCodeText, termsText;

    private FloatingActionButton registerButton;
    private CheckBox termsCheckBox;

    /**
     * Half alpha greys the button while it is disabled; onCreate disables it and only checking the
     * terms box enables it.
     */
    private void disableRegisterButton() {
        registerButton.setEnabled(false);
        registerButton.setAlpha(0.5f);
    }

    private void enableRegisterButton() {
        registerButton.setEnabled(true);
        registerButton.setAlpha(1.0f);
    }

    /**
     * Wired as a method reference in onCreate, so unchecking the box after checking it disables
     * registration again.
     */
    private void onTermsCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            enableRegisterButton();
        } else {
            disableRegisterButton();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initToolbar();
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_white));
        setToolbarTitle("");
        // The navigation icon is tinted black so it shows on the white toolbar set just above.
        toolbar.getNavigationIcon().setColorFilter(getResources()
                .getColor(R.color.color_black), PorterDuff.Mode.SRC_ATOP);

        isSavedUser = userSession.getIsSavedUser();
        firstNameInput = findViewById(R.id.etFirstName);
        lastNameInput = findViewById(R.id.etLastName);
        emailInput = findViewById(R.id.etRegisterEmailId);
        countryCodeText = findViewById(R.id.tvCountryCode);
        phoneInput = findViewById(R.id.etContactNumber);
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        termsText = findViewById(R.id.tvTerms);

        /**
         * Register button
         */
        registerButton = findViewById(R.id.btnRegister);
        registerButton.setOnClickListener(this);

        countryCodeText.setOnClickListener(this);

        // Country list comes from the CurrentTrip singleton; when it is null or empty no default
        // country is chosen here.
        countryCodes = CurrentTrip.getInstance().getCountryCodes();

        if (countryCodes != null && !countryCodes.isEmpty()) {
            selectCountry(countryCodes.get(0));
        }
        // Runs after the default pick, so on the manual path the intent's country replaces
        // selectedCountry and countryName, and fillFields then writes its phone code over the
        // shown one.
        readIntentExtras();

        String html = getResources().getString(R.string.text_trems_and_condition_main, userSession.getTermsUrl(), userSession.getPrivacyPolicyUrl());
        termsText.setText(AppUtils.fromHtml(html));
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        // Must follow readIntentExtras, because fillFields shows the values that method reads.
        fillFields(TextUtils.equals(loginBy, "manual"));

        // Turning off long-click keeps the text selection and paste menu from opening on the phone
        // field.
        phoneInput.setLongClickable(false);
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        termsCheckBox = findViewById(R.id.cbTerms);

        disableRegisterButton();

        termsCheckBox.setOnCheckedChangeListener(this::onTermsCheckedChanged);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Read Intent Extras
     */
    private void readIntentExtras() {
        // With no extras nothing is read and loginBy keeps its manual default, so fillFields shows
        // null country code and phone.
        if (getIntent().getExtras() != null) {
            loginBy = getIntent().getExtras().getString("login_by");
            if (TextUtils.equals(loginBy, "manual")) {
                // The manual path needs a "country" extra, because its name and phone code are
                // read from it right away.
                selectedCountry = getIntent().getExtras().getParcelable("country");
                isVerified = getIntent().getExtras().getBoolean("is_verified");
                phone = getIntent().getExtras().getString("phone");
                verifiedToken = getIntent().getExtras().getString("verified_token");
                countryName = selectedCountry.getCountryName();
                countryPhoneCode = selectedCountry.getCountryPhoneCode();
            } else {
                email = getIntent().getExtras().getString("email");
                firstName = getIntent().getExtras().getString("first_name");
                lastName = getIntent().getExtras().getString("last_name");
                socialUniqueId = getIntent().getExtras().getString("social_unique_id");
            }
        }
    }

    /// <summary>
    /// User Registration
    /// </summary>
    // @param loginBy the current login_by
    private void registerUser(String loginBy) {

        AppUtils.showProgress(this);
        // Each value is sent as a text RequestBody keyed by its server field name, and the map
        // goes to registerUser with a null first argument.
        HashMap<String, RequestBody> map = new HashMap<>();
        try {
            map.put("email", NetworkHelper.toTextBody(emailInput.getText().toString()));
            map.put("first_name", NetworkHelper.toTextBody(firstNameInput.getText().toString()));
            map.put("last_name", NetworkHelper.toTextBody(lastNameInput.getText().toString()));
            map.put("social_unique_id", NetworkHelper.toTextBody(""));
            map.put("device_type", NetworkHelper.toTextBody("android"));
            map.put("device_token", NetworkHelper.toTextBody(userSession.getDeviceToken()));
            map.put("verified_token", NetworkHelper.toTextBody(verifiedToken));
            // For any loginBy other than manual, compared ignoring case, the password goes empty
            // and the social id replaces the empty one put above, since a HashMap keeps one value
            // per key.
            if (!loginBy.equalsIgnoreCase("manual")) {
                map.put("password", NetworkHelper.toTextBody(""));
                map.put("social_unique_id", NetworkHelper.toTextBody(socialUniqueId));
            }
            map.put("phone", NetworkHelper.toTextBody(phoneInput.getText().toString()));
            // The code is read back from the text view, so it is the manual value shown by
            // fillFields or the latest picker choice.
            map.put("country_phone_code", NetworkHelper.toTextBody(countryCodeText.getText().toString()));
            map.put("device_timezone", NetworkHelper.toTextBody(AppUtils.getTimeZoneId()));
            map.put("country", NetworkHelper.toTextBody(countryName));
            map.put("login_by", NetworkHelper.toTextBody(loginBy));

            map.put("app_version", NetworkHelper.toTextBody(getAppVersion()));


            Call<UserDataResponse> call = NetworkHelper.getRetrofit().create(ApiService.class)
                    .registerUser(null, map);

            call.enqueue(new Callback<UserDataResponse>() {
                @Override
                public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                    AppUtils.dismissProgress();
                    if (tripHelper.isResponseValid(response)) {

                        // The trip singleton is cleared on every valid response, success or not,
                        // before isSuccess is checked.
                        CurrentTrip.getInstance().clear();

                        if (response.body().isSuccess()) {

                            // The screen moves on only when saveUserData returns true; otherwise
                            // the user stays here with the progress already dismissed.
                            if (tripHelper.saveUserData(response.body(),
                                    true, true)) {
                                goToHomeScreen();
                                closeScreen();
                            }

                        } else {
                            // Error code 1108 shows the phone-not-verified toast; other error
                            // codes add no message here.
                            if (response.body().getErrorCode() == 1108) {
                                Toast.makeText(RegisterActivity.this,
                                        getResources().getString(R.string.phone_number_is_not_verified)
                                        , Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserDataResponse> call, Throwable throwable) {
                    Logger.logException(RegisterActivity.class.getSimpleName(), throwable);
                    AppUtils.dismissProgress();
                }
            });

        } catch (Exception e) {
            // Any exception while building the parts or the call is logged and the progress
            // dismissed, so the spinner does not stay up.
            Logger.logException(RegisterActivity.class.getSimpleName(), e);
            AppUtils.dismissProgress();
        }

    }

    /**
     * A new dialog is built on each open over the same cached list; choosing a row selects that
     * country and closes the dialog.
     */
    private void showCountryPicker() {
        countryPicker = null;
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
     * Yes sets exitConfirmed and runs onBackPressed again, which then leaves; No only closes the
     * dialog and keeps the form as it is.
     */
    private void confirmDiscard() {
        new ConfirmDialog(this, getResources().getString(R.string.msg_are_you_sure),
                getResources().getString(R.string.msg_not_save),
                getResources().getString(R.string.text_yes),
                getResources().getString(R.string.text_no)) {
            @Override
            public void onPositiveClick() {
                dismiss();
                exitConfirmed = true;
                RegisterActivity.this.onBackPressed();
            }

            @Override
            public void onNegativeClick() {
                dismiss();
            }
        }.show();
    }

    /**
     * Keeps selectedCountry, the shown phone code and countryName in step, since registerUser
     * sends the shown code and countryName.
     */
    private void selectCountry(Country country) {
        selectedCountry = country;
        countryCodeText.setText(country.getCountryPhoneCode());
        countryName = country.getCountryName();
    }

    /**
     * isManual comes from loginBy; the manual branch disables both fields so the verified country
     * code and number can't be changed.
     */
    private void fillFields(boolean isManual) {
        /*
         * For manual registration, pre-fill the country code and phone number from the intent extras and lock them
         */
        if (isManual) {
            countryCodeText.setEnabled(false);
            phoneInput.setEnabled(false);
            countryCodeText.setText(countryPhoneCode);
            phoneInput.setText(phone);
        } else {
            /* When registering through social network, allow editing for phone number */
            countryCodeText.setEnabled(true);
            phoneInput.setEnabled(true);
            firstNameInput.setText(firstName);
            lastNameInput.setText(lastName);
            emailInput.setText(email);
            emailInput.setText(email);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 5677 and RESULT_OK submits the registration with the current
        // loginBy, without running validateForm.
        switch (requestCode) {
            case 5677:
                if (resultCode == RESULT_OK) {
                    registerUser(loginBy);
                }
            default:
                break;
        }
    }

    /**
     * Sets errorMessage only when a check fails: the trimmed number is empty, or its length is
     * outside the session's minimum and maximum as AppUtils.isLengthOutOfRange judges; otherwise
     * errorMessage stays as validateForm reset it.
     */
    private void validatePhoneNumber() {
        if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_number);
            phoneInput.setError(errorMessage);
            phoneInput.requestFocus();
        } else if (AppUtils.isLengthOutOfRange(phoneInput.getText()
                .toString(), userSession.getMinimumPhoneNumberLength(), userSession.getMaximumPhoneNumberLength())) {
            errorMessage = getString(R.string.msg_enter_valid_number);
            phoneInput.requestFocus();
            phoneInput.setError(errorMessage);
        }
    }

    /**
     * finishAffinity also finishes the activities below this one in the task, so back from
     * MainActivity won't return to registration.
     */
    private void openMainScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finishAffinity();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        if (exitConfirmed) { /* Only if the user's intention of terminating is confirmed*/
            super.onBackPressed();
            // After the default back handling finishes this screen, MainActivity opens in its
            // place.
            openMainScreen();
        } else {
            confirmDiscard();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvCountryCode) {
            showCountryPicker();
        } else if (view.getId() == R.id.btnRegister) {
            submitRegistration();
        }
    }

    private void submitRegistration() {
        if (validateForm()) {
            registerUser(loginBy);
        }
    }

    /// <summary>
    /// Validates the form.
    /// </summary>
    protected boolean validateForm() {
        // Checks run in the order name, email, phone and stop at the first failure, so only one
        // field shows an error at a time.
        errorMessage = null;
        // The validator is built before the checks, but its result counts only when the email
        // field isn't blank, so an empty email passes.
        Validator validator = ValidatorFactory.validateEmail(this, emailInput.getText().toString().trim());


        if (TextUtils.isEmpty(firstNameInput.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_name);
            firstNameInput.requestFocus();
            firstNameInput.setError(errorMessage);
        } else if (!TextUtils.isEmpty(emailInput.getText().toString().trim()) &&
                !validator.isValid()) {
            errorMessage = validator.getErrorMsg();
            emailInput.requestFocus();
            emailInput.setError(errorMessage);
        } else {
            validatePhoneNumber();
        }

        // The form is valid when no check has set an error message
        return TextUtils.isEmpty(errorMessage);
    }

    @Override
    public void onToolbarNavigationClick() {
        // The keyboard is hidden first so it does not stay over the confirm dialog or the next
        // screen.
        hideKeyboard();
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
    public void onStatusDeclined() {

    }

    @Override
    public void onStatusApproved() {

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
