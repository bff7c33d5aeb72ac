/*
 * Holds the server's app settings as Gson fills them by their SerializedName keys. It offers only
 * getters, so the values cannot be changed through this class after parsing. A key missing from
 * the reply leaves its field at the Java default: null for strings, false for flags and 0 for
 * numbers.
 */
package com.easy.customer.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * Server-side settings of the user app, read by SplashScreenActivity and stored by TripHelper.saveSettings.
 */
public class AdminSettings {

    @SerializedName("admin_phone")
    private String adminPhone;

    @SerializedName("allow_multiple_stops")
    private boolean allowMultipleStops;

    @SerializedName("android_places_auto_complete_key")
    private String androidPlacesAutoCompleteKey;

    /**
     * A plain boolean, so an absent key reads as false rather than forcing an update.
     */
    @SerializedName("android_user_app_force_update")
    private boolean androidUserAppForceUpdate;

    @SerializedName("android_user_app_google_key")
    private String androidUserAppGoogleKey;

    /**
     * Kept as text, so a caller comparing it with the installed integer version code must convert
     * it first. A null or non-numeric value would fail that conversion.
     */
    @SerializedName("android_user_app_version_code")
    private String androidUserAppVersionCode;

    @SerializedName("contact_us_email")
    private String contactUsEmail;

    @SerializedName("image_base_url")
    private String imageBaseUrl;

    @SerializedName("max_split_user")
    private int maxSplitUser;

    /**
     * Forms a pair with minimumPhoneNumberLength. Both are ints and read as 0 when absent, and
     * nothing here checks that the minimum is at most the maximum.
     */
    @SerializedName("maximum_phone_number_length")
    private int maximumPhoneNumberLength;

    @SerializedName("minimum_phone_number_length")
    private int minimumPhoneNumberLength;

    /**
     * A count as sent, which sits beside the allowMultipleStops switch. This class does not tie
     * the two together.
     */
    @SerializedName("multiple_stop_count")
    private int multipleStopCount;

    @SerializedName("privacy_policy_url")
    private String privacyPolicyUrl;

    /**
     * A whole number of minutes, taken as sent.
     */
    @SerializedName("scheduled_request_pre_start_minute")
    private int scheduledRequestPreStartMinute;

    @SerializedName("show_estimation_in_user_app")
    private boolean showEstimationInUserApp;

    @SerializedName("split_payment")
    private boolean splitPayment;

    @SerializedName("stripe_publishable_key")
    private String stripePublishableKey;

    @SerializedName("terms_and_condition_url")
    private String termsAndConditionUrl;

    /**
     * The masking switch and twilioNumber are independent fields, so the number may be null even
     * when masking is true.
     */
    @SerializedName("twilio_call_masking")
    private boolean twilioCallMasking;

    @SerializedName("twilio_number")
    private String twilioNumber;

    @SerializedName("user_email_verification")
    private boolean userEmailVerification;

    /**
     * The underscore names carry into the getters, such as getUser_loyalty_type. The JSON key
     * comes from SerializedName, so renaming the field or getter does not change parsing.
     */
    @SerializedName("user_loyalty_type")
    private int user_loyalty_type;

    /**
     * A double, unlike the int type code above it, so fractional values survive parsing.
     */
    @SerializedName("user_loyalty_value")
    private double user_loyalty_value;

    @SerializedName("user_path")
    private boolean userPath;

    @SerializedName("user_sms")
    private boolean userSms;

    @SerializedName("user_social_login")
    private boolean userSocialLogin;

    /**
     * Each getter returns the stored value directly, with no defaulting or trimming.
     */
    public String getAdminPhone() {
        return adminPhone;
    }

    public boolean isAllowMultipleStops() {
        return allowMultipleStops;
    }

    public String getAndroidPlacesAutoCompleteKey() {
        return androidPlacesAutoCompleteKey;
    }

    public boolean isAndroidUserAppForceUpdate() {
        return androidUserAppForceUpdate;
    }

    public String getAndroidUserAppGoogleKey() {
        return androidUserAppGoogleKey;
    }

    public String getAndroidUserAppVersionCode() {
        return androidUserAppVersionCode;
    }

    public String getContactUsEmail() {
        return contactUsEmail;
    }

    public String getImageBaseUrl() {
        return imageBaseUrl;
    }

    public int getMaxSplitUser() {
        return maxSplitUser;
    }

    public int getMaximumPhoneNumberLength() {
        return maximumPhoneNumberLength;
    }

    public int getMinimumPhoneNumberLength() {
        return minimumPhoneNumberLength;
    }

    public int getMultipleStopCount() {
        return multipleStopCount;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public int getScheduledRequestPreStartMinute() {
        return scheduledRequestPreStartMinute;
    }

    public boolean isShowEstimationInUserApp() {
        return showEstimationInUserApp;
    }

    public boolean isSplitPayment() {
        return splitPayment;
    }

    public String getStripePublishableKey() {
        return stripePublishableKey;
    }

    public String getTermsAndConditionUrl() {
        return termsAndConditionUrl;
    }

    public boolean isTwilioCallMasking() {
        return twilioCallMasking;
    }

    public String getTwilioNumber() {
        return twilioNumber;
    }

    public boolean isUserEmailVerification() {
        return userEmailVerification;
    }

    public int getUser_loyalty_type() {
        return user_loyalty_type;
    }

    public double getUser_loyalty_value() {
        return user_loyalty_value;
    }

    public boolean isUserPath() {
        return userPath;
    }

    public boolean isUserSms() {
        return userSms;
    }

    public boolean isUserSocialLogin() {
        return userSocialLogin;
    }
}
