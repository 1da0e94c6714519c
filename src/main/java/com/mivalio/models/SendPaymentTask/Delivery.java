/*
 * Gson reads a delivery stop's JSON into these fields and into the inherited Pickup fields, since
 * gson also maps a superclass's fields. So one JSON object fills both the stop's contact and
 * address data and the flags declared here.
 */
package com.mivalio.models.SendPaymentTask;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A delivery stop of a priced order: a pickup's fields plus its payment, return and insurance
 * flags.
 */
public class Delivery extends Pickup {

    /**
     * The payment, return and insurance flags are kept as ints, exactly as the server sends them,
     * and callers compare the numbers themselves.
     */
    @SerializedName("had_fixed_payment")
    @Expose
    private int hadFixedPayment;
    @SerializedName("had_variable_payment")
    @Expose
    private int hadVariablePayment;
    @SerializedName("has_return_task")
    @Expose
    private int hasReturnTask;
    @SerializedName("is_return_task")
    @Expose
    private int isReturnTask;
    @SerializedName("is_package_insured")
    @Expose
    private int isPackageInsured;
    @SerializedName("upto_limit")
    @Expose
    private double uptoLimit;
    /**
     * Insurance for this stop alone, separate from the order-wide insurance_amount that Data
     * carries.
     */
    @SerializedName("insurance_amount")
    @Expose
    private double insuranceAmount;

    public int getHadFixedPayment() {
        return hadFixedPayment;
    }

    public int getHadVairablePayment() {
        return hadVariablePayment;
    }

    public int getHasReturnTask() {
        return hasReturnTask;
    }

    public int getIsReturnTask() {
        return isReturnTask;
    }

    public int getIsPackageInsured() {
        return isPackageInsured;
    }

    public double getUptoLimit() {
        return uptoLimit;
    }

    public double getInsuranceAmount() {
        return insuranceAmount;
    }
}
