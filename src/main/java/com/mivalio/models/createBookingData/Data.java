package com.mivalio.models.createBookingData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Payload of the taxi booking call: the job the customer now waits on.
 */
public class Data {

    @SerializedName("job_id")
    @Expose
    private int jobId;

    public int getJobId() {
        return jobId;
    }
}
