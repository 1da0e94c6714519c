package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Whether a task in the given job status may be cancelled by the customer (isCancel 1).
 */
public class CancelConfig {

    @SerializedName("job_status")
    @Expose
    private int jobStatus;
    @SerializedName("is_cancel")
    @Expose
    private int isCancel;

    public int getJobStatus() {
        return jobStatus;
    }

    public int getIsCancel() {
        return isCancel;
    }
}
