package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A payment method a form accepts: its code (8 cash, 32 card, 131072 Paga, 262144 cash on
 * delivery, 524288 end-of-month billing, 1048576 cash-on-delivery job, 2097152 credits) and
 * whether it is switched on (1).
 */
public class PaymentMethod implements Serializable {

    @SerializedName("value")
    @Expose
    private int value;
    @SerializedName("enabled")
    @Expose
    private int enabled;

    public int getValue() {
        return value;
    }

    public int getEnabled() {
        return enabled;
    }
}
