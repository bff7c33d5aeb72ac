/*
 * A Gson-filled, read-only driver entry that holds only the id and the two name parts. A missing
 * key leaves its field null.
 */
package com.easy.customer.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A provider in the user's favourite-driver lists.
 */
public class FavouriteDriver {

    @SerializedName("_id")
    private String id;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
