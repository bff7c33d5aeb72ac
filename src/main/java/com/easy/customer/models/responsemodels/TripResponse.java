/*
 * Gson fills these nine fields from the trip-status reply. MapFragment.fetchTripStatus reads the
 * cancel and accept flags of getTrip and passes the whole object to tripHelper.saveTripDetails.
 * The getters return the parsed values themselves, with no copy and no checks.
 */
package com.easy.customer.models.responsemodels;

import com.easy.customer.models.datamodels.CityDetail;
import com.easy.customer.models.datamodels.PaymentGateway;
import com.easy.customer.models.datamodels.Trip;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * The running trip with its city rules, gateways and waiting-time values.
 */
public class TripResponse {

    @SerializedName("cancellation_fee")
    private double cancellationFee;

    @SerializedName("city_detail")
    private CityDetail cityDetail;

    /**
     * is_promo_used comes as an int flag, not a boolean.
     */
    @SerializedName("is_promo_used")
    private int isPromoUsed;

    @SerializedName("map_pin_image_url")
    private String mapPinImageUrl;

    /**
     * Null when the reply lacks the payment_gateway key. The getter returns this same list.
     */
    @SerializedName("payment_gateway")
    private ArrayList<PaymentGateway> paymentGateway;

    @SerializedName("price_for_waiting_time")
    private double priceForWaitingTime;

    /**
     * An int here, while the waiting price beside it is a double.
     */
    @SerializedName("total_wait_time")
    private int totalWaitTime;

    @SerializedName("trip")
    private Trip trip;

    @SerializedName("success")
    private boolean success;

    public double getCancellationFee() {
        return cancellationFee;
    }

    public CityDetail getCityDetail() {
        return cityDetail;
    }

    public int getIsPromoUsed() {
        return isPromoUsed;
    }

    public String getMapPinImageUrl() {
        return mapPinImageUrl;
    }

    public ArrayList<PaymentGateway> getPaymentGateway() {
        return paymentGateway;
    }

    public double getPriceForWaitingTime() {
        return priceForWaitingTime;
    }

    public int getTotalWaitTime() {
        return totalWaitTime;
    }

    public Trip getTrip() {
        return trip;
    }

    public boolean isSuccess() {
        return success;
    }
}
