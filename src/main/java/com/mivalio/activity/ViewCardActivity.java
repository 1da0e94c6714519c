package com.mivalio.activity;

import com.mivalio.structure.BaseActivity;

/**
 * Shows a saved payment card and lets the customer delete it (DELETE_MERCHANT_CARDS). Opened by the
 * payment methods list (request 523) with the card under {@code card_data}
 * (paymentMethodData.Datum); returns RESULT_OK when the cards changed, so they are fetched again.
 */
public class ViewCardActivity extends BaseActivity {
}
