package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The customer's account (the server calls customers vendors): identity, verification and
 * registration state, wallet credits, dues and payment defaults.
 */
public class VendorDetails implements Serializable {

    @SerializedName("user_id")
    @Expose
    private Integer userId;
    @SerializedName("vendor_id")
    @Expose
    private Integer vendorId;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("phone_no")
    @Expose
    private String phoneNo;
    /**
     * A new number awaiting OTP verification; null or empty when none.
     */
    @SerializedName("unverified_phone")
    @Expose
    private String unverifiedPhone;
    @SerializedName("vendor_image")
    @Expose
    private String vendorImage;
    @SerializedName("app_access_token")
    @Expose
    private String appAccessToken;
    /**
     * Wallet credits; null when the server sends none.
     */
    @SerializedName("credits")
    @Expose
    private Double credits;
    @SerializedName("is_phone_verified")
    @Expose
    private int isPhoneVerified;
    @SerializedName("is_email_verified")
    @Expose
    private int isEmailVerified;
    /**
     * Sign-up progress: 1 is complete; 2-6 and 8 still need the custom fields; 9 is complete for
     * individual customers only.
     */
    @SerializedName("registration_status")
    @Expose
    private int registrationStatus;
    /**
     * 0 individual, 1 corporate.
     */
    @SerializedName("customer_type")
    @Expose
    private int customerType;
    /**
     * Outstanding dues that must be paid before booking when the configuration asks for it.
     */
    @SerializedName("pending_amount")
    @Expose
    private double pendingAmount;
    @SerializedName("is_monthly_invoice")
    @Expose
    private int isMonthlyInvoice;
    /**
     * 0 cash, 1 wallet (Paga), 2 saved card (see cardId), 3 cash on delivery.
     */
    @SerializedName("default_payment_option")
    @Expose
    private int defaultPaymentOption;
    @SerializedName("card_id")
    @Expose
    private String cardId;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getVendorId() {
        return vendorId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getUnverifiedPhone() {
        return unverifiedPhone;
    }

    public String getVendorImage() {
        return vendorImage;
    }

    public String getAppAccessToken() {
        return appAccessToken;
    }

    public Double getCredits() {
        return credits;
    }

    public int getIsPhoneVerified() {
        return isPhoneVerified;
    }

    public void setIsPhoneVerified(int isPhoneVerified) {
        this.isPhoneVerified = isPhoneVerified;
    }

    public int getIsEmailVerified() {
        return isEmailVerified;
    }

    public int getRegistrationStatus() {
        return registrationStatus;
    }

    public void setRegistrationStatus(int registrationStatus) {
        this.registrationStatus = registrationStatus;
    }

    public int getCustomerType() {
        return customerType;
    }

    public double getPendingAmount() {
        return pendingAmount;
    }

    public int getIsMonthlyInvoice() {
        return isMonthlyInvoice;
    }

    public int getDefaultPaymentOption() {
        return defaultPaymentOption;
    }

    public void setDefaultPaymentOption(int defaultPaymentOption) {
        this.defaultPaymentOption = defaultPaymentOption;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    /** The code this customer gives others to refer them. */
    @SerializedName("referral_code")
    @Expose
    private String referralCode;

    public String getReferralCode() {
        return referralCode;
    }
}
