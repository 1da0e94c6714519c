package com.mivalio.activity;

import com.mivalio.structure.BaseActivity;

/**
 * Chooses an address among the customer's saved locations (GET_FAV_LOCATIONS) or a new one.
 * Opened for request 513 with UserData under {@code UserData.class.getName()} by the payment screen
 * (taxi drop-off) and the change-address screen; returns RESULT_OK with {@code address} (String),
 * {@code latitude} and {@code longitude} (double).
 */
public class FavLocationActivity extends BaseActivity {
}
