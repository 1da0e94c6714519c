package com.mivalio.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Payload of the track agent call: the live-tracking session, whose id is the MQTT topic the
 * agent's positions are published to.
 */
public class TrackingDataPojo {

    @SerializedName("session_id")
    @Expose
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }
}
