package com.mivalio.activity;

import com.mivalio.structure.BaseActivity;

/**
 * Shows a web page under a header: the terms and conditions, the Paga wallet login or the server's
 * add-card page. Extras: {@code url_webview} (String), {@code header_webview} (String) and
 * {@code isTNC} (boolean, terms page). For the payment pages (request 517) it returns RESULT_OK with
 * the booleans {@code success_message} or {@code failure_message} and {@code hitFetchMerchantCard}
 * (the saved cards must be fetched again).
 */
public class WebViewActivity extends BaseActivity {
}
