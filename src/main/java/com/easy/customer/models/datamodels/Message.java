package com.easy.customer.models.datamodels;

/**
 * A chat message stored in Firebase Realtime Database under the chat id. Type 10 is sent by this
 * user, 11 by the driver. Firebase reads it through the no-argument constructor and the public fields.
 */
public class Message {

    public String id;
    public String message;
    public String time;
    public int type;
    public boolean is_read;

    public Message() {
    }

    public Message(String id, String message, String time, int type, boolean is_read) {
        this.id = id;
        this.message = message;
        this.time = time;
        this.type = type;
        this.is_read = is_read;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public boolean isIs_read() {
        return is_read;
    }
}
