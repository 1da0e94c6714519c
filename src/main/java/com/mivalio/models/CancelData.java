package com.mivalio.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Payload of the cancellation reasons call: whether the customer picks a reason, the reasons and
 * what cancelling costs.
 */
public class CancelData {

    @SerializedName("is_cancellation_reason_enabled")
    @Expose
    private int isCancellationReasonEnabled;
    @SerializedName("cancellation_data")
    @Expose
    private List<CancellationDatum> cancellationData;
    @SerializedName("cancellation_charge")
    @Expose
    private Double cancellationCharge;

    public int getIsCancellationReasonEnabled() {
        return isCancellationReasonEnabled;
    }

    public List<CancellationDatum> getCancellationData() {
        return cancellationData;
    }

    public Double getCancellationCharge() {
        return cancellationCharge;
    }
}
