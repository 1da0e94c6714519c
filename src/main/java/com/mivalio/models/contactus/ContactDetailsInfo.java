/*
 * Unwraps the contactUsInfo object for Gson, and getContactDetails returns null when that key is
 * absent.
 */
package com.mivalio.models.contactus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContactDetailsInfo {
    @SerializedName("contactUsInfo")
    @Expose
    private ContactDetails contactDetails;

    public ContactDetails getContactDetails() {
        return contactDetails;
    }
}
