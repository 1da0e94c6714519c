/*
 * Holds a bill breakdown that Gson reads from JSON. Each field is bound to a payload key through
 * @SerializedName, getters hand the values to callers, and setters on some fields let callers
 * overwrite amounts after parsing. Nothing here computes a value: every amount is what the payload
 * carried. An absent key leaves a double or int at 0, while actualAmount and benefitType stay
 * null.
 */
package com.mivalio.models.billbreakdown;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape. Adding,
 * removing or retyping a field changes it, and instances serialized before the change then fail to
 * read.
 */
public class Data implements Serializable {

    @SerializedName("PAYABLE_AMOUNT")
    @Expose
    private double subtotal;

    @SerializedName("NET_CASH_PROCEEDS")
    @Expose
    private double netProcessedAmount;


    /**
     * Read as an int, so a payload value such as 1 binds, while a boolean or a fractional number
     * makes Gson fail on the whole object.
     */
    @SerializedName("WALLET_ENABLE")
    @Expose
    private int walletEnabled;

    public int getWalletEnabled() {
        return walletEnabled;
    }

    /**
     * The surgePricing field is declared further down, which is fine because Java resolves fields
     * across the whole class body, so member order here has no effect.
     */
    public double getSurgePricing() {
        return surgePricing;
    }

    @SerializedName("COLLECT_ON_DELIVERY")
    @Expose
    private double collectOnDelivery;

    /**
     * Stored as a double, so an integer flag such as 1 reads back as 1.0 and has to be compared
     * numerically.
     */
    @SerializedName("IS_COD_JOB")
    @Expose
    private double isCodJob;

    @SerializedName("KWISTER_CASH_HANDLING_CHARGE")
    @Expose
    private double kwiksterCashHandlingCharge;

    /**
     * Kept as text unlike the other amounts. Gson's string adapter also accepts a JSON number here
     * and stores its text, so callers must parse it before any arithmetic and must allow for null
     * when the key is absent.
     */
    @SerializedName("ACTUAL_AMOUNT")
    @Expose
    private String actualAmount;

    @SerializedName("CREDITS_TO_ADD")
    @Expose
    private double creditsToAdd;

    /**
     * This key is lower snake case unlike its neighbours, and Gson key matching is case-sensitive,
     * so the spelling must stay exactly as the payload sends it.
     */
    @SerializedName("delivery_charge_by_buyer")
    @Expose
    private double deliveryChargeByBuyer;

    @SerializedName("DISCOUNT")
    @Expose
    private double discount;

    @SerializedName("VAT")
    @Expose
    private double vat;

    @SerializedName("SERVICE_TAX")
    @Expose
    private double serviceTax;

    @SerializedName("TIP")
    @Expose
    private double tip;

    public double getNET_CREDITS_PAYABLE_AMOUNT() {
        return NET_CREDITS_PAYABLE_AMOUNT;
    }

    public double getVENDOR_CREDITS() {
        return VENDOR_CREDITS;
    }

    /**
     * The field name matches the upper-case key, so its getter carries the same spelling. With no
     * setter, this value and VENDOR_CREDITS change only by parsing.
     */
    @SerializedName("NET_CREDITS_PAYABLE_AMOUNT")
    @Expose
    private double NET_CREDITS_PAYABLE_AMOUNT;


    @SerializedName("VENDOR_CREDITS")
    @Expose
    private double VENDOR_CREDITS;

    @SerializedName("DISCOUNTED_AMOUNT")
    @Expose
    private double discountedAmmount;

    /**
     * NET_PAYABLE_AMOUNT binds here, while the separate PAYABLE_AMOUNT key binds to subtotal. The
     * class keeps the two independent and does not relate them.
     */
    @SerializedName("NET_PAYABLE_AMOUNT")
    @Expose
    private double paybleAmount;

    @SerializedName("INSURANCE_AMOUNT")
    @Expose
    private double insuranceAmt;

    @SerializedName("TOTAL_SERVICE_CHARGE")
    @Expose
    private double totalServiceCharge;

    @SerializedName("AMOUNT_PER_TASK")
    @Expose
    private double amountPerTask;

    @SerializedName("CURRENT_JOB_AMOUNT")
    @Expose
    private double currentJobAmount;

    @SerializedName("PREVIOUS_JOB_AMOUNT")
    @Expose
    private double previousJobAmount;

    /**
     * Boxed, so an absent or null BENEFIT_TYPE stays null instead of becoming 0. Unboxing it to
     * int without a null check throws a NullPointerException.
     */
    @SerializedName("BENEFIT_TYPE")
    @Expose
    private Integer benefitType;
    @SerializedName("PARCEL_AMOUNT")
    @Expose
    private double parcelAmount;

