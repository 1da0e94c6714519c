package com.mivalio.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A reason the customer may give for cancelling.
 */
public class CancellationDatum {

    @SerializedName("reason")
    @Expose
    private String reason;

    public String getReason() {
        return reason;
    }
}
