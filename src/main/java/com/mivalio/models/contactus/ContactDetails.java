/*
 * Binds the contact-us block of a response through Gson, mapping snake-case keys such as phone_no
 * and tnc_url onto readable field names. There are no setters, so values are fixed after parsing.
 * Strings stay null when their key is absent, and userId stays 0.
 */
package com.mivalio.models.contactus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContactDetails {
    @SerializedName("id")
    @Expose
    private int userId;
    @SerializedName("phone_no")
    @Expose
    private String supportPhone;
    @SerializedName("email")
    @Expose
    private String supportEmail;

    @SerializedName("website")
    @Expose
    private String website;
    /**
     * Address of the terms and conditions page.
     */
    @SerializedName("tnc_url")
    @Expose
    private String tnc;

    public int getUserId() {
        return userId;
    }

    public String getSupportPhone() {
        return supportPhone;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public String getWebsite() {
        return website;
    }

    public String getTnc() {
        return tnc;
    }
}
