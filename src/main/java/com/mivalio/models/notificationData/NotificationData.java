package com.mivalio.models.notificationData;

/**
 * A page of the customer's notifications.
 */
public class NotificationData {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
