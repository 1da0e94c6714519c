package com.mivalio.models;

/**
 * Result of the track agent call.
 */
public class TrackingData {

    private TrackingDataPojo data;

    public TrackingDataPojo getData() {
        return data;
    }

    public void setData(TrackingDataPojo data) {
        this.data = data;
    }
}
