package com.easy.customer.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.Gson;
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

    public void setPhoneNumberLength(int phoneNumberLength) {
        this.phoneNumberLength = phoneNumberLength;
    }

    public int getPhoneNumberMinLength() {
        return phoneNumberMinLength;
    }

    public void setPhoneNumberMinLength(int phoneNumberMinLength) {
        this.phoneNumberMinLength = phoneNumberMinLength;
    }

    /**
     * Parcelled as its Gson JSON text, so every field crosses the Intent, nested lists included.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Country.class);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
