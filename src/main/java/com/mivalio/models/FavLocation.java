/*
 * Maps a saved-place entry of the JSON response onto fields through gson's SerializedName keys. It
 * has getters and no setters, so its values come only from parsing.
 */
package com.mivalio.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One of the customer's saved places, as get_fav_location lists them.
 */
public class FavLocation {

    @SerializedName("fav_id")
    @Expose
    private int favId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("address")
    @Expose
    private String address;
    /**
     * Primitive doubles, so a response without these keys leaves the place at latitude 0,
     * longitude 0 rather than null.
     */
    @SerializedName("latitude")
    @Expose
    private double latitude;
    @SerializedName("longitude")
    @Expose
    private double longitude;

    public int getFavId() {
        return favId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
