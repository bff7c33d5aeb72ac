/*
 * MapFragment.loadServiceTypes hands this reply to tripHelper.saveCityDetails. On true it turns
 * each entry of getCityTypes, in list order, into a radio button; on false it shows getErrorCode.
 */
package com.easy.customer.models.responsemodels;

import com.easy.customer.models.datamodels.CityDetail;
import com.easy.customer.models.datamodels.CityType;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Service types of a city with its rules and the server time.
 */
public class TypesResponse {

    @SerializedName("city_detail")
    private CityDetail cityDetail;

    /**
     * The JSON key is citytypes, one word.
     */
    @SerializedName("citytypes")
    private ArrayList<CityType> cityTypes;

    /**
     * Kept as the raw string; nothing here parses it.
     */
    @SerializedName("server_time")
    private String serverTime;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("success")
    private boolean success;

    public CityDetail getCityDetail() {
        return cityDetail;
    }

    public ArrayList<CityType> getCityTypes() {
        return cityTypes;
    }

    public String getServerTime() {
        return serverTime;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return success;
    }
}
