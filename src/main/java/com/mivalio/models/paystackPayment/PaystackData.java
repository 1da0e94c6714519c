/*
 * Builds the add-card request body. A caller fills each field through the setters and nests a
 * CardDetails, and Gson writes the keys named in @SerializedName. There are no getters, so the
 * object is only read out as JSON.
 */
package com.mivalio.models.paystackPayment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the add-card call: the customer's tokens and the reference of the Paystack charge that
 * verified the card.
 */
public class PaystackData {

    @SerializedName("access_token")
    @Expose
    private String accessToken;
    /**
     * Sent as a number, unlike paymentMethod, which goes as text.
     */
    @SerializedName("app_device_type")
    @Expose
    private int appDeviceType;
    @SerializedName("payment_method")
    @Expose
    private String paymentMethod;
    @SerializedName("card_details")
    @Expose
    private CardDetails cardDetails;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAppDeviceType(int appDeviceType) {
        this.appDeviceType = appDeviceType;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * If this is never set, the field stays null, and Gson leaves null fields out by default, so
     * the card_details key is then missing from the body.
     */
    public void setCardDetails(CardDetails cardDetails) {
        this.cardDetails = cardDetails;
    }

    /**
     * The card holder's e-mail and the charge's reference.
     */
    public static class CardDetails {

        @SerializedName("email")
        @Expose
        private String email;
        @SerializedName("reference")
        @Expose
        private String reference;

        public void setEmail(String email) {
            this.email = email;
        }

        public void setReference(String reference) {
            this.reference = reference;
        }
    }
}
