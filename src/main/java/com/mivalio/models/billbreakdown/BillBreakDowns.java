package com.mivalio.models.billbreakdown;

/**
 * The bill breakdown the payment screens show, as returned by the bill breakdown call.
 */
public class BillBreakDowns {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
