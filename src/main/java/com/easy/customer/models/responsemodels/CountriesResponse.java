/*
 * Holds the countries the server returns, with an error code and a success flag, as parsed by
 * Gson.
 */
package com.easy.customer.models.responsemodels;

import com.easy.customer.models.datamodels.Country;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * The countries the service runs in, with phone number lengths.
 */
public class CountriesResponse {

    /**
     * Null rather than empty when the key is missing. The getter returns the list itself.
     */
    @SerializedName("country")
    private ArrayList<Country> country;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("success")
    private boolean success;

    public ArrayList<Country> getCountry() {
        return country;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return success;
    }
}
