package com.easy.customer.models.datamodels;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * One route of a Google Directions reply.
 */
public class RoutesItem {

    @SerializedName("legs")
    private ArrayList<LegsItem> legs;

    public ArrayList<LegsItem> getLegs() {
        return legs;
    }
}
