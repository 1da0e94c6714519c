package com.mivalio.models.getServiceProviders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An agent (fleet) the customer may choose for an order.
 */
public class Array {

    @SerializedName("fleet_id")
    @Expose
    private Integer fleetId;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("fleet_image")
    @Expose
    private String fleetImage;
    @SerializedName("fleet_thumb_image")
    @Expose
    private String fleetThumbImage;
    /**
     * What the agent offers, as comma-separated product tags.
     */
    @SerializedName("tags")
    @Expose
    private String tags;
    /**
     * Minutes to the pickup.
     */
    @SerializedName("eta")
    @Expose
    private double eta;
    /**
     * Average rating, usually a number such as "4.2".
     */
    @SerializedName("ratings")
    @Expose
    private String ratings;

    public Integer getFleetId() {
        return fleetId;
    }

    public String getUsername() {
        return username;
    }

    public String getFleetImage() {
        return fleetImage;
    }

    public String getFleetThumbImage() {
        return fleetThumbImage;
    }

    public String getTags() {
        return tags;
    }

    public double getEta() {
        return eta;
    }

    public String getRatings() {
        return ratings;
    }
}
