/*
 * Wraps one day's wallet transactions in a list, which stays null until setData or a parser fills
 * it.
 */
package com.mivalio.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The wallet transactions of a day.
 */
public class WalletHistoryData {

    private List<WalletHistory> data;

    public List<WalletHistory> getData() {
        return data;
    }

    public void setData(ArrayList<WalletHistory> data) {
        this.data = data;
    }
}
