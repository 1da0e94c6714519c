package com.mivalio.models.notificationData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Payload of the notifications call: one page of notifications, newest first.
 */
public class Data {

    @SerializedName("notifications")
    @Expose
    private List<Notification> notifications;

    public List<Notification> getNotifications() {
        return notifications;
    }
}
