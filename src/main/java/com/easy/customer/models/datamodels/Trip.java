/*
 * Holds one trip record as Gson maps it from the server's JSON. Each field names the JSON key it
 * is filled from, and the getters return those values unchanged. Apart from promoId, which has a
 * setter, no method changes a field after parsing. The lists handed out are the object's own,
 * though, so edits to them show through. The object can also pass between Android components as a
 * Parcelable: writing goes through JsonParcel.write, and reading goes through the CREATOR built as
 * a JsonParcel for Trip.class.
 */
package com.easy.customer.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

/**
 * A trip as the server reports it (status, addresses, fare parts, payment).
 */
public class Trip implements Parcelable {

    /**
     * Kept apart from tripStopAddresses even though both lists use the same element type; no code
     * in this class merges or compares the two.
     */
    @SerializedName("actual_trip_stop_address")
    private ArrayList<TripStopAddresses> actualTripStopAddress;

    /**
     * String ids such as this one and confirmedProvider stay null when the JSON lacks their key,
     * because no constructor or initializer sets them.
     */
    @SerializedName("car_rental_id")
    private String carRentalId;

    /**
     * Payment parts are doubles copied straight from JSON. Nothing here sums card, cash, wallet,
     * promo and referral amounts or checks them against total, so any such reconciliation belongs
     * to callers.
     */
    @SerializedName("card_payment")
    private double cardPayment;

    @SerializedName("cash_payment")
    private double cashPayment;

    @SerializedName("confirmed_provider")
    private String confirmedProvider;

    @SerializedName("currencycode")
    private String currencycode;

    @SerializedName("destination_address")
    private String destinationAddress;

    /**
     * This key is camelCase while most keys here are snake_case. The annotation must match the
     * server exactly, or Gson leaves the list null without error.
     */
    @SerializedName("destinationLocation")
    private List<Double> destinationLocation;

    @SerializedName("distance_cost")
    private double distanceCost;

    @SerializedName("fixed_price")
    private double fixedPrice;

    /**
     * The field and getter drop the "is" prefix of is_fixed_fare. isTip below keeps it, which is
     * why its getter reads isIsTip.
     */
    @SerializedName("is_fixed_fare")
    private boolean fixedFare;

    @SerializedName("is_favourite_provider")
    private boolean favouriteProvider;

    @SerializedName("_id")
    private String id;

    @SerializedName("invoice_number")
    private String invoiceNumber;

    /**
     * The status flags from here to isTripEnd are ints, not booleans, so callers compare numbers.
     * When the server omits a key, Gson leaves the int at 0, which cannot be told apart from an
     * explicit 0.
     */
    @SerializedName("is_cancellation_fee")
    private int isCancellationFee;

    @SerializedName("is_min_fare_used")
    private int isMinFareUsed;

    @SerializedName("is_provider_accepted")
    private int isProviderAccepted;

    @SerializedName("is_provider_rated")
    private int isProviderRated;

    @SerializedName("is_provider_status")
    private int isProviderStatus;

    @SerializedName("is_tip")
    private boolean isTip;

    @SerializedName("is_trip_cancelled")
    private int isTripCancelled;

    @SerializedName("is_trip_cancelled_by_provider")
    private int isTripCancelledByProvider;

    @SerializedName("is_trip_cancelled_by_user")
    private int isTripCancelledByUser;

    @SerializedName("is_trip_completed")
    private int isTripCompleted;

    @SerializedName("is_trip_end")
    private int isTripEnd;

    /**
     * Gateway, mode and status arrive as plain int codes. Their meaning is not defined in this
     * class, and a missing key reads as 0.
     */
    @SerializedName("payment_gateway_type")
    private int paymentGatewayType;

    @SerializedName("payment_mode")
    private int paymentMode;

    @SerializedName("payment_status")
    private int paymentStatus;

    /**
     * The only field with a setter. writeToParcel hands over the object as it stands at that
     * moment, so a value set later is what JsonParcel.write receives.
     */
    @SerializedName("promo_id")
    private String promoId;

