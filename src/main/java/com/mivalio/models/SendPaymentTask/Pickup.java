/*
 * Holds one stop's details as gson parses them from the priced order's JSON. Delivery extends it,
 * so every field here also belongs to each delivery stop. Only getters exist, so the values stay
 * as received.
 */
package com.mivalio.models.SendPaymentTask;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A pickup stop of a priced order, sent back unchanged when the order is booked.
 */
public class Pickup {

    @SerializedName("address")
    @Expose
    private String address;
    /**
     * Primitive doubles: a stop whose JSON lacks coordinates reads as 0, 0, not as missing.
     */
    @SerializedName("latitude")
    @Expose
    private double latitude;
    @SerializedName("longitude")
    @Expose
    private double longitude;
    /**
     * When the stop is due, "yyyy-MM-dd HH:mm:ss".
     */
    @SerializedName("time")
    @Expose
    private String time;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("landmark")
    @Expose
    private String landmark;
    /**
     * The custom-field template the stop was filled from, and its filled-in label and value pairs;
     * templateData is null when the key is absent.
     */
    @SerializedName("template_name")
    @Expose
    private String templateName;
    @SerializedName("template_data")
    @Expose
    private List<TemplateDatum> templateData;

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTime() {
        return time;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getTemplateName() {
        return templateName;
    }

    public List<TemplateDatum> getTemplateData() {
        return templateData;
    }
}
