package com.easy.customer.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A payment gateway offered by the server; the app also builds a cash entry with id 1.
 */
public class PaymentGateway {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
