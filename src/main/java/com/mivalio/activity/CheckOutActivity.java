package com.mivalio.activity;

import com.mivalio.structure.BaseActivity;

/**
 * Checkout of the chosen products: pickup and delivery details, schedule (its RecurringDialog uses
 * this screen's fragment manager) and SEND_PAYMENT_FOR_TASK, then the agent choice or payment.
 * Its task map travels under {@code CheckOutActivity.class.getName()} (a HashMap of request
 * parameters) to the select-agent and payment screens.
 */
public class CheckOutActivity extends BaseActivity {
}
