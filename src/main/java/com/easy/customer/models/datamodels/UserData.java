/*
 * Holds the signed-in user's record as Gson parses it: contact data, saved home and work places,
 * referral and loyalty counters, the session token, and the id and state of any current trip.
 * Every member is a private field with a getter and no setter, so a changed profile requires a
 * newly parsed object. The nested CountryDetail keeps only the country's referral flag.
 */
package com.easy.customer.models.datamodels;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The signed-in user's profile, session token and running-trip state.
 */
public class UserData {

    /**
     * Typed as Object, so Gson builds a generic structure for it: a map for a JSON object, a list
     * for an array. Callers must cast whatever they get.
     */
    @SerializedName("corporate_detail")
    private Object corporateDetail;

    /**
     * Only is_referral is read from the country object; Gson skips any other keys in it.
     */
    @SerializedName("country_detail")
    private CountryDetail countryDetail;

    @SerializedName("country_phone_code")
    private String countryPhoneCode;

    @SerializedName("city")
    private String city;

    @SerializedName("email")
    private String email;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("home_address")
    private String homeAddress;

    /**
     * Home and work coordinates are primitive doubles, so a missing key reads as 0.0 rather than
     * null. Only the address strings can be null.
     */
    @SerializedName("home_latitude")
    private double homeLatitude;

    @SerializedName("home_longitude")
    private double homeLongitude;

    /**
     * Approval, document and trip-state flags are ints. Gson gives 0 for an absent key, the same
     * as an explicit 0.
     */
    @SerializedName("is_approved")
    private int isApproved;

    @SerializedName("is_document_uploaded")
    private int isDocumentUploaded;

    @SerializedName("is_provider_accepted")
    private int isProviderAccepted;

    @SerializedName("is_provider_status")
    private int isProviderStatus;

    /**
     * This user-level is_referral is an int, while CountryDetail maps the same key name to a
     * boolean. The two are parsed from different objects and never compared here.
     */
    @SerializedName("is_referral")
    private int isReferral;

    @SerializedName("is_trip_end")
    private int isTripEnd;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("loyalty_balance")
    private int loyaltyBalance;

    /**
     * The annotation keeps the server's spelling with a single r. Correcting it would stop Gson
     * from filling the field, which would then read 0.0.
     */
    @SerializedName("pending_referal_balance")
    private double pendingReferralBalance;

    @SerializedName("phone")
    private String phone;

    @SerializedName("picture")
    private String picture;

    @SerializedName("provider_id")
    private String providerId;

    @SerializedName("referral_bonus_to_user")
    private double referralBonusToUser;

    @SerializedName("referral_code")
    private String referralCode;

    @SerializedName("is_referral_awarded")
    private boolean referralAwarded;

    @SerializedName("remaining_trip_for_referral")
    private int remainingTripForReferral;

    @SerializedName("social_ids")
    private List<String> socialIds;

    /**
     * The session token is stored with the rest of the profile. This class only holds it and does
     * nothing else with it.
     */
    @SerializedName("token")
    private String token;

    /**
     * Null when the JSON carries no trip_id.
     */
    @SerializedName("trip_id")
    private String tripId;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("wallet_currency_code")
    private String walletCurrencyCode;

    @SerializedName("work_address")
    private String workAddress;

    @SerializedName("work_latitude")
    private double workLatitude;

    @SerializedName("work_longitude")
    private double workLongitude;

    public Object getCorporateDetail() {
        return corporateDetail;
    }

    public CountryDetail getCountryDetail() {
        return countryDetail;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public String getCity() {
        return city;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public double getHomeLatitude() {
        return homeLatitude;
    }

    public double getHomeLongitude() {
        return homeLongitude;
    }

    public int getIsApproved() {
        return isApproved;
    }

    public int getIsDocumentUploaded() {
        return isDocumentUploaded;
    }

    public int getIsProviderAccepted() {
        return isProviderAccepted;
    }

    public int getIsProviderStatus() {
        return isProviderStatus;
    }

    public int getIsReferral() {
        return isReferral;
    }

    public int getIsTripEnd() {
        return isTripEnd;
    }

    public String getLastName() {
        return lastName;
    }

    public int getLoyaltyBalance() {
        return loyaltyBalance;
    }

    public double getPendingReferralBalance() {
        return pendingReferralBalance;
    }

    public String getPhone() {
        return phone;
    }

    public String getPicture() {
        return picture;
    }

    public String getProviderId() {
        return providerId;
    }

    public double getReferralBonusToUser() {
        return referralBonusToUser;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public boolean isReferralAwarded() {
        return referralAwarded;
    }

    public int getRemainingTripForReferral() {
        return remainingTripForReferral;
    }

    public List<String> getSocialIds() {
        return socialIds;
    }

    public String getToken() {
        return token;
    }

    public String getTripId() {
        return tripId;
    }

    public String getUserId() {
        return userId;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }

    public String getWorkAddress() {
        return workAddress;
    }

    public double getWorkLatitude() {
        return workLatitude;
    }

    public double getWorkLongitude() {
        return workLongitude;
    }

    /**
     * Keeps only is_referral from country_detail. Its getter is named isReferral after the boolean
     * field.
     */
    public static class CountryDetail {

        @SerializedName("is_referral")
        private boolean isReferral;

        public boolean isReferral() {
            return isReferral;
        }
    }
}
