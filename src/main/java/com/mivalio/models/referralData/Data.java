package com.mivalio.models.referralData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Payload of the referral call: the customer's wallet credits after the referral bonus.
 */
public class Data {

    @SerializedName("new_credits")
    @Expose
    private double newCredits;

    public double getNewCredits() {
        return newCredits;
    }
}
