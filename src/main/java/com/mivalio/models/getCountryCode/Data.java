package com.mivalio.models.getCountryCode;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The geo-IP lookup's payload: the caller's country and continent codes (e.g. "NG", "AF").
 */
public class Data {

    @SerializedName("continent_code")
    @Expose
    private String continentCode;
    @SerializedName("country_code")
    @Expose
    private String countryCode;

    public String getContinentCode() {
        return continentCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
