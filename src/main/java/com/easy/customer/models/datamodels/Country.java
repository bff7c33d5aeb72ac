/*
 * A Gson-filled country that implements Parcelable by delegating to JsonParcel. writeToParcel
 * writes the object as JSON text and CREATOR parses it back, so a Country can travel in an Intent
 * or Bundle. The two length setters let the client override the parsed limits.
 */
package com.easy.customer.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/**
 * A country with its phone code and allowed phone number lengths (server list and the bundled raw list).
 */
public class Country implements Parcelable {

    @SerializedName("country_name")
    private String countryName;

    @SerializedName("country_phone_code")
    private String countryPhoneCode;

    @SerializedName("phone_number_length")
    private int phoneNumberLength;

    @SerializedName("phone_number_min_length")
    private int phoneNumberMinLength;

    public String getCountryName() {
        return countryName;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public int getPhoneNumberLength() {
        return phoneNumberLength;
    }

    /**
     * Changes only this object. A later writeToParcel carries the new value, because the JSON is
     * built at write time.
     */
    public void setPhoneNumberLength(int phoneNumberLength) {
        this.phoneNumberLength = phoneNumberLength;
    }

    public int getPhoneNumberMinLength() {
        return phoneNumberMinLength;
    }

    public void setPhoneNumberMinLength(int phoneNumberMinLength) {
        this.phoneNumberMinLength = phoneNumberMinLength;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each serialized field is written from the object's current state, including lengths
        // changed by the setters.
        JsonParcel.write(this, dest);
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds the creator through this public static field named CREATOR, so renaming it
     * breaks unparcelling.
     */
    public static final Creator<Country> CREATOR = new JsonParcel<>(Country.class);
}
