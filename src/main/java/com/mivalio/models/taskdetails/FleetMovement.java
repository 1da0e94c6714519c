/*
 * Holds one point of the agent's path, parsed from lat and lng, where a missing key reads as 0.0.
 * It is Serializable so that the TaskData holding it can be serialized.
 */
package com.mivalio.models.taskdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A point of the agent's path.
 */
public class FleetMovement implements Serializable {

    @SerializedName("lat")
    @Expose
    private double lat;
    @SerializedName("lng")
    @Expose
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
