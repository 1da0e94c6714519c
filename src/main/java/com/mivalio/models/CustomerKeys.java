package com.mivalio.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Payload of the customer key call: what opens the merchant store dashboard for the customer.
 */
public class CustomerKeys {

    @SerializedName("customer_id")
    @Expose
    private Integer customerId;
    @SerializedName("session_token")
    @Expose
    private String sessionToken;

    public Integer getCustomerId() {
        return customerId;
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
