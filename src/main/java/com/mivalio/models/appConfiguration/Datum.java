package com.mivalio.models.appConfiguration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivalio.models.contactus.ContactDetails;
import com.mivalio.models.userdata.CancelConfig;

import java.util.List;
import java.util.Map;

/**
 * The app configuration: which sign-in ways and features are on, the current app version, tips,
 * taxes, cancel rules, map keys and the support contact.
 */
public class Datum {

    /**
     * Latest version code in the store; null skips the update check.
     */
    @SerializedName("app_version")
    @Expose
    private Integer appVersion;
    /**
     * 1 forces the update to a newer appVersion, 0 only suggests it.
     */
    @SerializedName("is_force")
    @Expose
    private int isForce;
    @SerializedName("is_facebook_required")
    @Expose
    private boolean isFacebookRequired;
    @SerializedName("is_google_required")
    @Expose
    private boolean isGoogleRequired;
    @SerializedName("guest_login")
    @Expose
    private boolean guestLogin;
    @SerializedName("is_otp_required")
    @Expose
    private boolean isOtpRequired;
    @SerializedName("is_referral_required")
    @Expose
    private boolean isReferralRequired;
    @SerializedName("is_customer_signup_template")
    @Expose
    private boolean isCustomerSignupTemplate;
    /**
     * Whether customers with outstanding dues must pay them before anything else.
     */
    @SerializedName("show_payment_screen")
    @Expose
    private boolean showPaymentScreen;
    @SerializedName("show_tnc")
    @Expose
    private boolean showTnc;
    @SerializedName("contact_details")
    @Expose
    private ContactDetails contactDetails;
    /**
     * Whether the catalogue is browsed level by level (N-level workflow).
     */
    @SerializedName("is_n_level")
    @Expose
    private boolean isNLevel;
    @SerializedName("is_scheduling_enabled")
    @Expose
    private Integer isSchedulingEnabled;
    /**
     * The business line the app runs as; the taxi set-up has its own value.
     */
    @SerializedName("vertical")
    @Expose
    private int vertical;
    @SerializedName("cancel_config")
    @Expose
    private List<CancelConfig> cancelConfig;
    @SerializedName("tip_enabled")
    @Expose
    private Integer tipEnabled;
    /**
     * 0 tips are amounts, 1 percentages.
     */
    @SerializedName("tip_type")
    @Expose
    private int tipType;
    /**
     * 0 offers the tip on the payment screen.
     */
    @SerializedName("payment_step")
    @Expose
    private Integer paymentStep;
    /**
     * The four preset tips as text, e.g. "[5,10,15,20]".
     */
    @SerializedName("tip_default_values")
    @Expose
    private String tipDefaultValues;
    @SerializedName("show_prefill_data")
    @Expose
    private int showPrefillData;
    @SerializedName("show_service_provider")
    @Expose
    private int showServiceProvider;
    @SerializedName("is_promo_required")
    @Expose
    private boolean isPromoRequired;
    @SerializedName("is_credit_enabled")
    @Expose
    private boolean isCreditEnabled;
    @SerializedName("is_tags_enabled")
    @Expose
    private boolean isTagsEnabled;
    /**
     * Whether calls to the agent go through the server's number masking.
     */
    @SerializedName("is_masking")
    @Expose
    private boolean isMasking;
    @SerializedName("is_fugu_chat_enabled")
    @Expose
    private boolean isFuguChatEnabled;
    /**
     * Service tax and VAT rates in percent, shown beside the bill rows.
     */
    @SerializedName("service_tax")
    @Expose
    private double serviceTax;
    @SerializedName("vat")
    @Expose
    private double vat;
    /**
     * Map service keys by name.
     */
    @SerializedName("map")
    @Expose
    private Map<String, String> map;

    public Integer getAppVersion() {
        return appVersion;
    }

    public int getIsForce() {
        return isForce;
    }

    public boolean getIsFacebookRequired() {
        return isFacebookRequired;
    }

    public boolean getIsGoogleRequired() {
        return isGoogleRequired;
    }

    public boolean isGuest_login() {
        return guestLogin;
    }

    public boolean getIsOtpRequired() {
        return isOtpRequired;
    }

    public boolean getIsReferralRequired() {
        return isReferralRequired;
    }

    public boolean getIsCustomerSignupTemplate() {
        return isCustomerSignupTemplate;
    }

    public boolean getShowPaymentScreen() {
        return showPaymentScreen;
    }

    public boolean getShowTNC() {
        return showTnc;
    }

    public ContactDetails getContactDetails() {
        return contactDetails;
    }

    public boolean getIsNLevel() {
        return isNLevel;
    }

    public Integer getIsSchedulingEnabled() {
        return isSchedulingEnabled;
    }

    public int getVertical() {
        return vertical;
    }

    public List<CancelConfig> getCancelConfig() {
        return cancelConfig;
    }

    public Integer getTipEnabled() {
        return tipEnabled;
    }

    public int getTip_type() {
        return tipType;
    }

    public Integer getPaymentStep() {
        return paymentStep;
    }

    public String getTipDefaultVlues() {
        return tipDefaultValues;
    }

    public int getShowPrefillData() {
        return showPrefillData;
    }

    public int getShowServiceProvider() {
        return showServiceProvider;
    }

    public boolean getIsPromoRequired() {
        return isPromoRequired;
    }

    public boolean getIsCreditEnabled() {
        return isCreditEnabled;
    }

    public boolean getIsTagsEnabled() {
        return isTagsEnabled;
    }

    public boolean isMasking() {
        return isMasking;
    }

    public boolean getIsFuguChatEnabled() {
        return isFuguChatEnabled;
    }

    public double getServiceTax() {
        return serviceTax;
    }

    public double getVat() {
        return vat;
    }

    public Map<String, String> getMap() {
        return map;
    }
}
