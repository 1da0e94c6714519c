package com.mivalio.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A wallet (credits) transaction of the day asked for.
 */
public class WalletHistory {

    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("amount")
    @Expose
    private Double amount;
    /**
     * "CREDIT" or "DEBIT".
     */
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * The order the transaction belongs to; "0" for none.
     */
    @SerializedName("order_id")
    @Expose
    private String orderId;
    /**
     * What happened, shown when the row is tapped.
     */
    @SerializedName("event")
    @Expose
    private String event;

    public String getDate() {
        return date;
    }

    public Double getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getEvent() {
        return event;
    }
}
