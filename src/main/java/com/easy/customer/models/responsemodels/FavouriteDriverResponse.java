/*
 * Gson reads error_code, provider_list and success into these fields by reflection. There are no
 * setters, so the values stay as parsed.
 */
package com.easy.customer.models.responsemodels;

import com.easy.customer.models.datamodels.FavouriteDriver;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A list of providers: the favourites, or the search result to add from.
 */
public class FavouriteDriverResponse {

    @SerializedName("error_code")
    private int errorCode;

    /**
     * Null, not an empty list, when the reply has no provider_list key.
     */
    @SerializedName("provider_list")
    private ArrayList<FavouriteDriver> providerList;

    @SerializedName("success")
    private boolean success;

    public int getErrorCode() {
        return errorCode;
    }

    public ArrayList<FavouriteDriver> getProviderList() {
        return providerList;
    }

    public boolean isSuccess() {
        return success;
    }
}
