package com.mivalio.models.superCategories;

import java.util.ArrayList;
import java.util.List;

/**
 * The super categories (services) open to the signed-in customer.
 */
public class SuperCategoriesData {

    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    public void setData(ArrayList<Datum> data) {
        this.data = data;
    }
}
