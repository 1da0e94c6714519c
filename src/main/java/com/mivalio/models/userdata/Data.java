package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Payload of the sign-in, token sign-in, social sign-in and sign-up calls: the customer's
 * account, the forms (booking settings) open to the customer, the customer's option fields and
 * promos.
 */
public class Data implements Serializable {

    /**
     * Map service keys by name; they replace the ones from the app configuration.
     */
    @SerializedName("map")
    @Expose
    private Map<String, String> map;
    /**
     * Device type the server wants this install to report from now on; null keeps the local one.
     */
    @SerializedName("android_device_type")
    @Expose
    private Integer androidDeviceType;
    /**
     * Replaces the vendor's user id when set.
     */
    @SerializedName("new_user_id")
    @Expose
    private Integer newUserId;
    @SerializedName("vendor_details")
    @Expose
    private VendorDetails vendorDetails;
    /**
     * Fields of the sign-up template the customer still has to fill in; empty when none.
     */
    @SerializedName("signup_template_data")
    @Expose
    private List<Item> signupTemplateData;
    @SerializedName("app_access_token")
    @Expose
    private String appAccessToken;
    /**
     * HTML message shown once after sign-up; null or empty for none.
     */
    @SerializedName("welcome_pop_up")
    @Expose
    private String welcomePopUp;
    @SerializedName("form_settings")
    @Expose
    private List<Datum> formSettings;
    @SerializedName("user_options")
    @Expose
    private UserOptions userOptions;
    @SerializedName("vendor_promos")
    @Expose
    private VendorPromos vendorPromos;
    /**
     * The ride categories of the taxi set-up, with their taxis near the customer; null elsewhere.
     */
    @SerializedName("categories")
    @Expose
    private List<Category> categories;

    public Map<String, String> getMap() {
        return map;
    }

    public Integer getAndroidDeviceType() {
        return androidDeviceType;
    }

    public Integer getNewUserId() {
        return newUserId;
    }

    public VendorDetails getVendorDetails() {
        return vendorDetails;
    }

    public List<Item> getSignupTemplateData() {
        return signupTemplateData;
    }

    public String getAppAccessToken() {
        return appAccessToken;
    }

    public String getWelcomePopUp() {
        return welcomePopUp;
    }

    public List<Datum> getFormSettings() {
        return formSettings;
    }

    public UserOptions getUserOptions() {
        return userOptions;
    }

    public VendorPromos getVendorPromos() {
        return vendorPromos;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
