package com.mivalio.activity;

import com.mivalio.structure.BaseActivity;

/**
 * Home screen of the taxi build: the map with pickup and drop-off and the carousel of vehicle
 * categories. Opened after login with the same extras as the catalogue home.
 */
public class TaxiHomeActivity extends BaseActivity {

    /**
     * Called by the category carousel when the category at position was tapped; byUser is true
     * for a tap.
     */
    public void onCategorySelected(int position, boolean byUser) {
    }
}
