/*
 * Carries a cashback amount and its message. With neither @SerializedName nor @Expose, they bind
 * by field name, and only under a Gson instance that does not require @Expose.
 */
package com.mivalio.models.createBookingData;

public class CreateTaskData {

    private double cashback;
    private String cashback_message;

    public double getCashback() {
        return cashback;
    }

    public void setCashback(double cashback) {
        this.cashback = cashback;
    }

    public String getCashback_message() {
        return cashback_message;
    }

    public void setCashback_message(String cashback_message) {
        this.cashback_message = cashback_message;
    }
}
