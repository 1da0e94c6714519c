package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The customer's promos and coupons, as sent at sign-in and by the promo calls.
 */
public class VendorPromos implements Serializable {

    @SerializedName("promos")
    @Expose
    private List<Promos> promos;
    @SerializedName("coupons")
    @Expose
    private List<Promos> coupons;

    public List<Promos> getPromos() {
        return promos;
    }

    public void setPromos(List<Promos> promos) {
        this.promos = promos;
    }

    public List<Promos> getCoupons() {
        return coupons;
    }
}
