package com.mivalio.activity;

import com.mivalio.structure.BaseActivity;

/**
 * Home screen of the catalogue build: browses the super categories and their products level by
 * level and keeps the cart. Opened after login with UserData under
 * {@code UserData.class.getName()} (from a notification also {@code job_id} and
 * {@code is_only_tracking}, and from an order {@code fromOrder} with {@code success_message}).
 */
public class NLevelWorkFlowActivity extends BaseActivity {

    /**
     * Called by the product list after a quantity changed in the cart; showCart tells whether
     * the cart total is to be shown (false for the single-choice map layout).
     */
    public void setTotalQuantity(boolean showCart) {
    }
}
