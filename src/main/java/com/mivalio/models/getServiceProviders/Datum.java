package com.mivalio.models.getServiceProviders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A service provider and the agents it can send.
 */
public class Datum {

    @SerializedName("fleets")
    @Expose
    private List<Array> array;

    public List<Array> getArray() {
        return array;
    }
}
