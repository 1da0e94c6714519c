package com.mivalio.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Payload of the OTP verification: the customer's registration status once the phone is
 * verified.
 */
public class UniversalPojo {

    @SerializedName("registration_status")
    @Expose
    private int registrationStatus;

    public int getRegistrationStatus() {
        return registrationStatus;
    }
}
