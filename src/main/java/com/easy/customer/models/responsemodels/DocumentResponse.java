/*
 * Holds the documents returned by the server, together with an error code and a success flag, all
 * filled by Gson.
 */
package com.easy.customer.models.responsemodels;

import com.easy.customer.models.datamodels.Document;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * The documents the user must upload.
 */
public class DocumentResponse {

    /**
     * Null rather than empty when the key is missing. The getter returns the list itself, not a
     * copy.
     */
    @SerializedName("documents")
    private ArrayList<Document> documents;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("success")
    private boolean success;

    public ArrayList<Document> getDocuments() {
        return documents;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return success;
    }
}
