/*
 * Holds one entry of the trip history as Gson maps it, exposed through getters only, so nothing
 * changes a field after parsing. It carries both currency and currencycode, and both the final and
 * the initial destination. Choosing which of these to show is left to callers.
 */
package com.easy.customer.models.datamodels;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A past trip in the history list.
 */
public class TripHistory {

    @SerializedName("currency")
    private String currency;

    @SerializedName("currencycode")
    private String currencycode;

    @SerializedName("destination_address")
    private String destinationAddress;

    /**
     * Independent of destinationAddress. Either stays null if its key is missing, and the class
     * never falls back from one to the other.
     */
    @SerializedName("initial_destination_address")
    private String initialDestinationAddress;

    @SerializedName("initialDestinationLocation")
    private List<Double> initialDestinationLocation;

    /**
     * Cancellation, cancellation by each side, and completion arrive as separate ints. A missing
     * key reads as 0, so a caller testing several of them must handle all of them being 0.
     */
    @SerializedName("is_trip_cancelled")
    private int isTripCancelled;

    @SerializedName("is_trip_cancelled_by_provider")
    private int isTripCancelledByProvider;

    @SerializedName("is_trip_cancelled_by_user")
    private int isTripCancelledByUser;

    @SerializedName("is_trip_completed")
    private int isTripCompleted;

    @SerializedName("payment_mode")
    private int paymentMode;

    @SerializedName("source_address")
    private String sourceAddress;

    @SerializedName("timezone")
    private String timezone;

    /**
     * The JSON key _id lands in tripId here, whereas Trip stores the same key in a field named id.
     */
    @SerializedName("_id")
    private String tripId;

    /**
     * The key tripservice is parsed as a whole nested CityType object in the same Gson pass, and
     * is null when absent.
     */
    @SerializedName("tripservice")
    private CityType tripService;

    @SerializedName("unit")
    private int unit;

    @SerializedName("user_create_time")
    private String userCreateTime;

    public String getCurrency() {
        return currency;
    }

    public String getCurrencycode() {
        return currencycode;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public String getInitialDestinationAddress() {
        return initialDestinationAddress;
    }

    public List<Double> getInitialDestinationLocation() {
        return initialDestinationLocation;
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

    public int getPaymentMode() {
        return paymentMode;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getTripId() {
        return tripId;
    }

    public CityType getTripService() {
        return tripService;
    }

    public int getUnit() {
        return unit;
    }

    public String getUserCreateTime() {
        return userCreateTime;
    }
}
