/*
 * Gson fills the id and display symbol from the "currency_id" and "symbol" keys, and the class
 * offers only getters.
 */
package com.mivalio.models.SendPaymentTask;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The currency an order is priced in.
 */
public class Currency {

    @SerializedName("currency_id")
    @Expose
    private int currencyId;
    @SerializedName("symbol")
    @Expose
    private String symbol;

    public int getCurrencyId() {
        return currencyId;
    }

    public String getSymbol() {
        return symbol;
    }
}
