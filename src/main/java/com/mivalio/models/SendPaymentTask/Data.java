package com.mivalio.models.SendPaymentTask;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Payload of the send-payment-for-task and fare estimate calls: the order's stops and what it
 * costs before promos, tips and taxes.
 */
public class Data {

    @SerializedName("pickups")
    @Expose
    private ArrayList<Pickup> pickups;
    @SerializedName("deliveries")
    @Expose
    private ArrayList<Delivery> deliveries;
    /**
     * Cost of one task; the bill is worked out from it.
     */
    @SerializedName("per_task_cost")
    @Expose
    private Double perTaskCost;
    @SerializedName("total_no_of_tasks")
    @Expose
    private int totalNoOfTasks;
    @SerializedName("insurance_amount")
    @Expose
    private double insuranceAmount;
    @SerializedName("total_service_charge")
    @Expose
    private double totalServiceCharge;
    @SerializedName("currency")
    @Expose
    private Currency currency;
    /**
     * The taxi fare range of a fare estimate.
     */
    @SerializedName("fare_lower_limit")
    @Expose
    private double fareLowerLimit;
    @SerializedName("fare_upper_limit")
    @Expose
    private double fareUpperLimit;
    /**
     * The discount a fare estimate's promo gives, as text.
     */
    @SerializedName("discount")
    @Expose
    private String discount;
    /**
     * The service area the order lies in.
     */
    @SerializedName("sarea_id")
    @Expose
    private int sareaId;
    /**
     * 1 when the order is paid by cash on delivery.
     */
    @SerializedName("is_cod_job")
    @Expose
    private int isCodJob;

    public ArrayList<Pickup> getPickups() {
        return pickups;
    }

    public ArrayList<Delivery> getDeliveries() {
        return deliveries;
    }

    public Double getPerTaskCost() {
        return perTaskCost;
    }

    public int getTotalNoOfTasks() {
        return totalNoOfTasks;
    }

    public double getInsuranceAmount() {
        return insuranceAmount;
    }

    public double getTotalServiceCharge() {
        return totalServiceCharge;
    }

    public Currency getCurrency() {
        return currency;
    }

    public double getFareLowerLimit() {
        return fareLowerLimit;
    }

    public double getFareUpperLimit() {
        return fareUpperLimit;
    }

    public String getDiscount() {
        return discount;
    }

    public int getSareaId() {
        return sareaId;
    }

    public int getIsCodJob() {
        return isCodJob;
    }
}