    @SerializedName("promo_payment")
    private double promoPayment;

    @SerializedName("provider_first_name")
    private String providerFirstName;

    @SerializedName("provider_last_name")
    private String providerLastName;

    /**
     * Start, end and create times arrive as Strings and are not parsed here. The timezone String
     * is a separate field, so a caller formatting a time must pair the two itself.
     */
    @SerializedName("provider_trip_end_time")
    private String providerTripEndTime;

    @SerializedName("provider_trip_start_time")
    private String providerTripStartTime;

    @SerializedName("referral_payment")
    private double referralPayment;

    @SerializedName("remaining_payment")
    private double remainingPayment;

    @SerializedName("is_ride_share")
    private boolean rideShare;

    @SerializedName("server_start_time_for_schedule")
    private String serverStartTimeForSchedule;

    @SerializedName("source_address")
    private String sourceAddress;

    /**
     * Coordinates are kept as the list of numbers the server sends. Their count and order are not
     * checked, so indexing into the list assumes the server's layout.
     */
    @SerializedName("sourceLocation")
    private List<Double> sourceLocation;

    /**
     * Other users sharing the payment, each a SplitPaymentRequest. The field is null rather than
     * an empty list when the key is absent.
     */
    @SerializedName("split_payment_users")
    private ArrayList<SplitPaymentRequest> splitPaymentUsers;

    @SerializedName("surge_fee")
    private double surgeFee;

    /**
     * Surge multiplier and surge fee are stored beside total and totalAfterSurgeFees. The class
     * derives none of them from the others, so each getter returns exactly what the server sent.
     */
    @SerializedName("surge_multiplier")
    private double surgeMultiplier;

    @SerializedName("tax_fee")
    private double taxFee;

    @SerializedName("time_cost")
    private double timeCost;

    @SerializedName("timezone")
    private String timezone;

    @SerializedName("tip_amount")
    private double tipAmount;

    @SerializedName("toll_amount")
    private double tollAmount;

    @SerializedName("total")
    private double total;

    @SerializedName("total_after_surge_fees")
    private double totalAfterSurgeFees;

    @SerializedName("total_distance")
    private double totalDistance;

    @SerializedName("total_time")
    private double totalTime;

    @SerializedName("trip_stop_addresses")
    private ArrayList<TripStopAddresses> tripStopAddresses;

    @SerializedName("trip_type")
    private int tripType;

    @SerializedName("trip_type_amount")
    private double tripTypeAmount;

    @SerializedName("unique_id")
    private int uniqueId;

    /**
     * Distance unit as an int code, and the trip type above likewise. Neither is interpreted in
     * this class.
     */
    @SerializedName("unit")
    private int unit;

    @SerializedName("user_create_time")
    private String userCreateTime;

    @SerializedName("user_miscellaneous_fee")
    private double userMiscellaneousFee;

    @SerializedName("user_tax_fee")
    private double userTaxFee;

    /**
     * The field keeps the JSON key's underscore, giving the getter the name getUser_loyalty_point.
     */
    @SerializedName("user_loyalty_point")
    private int user_loyalty_point;

    @SerializedName("waiting_time_cost")
    private double waitingTimeCost;

    @SerializedName("wallet_payment")
    private double walletPayment;

    /**
     * Returns the list itself, not a copy, so adding or removing entries through it changes this
     * Trip and anything later written to a parcel from it.
     */
    public ArrayList<TripStopAddresses> getActualTripStopAddress() {
        return actualTripStopAddress;
    }

    public String getCarRentalId() {
        return carRentalId;
    }

    public double getCardPayment() {
        return cardPayment;
    }

    public double getCashPayment() {
        return cashPayment;
    }

    public String getConfirmedProvider() {
        return confirmedProvider;
    }

