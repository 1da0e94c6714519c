/*
 * Holds one customer notification's title, message and send time, each filled by Gson from its
 * JSON key and read-only afterwards.
 */
package com.mivalio.models.notificationData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A notification sent to the customer.
 */
public class Notification {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * When it was sent, "yyyy-MM-dd HH:mm:ss".
     */
    @SerializedName("creation_datetime")
    @Expose
    private String creationDatetime;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the raw text, so a caller that needs a date must parse it with the pattern above.
     */
    public String getCreationDatetime() {
        return creationDatetime;
    }
}
