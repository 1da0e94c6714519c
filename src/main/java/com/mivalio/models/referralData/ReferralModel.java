package com.mivalio.models.referralData;

/**
 * Result of applying a referral code at sign-up.
 */
public class ReferralModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