    public String getCurrencycode() {
        return currencycode;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    /**
     * Like the other list getters, this returns the stored reference, which is null if the key was
     * missing.
     */
    public List<Double> getDestinationLocation() {
        return destinationLocation;
    }

    public double getDistanceCost() {
        return distanceCost;
    }

    public double getFixedPrice() {
        return fixedPrice;
    }

    public boolean isFixedFare() {
        return fixedFare;
    }

    public boolean isFavouriteProvider() {
        return favouriteProvider;
    }

    public String getId() {
        return id;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public int getIsCancellationFee() {
        return isCancellationFee;
    }

    public int getIsMinFareUsed() {
        return isMinFareUsed;
    }

    public int getIsProviderAccepted() {
        return isProviderAccepted;
    }

    public int getIsProviderRated() {
        return isProviderRated;
    }

    public int getIsProviderStatus() {
        return isProviderStatus;
    }

    /**
     * Named isIsTip because the boolean field is itself called isTip.
     */
    public boolean isIsTip() {
        return isTip;
    }

    public int getIsTripCancelled() {
        return isTripCancelled;
    }

    public int getIsTripCancelledByProvider() {
        return isTripCancelledByProvider;
    }

    public int getIsTripCancelledByUser() {
        return isTripCancelledByUser;
    }

    public int getIsTripCompleted() {
        return isTripCompleted;
    }

    public int getIsTripEnd() {
        return isTripEnd;
    }

    public int getPaymentGatewayType() {
        return paymentGatewayType;
    }

    public int getPaymentMode() {
        return paymentMode;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public String getPromoId() {
        return promoId;
    }

    public void setPromoId(String promoId) {
        this.promoId = promoId;
    }

    public double getPromoPayment() {
        return promoPayment;
    }

    public String getProviderFirstName() {
        return providerFirstName;
    }

    public String getProviderLastName() {
        return providerLastName;
    }

    public String getProviderTripEndTime() {
        return providerTripEndTime;
    }

    public String getProviderTripStartTime() {
        return providerTripStartTime;
    }

    public double getReferralPayment() {
        return referralPayment;
    }

    public double getRemainingPayment() {
        return remainingPayment;
    }

    public boolean isRideShare() {
        return rideShare;
    }

    public String getServerStartTimeForSchedule() {
        return serverStartTimeForSchedule;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public List<Double> getSourceLocation() {
        return sourceLocation;
    }

    public ArrayList<SplitPaymentRequest> getSplitPaymentUsers() {
        return splitPaymentUsers;
    }

    public double getSurgeFee() {
        return surgeFee;
    }

    public double getSurgeMultiplier() {
        return surgeMultiplier;
    }

    public double getTaxFee() {
        return taxFee;
    }

    public double getTimeCost() {
        return timeCost;
    }

    public String getTimezone() {
        return timezone;
    }

    public double getTipAmount() {
        return tipAmount;
    }

    public double getTollAmount() {
        return tollAmount;
    }

    public double getTotal() {
        return total;
    }

    public double getTotalAfterSurgeFees() {
        return totalAfterSurgeFees;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public ArrayList<TripStopAddresses> getTripStopAddresses() {
        return tripStopAddresses;
    }

    public int getTripType() {
        return tripType;
    }

    public double getTripTypeAmount() {
        return tripTypeAmount;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public int getUnit() {
        return unit;
    }

    public String getUserCreateTime() {
        return userCreateTime;
    }

    public double getUserMiscellaneousFee() {
        return userMiscellaneousFee;
    }

    public double getUserTaxFee() {
        return userTaxFee;
    }

    public int getUser_loyalty_point() {
        return user_loyalty_point;
    }

    public double getWaitingTimeCost() {
        return waitingTimeCost;
    }

    public double getWalletPayment() {
        return walletPayment;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passes the whole object to JsonParcel.write instead of writing each field. The CREATOR
        // below reads back through the same JsonParcel type, so both directions share one helper.
        JsonParcel.write(this, dest);
    }

    @Override
    public int describeContents() {
        // Returning 0 tells Android the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires a public static field named CREATOR. This one is a JsonParcel built with
     * Trip.class, so unparcelling yields Trip instances.
     */
    public static final Creator<Trip> CREATOR = new JsonParcel<>(Trip.class);
}
