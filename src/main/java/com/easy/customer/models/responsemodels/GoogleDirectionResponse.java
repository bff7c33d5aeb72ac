/*
 * Gson fills only routes and status from a Directions reply. Other keys in that JSON are skipped,
 * and a missing one leaves its field null.
 */
package com.easy.customer.models.responsemodels;

import com.easy.customer.models.datamodels.RoutesItem;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Google Directions reply (only the parts drawn as the route).
 */
public class GoogleDirectionResponse {

    @SerializedName("routes")
    private ArrayList<RoutesItem> routes;

    @SerializedName("status")
    private String status;

    public ArrayList<RoutesItem> getRoutes() {
        return routes;
    }

    public String getStatus() {
        return status;
    }
}
