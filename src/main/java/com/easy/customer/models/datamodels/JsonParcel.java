package com.easy.customer.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.lang.reflect.Array;

/**
 * Parcels a Gson model as its JSON text, so every field crosses the Intent, nested lists included.
 */
public final class JsonParcel<T> implements Parcelable.Creator<T> {

    private static final Gson gson = new Gson();
    private final Class<T> type;

    public JsonParcel(Class<T> type) {
        this.type = type;
    }

    public static void write(Object model, Parcel dest) {
        dest.writeString(gson.toJson(model));
    }

    @Override
    public T createFromParcel(Parcel in) {
        return gson.fromJson(in.readString(), type);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T[] newArray(int size) {
        return (T[]) Array.newInstance(type, size);
    }
}
