/*
 * Gson maps the "label" and "data" keys of a stop's template entry onto two strings, read through
 * getters only.
 */
package com.mivalio.models.SendPaymentTask;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One filled-in custom field of a stop.
 */
public class TemplateDatum {

    @SerializedName("label")
    @Expose
    private String label;
    @SerializedName("data")
    @Expose
    private String data;

    public String getLabel() {
        return label;
    }

    public String getData() {
        return data;
    }
}
