package com.mivalio.models.applyPromo;

import com.mivalio.models.userdata.VendorPromos;

/**
 * The promos and coupons returned by the promo list and apply-promo calls.
 */
public class ApplyPromo {

    private VendorPromos data;

    public VendorPromos getData() {
        return data;
    }

    public void setData(VendorPromos data) {
        this.data = data;
    }
}
