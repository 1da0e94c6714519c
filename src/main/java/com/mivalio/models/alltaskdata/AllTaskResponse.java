package com.mivalio.models.alltaskdata;

import java.util.ArrayList;

/**
 * A page of the order history: one list of tasks per order.
 */
public class AllTaskResponse {

    private ArrayList<ArrayList<Data>> data;

    public ArrayList<ArrayList<Data>> getData() {
        return data;
    }

    public void setData(ArrayList<ArrayList<Data>> data) {
        this.data = data;
    }
}
