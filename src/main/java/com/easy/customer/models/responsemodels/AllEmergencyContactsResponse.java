/*
 * Holds the emergency contacts returned by the server plus a success flag, both filled by Gson.
 */
package com.easy.customer.models.responsemodels;

import com.easy.customer.models.datamodels.EmergencyContact;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * The user's emergency contacts.
 */
public class AllEmergencyContactsResponse {

    /**
     * Null rather than empty when the key is missing. The getter returns the list itself.
     */
    @SerializedName("emergency_contact_data")
    private ArrayList<EmergencyContact> emergencyContactData;

    @SerializedName("success")
    private boolean success;

    public ArrayList<EmergencyContact> getEmergencyContactData() {
        return emergencyContactData;
    }

    public boolean isSuccess() {
        return success;
    }
}
