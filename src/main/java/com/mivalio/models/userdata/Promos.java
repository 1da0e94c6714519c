package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A promo or coupon the customer may apply: its code, benefit (type and value) and the ids sent
 * with a booking that uses it.
 */
public class Promos implements Serializable {

    @SerializedName("promo_code")
    @Expose
    private String promoCode;
    /**
     * How promoValue applies, as the bill breakdown call's benefit_type expects it.
     */
    @SerializedName("benefit_type")
    @Expose
    private Integer benefitType;
    @SerializedName("promo_value")
    @Expose
    private Double promoValue;
    @SerializedName("promo_id")
    @Expose
    private Integer promoId;
    /**
     * Set for coupons assigned to the customer; sent instead of promoId when present.
     */
    @SerializedName("access_id")
    @Expose
    private Integer accessId;
    /**
     * Whether the customer picked this promo on the payment screen (local state).
     */
    public boolean isSelected;

    public String getPromo_code() {
        return promoCode;
    }

    public Integer getBenefit_type() {
        return benefitType;
    }

    public Double getPromo_value() {
        return promoValue;
    }

    public Integer getPromo_id() {
        return promoId;
    }

    public Integer getAccess_id() {
        return accessId;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
