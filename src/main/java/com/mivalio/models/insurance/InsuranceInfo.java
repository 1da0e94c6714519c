/*
 * Describes one insurance option parsed by Gson: its id, the upto_limit value, the insurance
 * amount and a user id. Every field has a setter, so instances can also be built or changed by
 * hand after parsing.
 */
package com.mivalio.models.insurance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InsuranceInfo {

    @SerializedName("insurance_id")
    @Expose
    private int insuranceId;

    /**
     * Doubles accept any JSON number, and Gson's numeric reader also parses a quoted number string
     * here.
     */
    @SerializedName("upto_limit")
    @Expose
    private double uptoLimit;
    @SerializedName("insurance_amount")
    @Expose
    private double insuranceAmount;
    /**
     * Like insuranceId, this is an int, so a fractional value makes Gson fail to parse the object.
     */
    @SerializedName("user_id")
    @Expose
    private int userId;

    public int getInsuranceId() {
        return insuranceId;
    }

    public void setInsuranceId(int insuranceId) {
        this.insuranceId = insuranceId;
    }

    public double getUptoLimit() {
        return uptoLimit;
    }

    public void setUptoLimit(double uptoLimit) {
        this.uptoLimit = uptoLimit;
    }

    public double getInsuranceAmount() {
        return insuranceAmount;
    }

    public void setInsuranceAmount(double insuranceAmount) {
        this.insuranceAmount = insuranceAmount;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
