/*
 * Gson-bound reply holder. The three fields are filled by reflection from the JSON keys in their
 * @SerializedName tags and have only getters. A key missing from the reply leaves 0, false or
 * null.
 */
package com.easy.customer.models.responsemodels;

import com.easy.customer.models.datamodels.EmergencyContact;
import com.google.gson.annotations.SerializedName;

/**
 * An added or updated emergency contact.
 */
public class EmergencyContactResponse {

    @SerializedName("emergency_contact_data")
    private EmergencyContact emergencyContactData;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("success")
    private boolean success;

    public EmergencyContact getEmergencyContactData() {
        return emergencyContactData;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return success;
    }
}
