/*
 * Keeps the signed-in user's profile, the current trip id, the settings the server sends and
 * device preferences in one private SharedPreferences file named "session", reached through a
 * lazily created process-wide instance. Each getter returns a fixed default when its key was never
 * written. Each setter writes one key with apply(), so the next getter sees the new value at once
 * while the disk write happens later. clearSession removes the user and trip keys in one batch and
 * leaves the rest. A key must always be read with the type it was written with, since
 * SharedPreferences throws ClassCastException on a mismatch.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The session and settings store: SharedPreferences of the app, one instance per process.
 * Values saved from the server's settings are read back here under the names the screens use.
 */
public class SessionManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SessionManager instance;
    private final SharedPreferences preferences;

    /**
     * Only the application context is used, so the activity passed by the first caller is not held
     * after construction; later getInstance calls ignore their context argument.
     */
    private SessionManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    /**
     * synchronized keeps two threads that call this at once from building two instances over the
     * same file.
     */
    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    /**
     * Signs the user out: user, session and trip values go; the base URL, device token, language
     * and device settings stay.
     */
    public void clearSession() {
        // All removals go through one editor and one apply(), so the keys disappear together. Keys
        // not listed here survive sign-out, such as the server's API keys, payment modes, feature
        // flags, GDPR acceptance and the sound switches. A new per-user key has to be added to
        // this list or it carries over to the next account.
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("session_token");
        editor.remove("user_id");
        editor.remove("trip_id");
        editor.remove("first_name");
        editor.remove("last_name");
        editor.remove("email");
        editor.remove("phone");
        editor.remove("country_phone_code");
        editor.remove("city");
        editor.remove("profile_picture");
        editor.remove("social_id");
        editor.remove("referral_code");
        editor.remove("is_document_uploaded");
        editor.remove("is_approved");
        editor.remove("is_referral");
        editor.remove("country_referral");
        editor.remove("loyalty_balance");
        editor.remove("is_use_wallet");
        editor.apply();
    }

    public String getBaseUrl() {
        // Falls back to ApiConfig.BASE_URL until setBaseUrl has stored another address.
        return preferences.getString("base_url", ApiConfig.BASE_URL);
    }

    public void setBaseUrl(String value) {
        // The stored address outlives clearSession and is what getBaseUrl returns from then on.
        preferences.edit().putString("base_url", value).apply();
    }

    public String getSessionToken() {
        // An empty string means no session; getIsSavedUser and BaseActivity.goToHomeScreen both
        // test for it.
        return preferences.getString("session_token", "");
    }

    /**
     * As SharedPreferences defines it, a null value removes the key, which then reads back as the
     * empty default.
     */
    public void setSessionToken(String value) {
        preferences.edit().putString("session_token", value).apply();
    }

    public String getUserId() {
        return preferences.getString("user_id", "");
    }

    public void setUserId(String value) {
        preferences.edit().putString("user_id", value).apply();
    }

    public String getTripId() {
        // Empty when no trip is stored, including right after clearSession.
        return preferences.getString("trip_id", "");
    }

    public void setTripId(String value) {
        preferences.edit().putString("trip_id", value).apply();
    }

    public String getDeviceToken() {
        // Not removed by clearSession, so the same token is still there when another account signs
        // in on this device.
        return preferences.getString("device_token", "");
    }

    public void setDeviceToken(String value) {
        preferences.edit().putString("device_token", value).apply();
    }

    public String getFirstName() {
        return preferences.getString("first_name", "");
    }

    public void setFirstName(String value) {
        preferences.edit().putString("first_name", value).apply();
    }

    public String getLastName() {
        return preferences.getString("last_name", "");
    }

    public void setLastName(String value) {
        preferences.edit().putString("last_name", value).apply();
    }

    public String getEmail() {
        return preferences.getString("email", "");
    }

    public void setEmail(String value) {
        preferences.edit().putString("email", value).apply();
    }

    public String getPhoneNumber() {
        return preferences.getString("phone", "");
    }

    /**
     * Writes the "phone" key that getPhoneNumber reads, although the method names differ.
     */
    public void setPhone(String value) {
        preferences.edit().putString("phone", value).apply();
    }

    public String getCountryPhoneCode() {
        return preferences.getString("country_phone_code", "");
    }

    /** The city the user gave in the profile, as the server sends it with the user data. */
    public String getCity() {
        return preferences.getString("city", "");
    }

    public void setCity(String value) {
        preferences.edit().putString("city", value).apply();
    }

    public void setCountryPhoneCode(String value) {
        preferences.edit().putString("country_phone_code", value).apply();
    }

    public String getProfilePicture() {
        return preferences.getString("profile_picture", "");
    }

    public void setProfilePicture(String value) {
        preferences.edit().putString("profile_picture", value).apply();
    }

    public String getSocialId() {
        return preferences.getString("social_id", "");
    }

    public void setSocialId(String value) {
        preferences.edit().putString("social_id", value).apply();
    }

    public String getReferralCode() {
        return preferences.getString("referral_code", "");
    }

    public void setReferralCode(String value) {
        preferences.edit().putString("referral_code", value).apply();
    }

    /**
     * 0 until set; BaseActivity.goToHomeScreen sends the user to the document screen for any value
     * other than 1, for example 0 or 2.
     */
    public int getIsDocumentUploaded() {
        return preferences.getInt("is_document_uploaded", 0);
    }

    public void setIsDocumentUploaded(int value) {
        preferences.edit().putInt("is_document_uploaded", value).apply();
    }

    /**
     * Defaults to 0 and is removed on sign-out, so the next account reads 0 until its own value is
     * stored.
     */
    public int getIsApproved() {
        return preferences.getInt("is_approved", 0);
    }

    public void setIsApproved(int value) {
        preferences.edit().putInt("is_approved", value).apply();
    }

    /**
     * goToHomeScreen opens the referral screen while this is 0 and isCountryReferral is true; a
     * stored 1 skips that screen.
     */
    public int getIsReferral() {
        return preferences.getInt("is_referral", 0);
    }

    public void setIsReferral(int value) {
        preferences.edit().putInt("is_referral", value).apply();
    }

    public boolean isCountryReferral() {
        // False when never set, which keeps goToHomeScreen from opening the referral screen
        // whatever getIsReferral returns.
        return preferences.getBoolean("country_referral", false);
    }

    public void setCountryReferral(boolean value) {
        preferences.edit().putBoolean("country_referral", value).apply();
    }

    /**
     * Reads 0 both before the first save and after clearSession removes the key.
     */
    public int getLoyaltyBalance() {
        return preferences.getInt("loyalty_balance", 0);
    }

    public void setLoyaltyBalance(int value) {
        preferences.edit().putInt("loyalty_balance", value).apply();
    }

    /** A user is saved while his session token is stored. */
    public boolean getIsSavedUser() {
        return !getSessionToken().isEmpty();
    }

    public void setShowEstimation(boolean value) {
        preferences.edit().putBoolean("show_estimation", value).apply();
    }

    public String getGoogleApiKey() {
        return preferences.getString("google_key", "");
    }

    public void setGoogleKey(String value) {
        preferences.edit().putString("google_key", value).apply();
    }

    public String getPlacesApiKey() {
        return preferences.getString("places_key", "");
    }

    public void setPlacesAutoCompleteKey(String value) {
        preferences.edit().putString("places_key", value).apply();
    }

    public String getPaymentKey() {
        // BaseActivity.onCreate builds the shared Stripe object only when this is non-empty; with
        // the empty default no Stripe object is built there.
        return preferences.getString("stripe_publishable_key", "");
    }

    public void setStripePublishableKey(String value) {
        preferences.edit().putString("stripe_publishable_key", value).apply();
    }

    public void setTwilioNumber(String value) {
        preferences.edit().putString("twilio_number", value).apply();
    }

    public String getTermsUrl() {
        return preferences.getString("terms_and_condition_url", "");
    }

    public void setTermsAndConditionUrl(String value) {
        preferences.edit().putString("terms_and_condition_url", value).apply();
    }

    public String getPrivacyPolicyUrl() {
        return preferences.getString("privacy_policy_url", "");
    }

    public void setPrivacyPolicyUrl(String value) {
        preferences.edit().putString("privacy_policy_url", value).apply();
    }

    public boolean isEmailRequired() {
        // Reads the same key as isEmailLoginEnabled, so both answers change together through
        // setUserEmailVerification.
        return preferences.getBoolean("user_email_verification", false);
    }

    public void setUserEmailVerification(boolean value) {
        preferences.edit().putBoolean("user_email_verification", value).apply();
    }

    public void setUserSocialLogin(boolean value) {
        preferences.edit().putBoolean("user_social_login", value).apply();
    }

    public boolean isUserSms() {
        return preferences.getBoolean("user_sms", false);
    }

    public void setUserSms(boolean value) {
        preferences.edit().putBoolean("user_sms", value).apply();
    }

    public String getAdminEmail() {
        return preferences.getString("contact_us_email", "");
    }

    public void setContactUsEmail(String value) {
        preferences.edit().putString("contact_us_email", value).apply();
    }

    public String getAdminPhone() {
        return preferences.getString("admin_phone", "");
    }

    public void setAdminPhone(String value) {
        preferences.edit().putString("admin_phone", value).apply();
    }

    public void setScheduledRequestPreStartMinute(int value) {
        preferences.edit().putInt("scheduled_request_pre_start_minute", value).apply();
    }

    public boolean isDirectionsEnabled() {
        return preferences.getBoolean("user_path", false);
    }

    public void setUserPath(boolean value) {
        preferences.edit().putBoolean("user_path", value).apply();
    }

    public void setUserLoyaltyType(String value) {
        preferences.edit().putString("user_loyalty_type", value).apply();
    }

    public void setUserLoyaltyValue(String value) {
        preferences.edit().putString("user_loyalty_value", value).apply();
    }

    public boolean isInAppCallEnabled() {
        return preferences.getBoolean("twilio_call_masking", false);
    }

    public void setTwilioCallMasking(boolean value) {
        preferences.edit().putBoolean("twilio_call_masking", value).apply();
    }

    public int getMinimumPhoneNumberLength() {
        // Both phone length limits read 0 until the server's settings store them.
        return preferences.getInt("minimum_phone_number_length", 0);
    }

    public void setMinimumPhoneNumberLength(int value) {
        preferences.edit().putInt("minimum_phone_number_length", value).apply();
    }

    public int getMaximumPhoneNumberLength() {
        return preferences.getInt("maximum_phone_number_length", 0);
    }

    public void setMaximumPhoneNumberLength(int value) {
        preferences.edit().putInt("maximum_phone_number_length", value).apply();
    }

    public boolean isSplitPaymentEnabled() {
        return preferences.getBoolean("split_payment", false);
    }

    public void setSplitPayment(boolean value) {
        preferences.edit().putBoolean("split_payment", value).apply();
    }

    public int getMaxSplitPaymentUsers() {
        // Defaults to 0, as getMaxStopCount does, until the settings arrive.
        return preferences.getInt("max_split_user", 0);
    }

    public void setMaxSplitUser(int value) {
        preferences.edit().putInt("max_split_user", value).apply();
    }

    public boolean isMultipleStopsEnabled() {
        return preferences.getBoolean("allow_multiple_stops", false);
    }

    public void setAllowMultipleStops(boolean value) {
        preferences.edit().putBoolean("allow_multiple_stops", value).apply();
    }

    public int getMaxStopCount() {
        return preferences.getInt("multiple_stop_count", 0);
    }

    public void setMultipleStopCount(int value) {
        preferences.edit().putInt("multiple_stop_count", value).apply();
    }

    /**
     * E-mail (and with it a password reset by e-mail) is offered when the server verifies users'
     * e-mails: the admin setting user_email_verification.
     */
    public boolean isEmailLoginEnabled() {
        return preferences.getBoolean("user_email_verification", false);
    }

    public int getCardEnabled() {
        // The payment mode and promo flags are ints that default to 0 and are not removed on
        // sign-out.
        return preferences.getInt("is_payment_mode_card", 0);
    }

    public void setIsPaymentModeCard(int value) {
        preferences.edit().putInt("is_payment_mode_card", value).apply();
    }

    public int getCashEnabled() {
        return preferences.getInt("is_payment_mode_cash", 0);
    }

    public void setIsPaymentModeCash(int value) {
        preferences.edit().putInt("is_payment_mode_cash", value).apply();
    }

    public int getIsPromoApplyForCard() {
        return preferences.getInt("is_promo_apply_for_card", 0);
    }

    public void setIsPromoApplyForCard(int value) {
        preferences.edit().putInt("is_promo_apply_for_card", value).apply();
    }

    public int getIsPromoApplyForCash() {
        return preferences.getInt("is_promo_apply_for_cash", 0);
    }

    public void setIsPromoApplyForCash(int value) {
        preferences.edit().putInt("is_promo_apply_for_cash", value).apply();
    }

    /**
     * The other way a failed card payment is paid (payByOtherMode): 0 the wallet, while the rider
     * uses it, else 1 cash.
     */
    public int getPaymentType() {
        // Worked cases: a stored 1 gives 0; a stored 0, any other number, or no value at all (the
        // default 0, also after clearSession) gives 1.
        return preferences.getInt("is_use_wallet", 0) == 1 ? 0 : 1;
    }

    public void setIsUseWallet(int value) {
        preferences.edit().putInt("is_use_wallet", value).apply();
    }

    public String getLanguageCode() {
        // Empty until a language is chosen; BaseActivity.attachBaseContext passes this value to
        // LocaleContextWrapper for every screen.
        return preferences.getString("language", "");
    }

    public void setLanguage(String value) {
        preferences.edit().putString("language", value).apply();
    }

    public boolean getIsTripStatusSoundOn() {
        // The three sound switches default to true, so a fresh install plays every sound until the
        // user turns one off; clearSession leaves them as they are.
        return preferences.getBoolean("trip_status_sound", true);
    }

    public void putIsTripStatusSoundOn(boolean value) {
        preferences.edit().putBoolean("trip_status_sound", value).apply();
    }

    public boolean getIsDriverArrivedSoundOn() {
        return preferences.getBoolean("driver_arrived_sound", true);
    }

    public void putIsDriverArrivedSoundOn(boolean value) {
        preferences.edit().putBoolean("driver_arrived_sound", value).apply();
    }

    public boolean getIsPushNotificationSoundOn() {
        return preferences.getBoolean("push_notification_sound", true);
    }

    public void putIsPushNotificationSoundOn(boolean value) {
        preferences.edit().putBoolean("push_notification_sound", value).apply();
    }

    public boolean isGdprAccepted() {
        // False until accepted; clearSession does not reset it, so acceptance is kept across
        // accounts on the device.
        return preferences.getBoolean("gdpr_accepted", false);
    }

    public void setGdprAccepted(boolean value) {
        preferences.edit().putBoolean("gdpr_accepted", value).apply();
    }

    public void setInvoiceShowing(boolean value) {
        preferences.edit().putBoolean("invoice_showing", value).apply();
    }

    public void setSessionActive(boolean value) {
        preferences.edit().putBoolean("session_active", value).apply();
    }

    public void setTripFragmentActive(boolean value) {
        preferences.edit().putBoolean("trip_fragment_active", value).apply();
    }
}
