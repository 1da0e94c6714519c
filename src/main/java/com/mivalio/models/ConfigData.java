package com.mivalio.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A how-to-use image of the configuration images call.
 */
public class ConfigData {

    @SerializedName("image")
    @Expose
    private String image;

    public String getImage() {
        return image;
    }
}
