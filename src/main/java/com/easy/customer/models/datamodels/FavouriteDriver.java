package com.easy.customer.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A provider in the user's favourite-driver lists.
 */
public class FavouriteDriver {

    @SerializedName("_id")
    private String id;

    public String getId() {
        return id;
    }
}