    public double getSurgeType() {
        return surgeType;
    }

    public double getTip() {
        return tip;
    }

    public double getCashHandlingCharge() {
        return cashHandlingCharge;
    }

    public double getCashHandlingPercentage() {
        return cashHandlingPercentage;
    }

    /**
     * The getter returns the stored field, so later reads and any later serialization see the
     * replaced tip rather than the parsed one.
     */
    public void setTip(double tip) {
        this.tip = tip;
    }

    @SerializedName("CASH_HANDLING_CHARGE")
    @Expose
    private double cashHandlingCharge;

    @SerializedName("CASH_HANDLING_PERCENTAGE")
    @Expose
    private double cashHandlingPercentage;


    @SerializedName("CREDITS_USED")
    @Expose
    private double creditUsed;


    @SerializedName("LOADER_CHARGES")
    @Expose
    private double LOADER_CHARGES;

    public double getLOADER_CHARGES() {
        return LOADER_CHARGES;
    }

    @SerializedName("SURGE_TYPE")
    @Expose
    private double surgeType;

    @SerializedName("SURGE_PRICING")
    @Expose
    private double surgePricing;

    public double getDeliveryChargeByBuyer() {
        return deliveryChargeByBuyer;
    }

    public double getIsCodJob() {
        return isCodJob;
    }

    public void setIsCodJob(double isCodJob) {
        this.isCodJob = isCodJob;
    }

    public double getKwiksterCashHandlingCharge() {
        return kwiksterCashHandlingCharge;
    }

    public double getNetProcessedAmount() {
        return netProcessedAmount;
    }

    public double getSubtotal() {
        return subtotal;
    }

    public double getCollectOnDelivery() {
        return collectOnDelivery;
    }

    public double getParcelAmount() {
        return parcelAmount;
    }

    public double getCreditUsed() {
        return creditUsed;
    }

    public void setCreditUsed(double creditUsed) {
        this.creditUsed = creditUsed;
    }

    public String getActualAmount() {
        return actualAmount;
    }

    public void setActualAmount(String actualAmount) {
        this.actualAmount = actualAmount;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getCreditsToAdd() {
        return creditsToAdd;
    }

    public void setCreditsToAdd(double creditsToAdd) {
        this.creditsToAdd = creditsToAdd;
    }

    public double getVat() {
        return vat;
    }

    public void setVat(double vat) {
        this.vat = vat;
    }

    public double getServiceTax() {
        return serviceTax;
    }

    public void setServiceTax(double serviceTax) {
        this.serviceTax = serviceTax;
    }

    public Integer getBenefitType() {
        return benefitType;
    }

    public void setBenefitType(Integer benefitType) {
        this.benefitType = benefitType;
    }





    public double getPENDING_CANCELLATION_CHARGE() {
        return PENDING_CANCELLATION_CHARGE;
    }

    /**
     * Only a getter exists for this field and PENDING_WAITING_CHARGES. An absent key reads as 0.0,
     * which cannot be told apart from a real zero charge.
     */
    @SerializedName("PENDING_CANCELLATION_CHARGE")
    @Expose
    private double PENDING_CANCELLATION_CHARGE;

    public double getPENDING_WAITING_CHARGES() {
        return PENDING_WAITING_CHARGES;
    }

    @SerializedName("PENDING_WAITING_CHARGES")
    @Expose
    private double PENDING_WAITING_CHARGES;
    public double getDiscountedAmmount() {
        return discountedAmmount;
    }

    public void setDiscountedAmmount(double discountedAmmount) {
        this.discountedAmmount = discountedAmmount;
    }

    public double getPaybleAmount() {
        return paybleAmount;
    }

    public void setPaybleAmount(double paybleAmount) {
        this.paybleAmount = paybleAmount;
    }

    public double getInsuranceAmt() {
        return insuranceAmt;
    }

    public void setInsuranceAmt(double insuranceAmt) {
        this.insuranceAmt = insuranceAmt;
    }

    public double getTotalServiceCharge() {
        return totalServiceCharge;
    }

    public void setTotalServiceCharge(double totalServiceCharge) {
        this.totalServiceCharge = totalServiceCharge;
    }

    public double getAmountPerTask() {
        return amountPerTask;
    }

    public void setAmountPerTask(double amountPerTask) {
        this.amountPerTask = amountPerTask;
    }

    public double getCurrentJobAmount() {
        return currentJobAmount;
    }

    public void setCurrentJobAmount(double currentJobAmount) {
        this.currentJobAmount = currentJobAmount;
    }

    public double getPreviousJobAmount() {
        return previousJobAmount;
    }

    public void setPreviousJobAmount(double previousJobAmount) {
        this.previousJobAmount = previousJobAmount;
    }







}
