package com.mivalio.models.getServiceProviders;

import java.util.ArrayList;
import java.util.List;

/**
 * The service providers (with their agents) near an order's pickup.
 */
public class GetServiceProviders {

    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    public void setData(ArrayList<Datum> data) {
        this.data = data;
    }
}
