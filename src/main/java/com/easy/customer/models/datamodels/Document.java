/*
 * A Gson-filled document record used both as a list entry and as the reply to an upload. success
 * and errorCode carry the outcome of the call, and the other fields describe the document. Setters
 * for the picture, expiry date, unique code and upload flag change only the local copy.
 */
package com.easy.customer.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A document the user must upload; the upload call answers with the updated document and its status.
 */
public class Document {

    @SerializedName("document_picture")
    private String documentPicture;

    /**
     * Reads as 0 when the reply has no error_code key.
     */
    @SerializedName("error_code")
    private int errorCode;

    /**
     * The expiry date stays as the server's text, and no date parsing happens here.
     */
    @SerializedName("expired_date")
    private String expiredDate;

    @SerializedName("_id")
    private String id;

    /**
     * isDocumentUploaded and isUploaded come from two different keys, and only isUploaded has a
     * setter.
     */
    @SerializedName("is_document_uploaded")
    private int isDocumentUploaded;

    /**
     * The getters isIsExpiredDate and isIsUniqueCode double the prefix. Parsing depends only on
     * the SerializedName keys.
     */
    @SerializedName("is_expired_date")
    private boolean isExpiredDate;

    @SerializedName("is_unique_code")
    private boolean isUniqueCode;

    @SerializedName("is_uploaded")
    private int isUploaded;

    @SerializedName("name")
    private String name;

    /**
     * An int code taken as sent, and it reads as 0 when absent.
     */
    @SerializedName("option")
    private int option;

    /**
     * false when the key is missing, so a reply without it looks like a failure.
     */
    @SerializedName("success")
    private boolean success;

    @SerializedName("unique_code")
    private String uniqueCode;

    public String getDocumentPicture() {
        return documentPicture;
    }

    public void setDocumentPicture(String documentPicture) {
        this.documentPicture = documentPicture;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getId() {
        return id;
    }

    public int getIsDocumentUploaded() {
        return isDocumentUploaded;
    }

    public boolean isIsExpiredDate() {
        return isExpiredDate;
    }

    public boolean isIsUniqueCode() {
        return isUniqueCode;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    public String getName() {
        return name;
    }

    public int getOption() {
        return option;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }
}
