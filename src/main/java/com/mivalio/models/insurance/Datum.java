/*
 * Holds the list of insurance options from a response together with an int flag for whether
 * insurance is enabled.
 */
package com.mivalio.models.insurance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Datum {

    /**
     * An absent insuranceInfo key keeps this empty list. An explicit JSON null, or a null passed
     * to setInsuranceInfo, replaces it with null.
     */
    @SerializedName("insuranceInfo")
    @Expose
    private ArrayList<InsuranceInfo> insuranceInfo = new ArrayList<>();

    @SerializedName("insurance_enabled")
    @Expose
    private int insuranceEnabled;

    public ArrayList<InsuranceInfo> getInsuranceInfo() {
        return insuranceInfo;
    }

    public void setInsuranceInfo(ArrayList<InsuranceInfo> insuranceInfo) {
        this.insuranceInfo = insuranceInfo;
    }

    public int getInsuranceEnabled() {
        return insuranceEnabled;
    }
}
