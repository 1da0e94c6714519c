package com.mivalio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.structure.BaseActivity;

/**
 * Shows a web page under a header: the terms and conditions, the Paga wallet login or the server's
 * add-card page. Extras: {@code url_webview} (String), {@code header_webview} (String) and
 * {@code isTNC} (boolean, terms page). For the payment pages (request 517) it returns RESULT_OK with
 * the booleans {@code success_message} or {@code failure_message} and {@code hitFetchMerchantCard}
 * (the saved cards must be fetched again).
 */
public class WebViewActivity extends BaseActivity {
    private boolean isTNC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mActivity = this;
        isTNC = getIntent().getBooleanExtra("isTNC", false);
        ((TextView) findViewById(R.id.tvHeading)).setText(getIntent().getStringExtra("header_webview"));
        findViewById(R.id.llBack).setOnClickListener(view -> onBackPressed());
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pageReached(url);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url_webview"));
    }

    /**
     * A payment page ends at an address whose path ends in "/success" or "/failure": the screen
     * then closes with the matching flag, and on success asks for the cards to be fetched again
     * (a card was added or the wallet linked).
     */
    private void pageReached(String url) {
        String path = Uri.parse(url).getPath();
        if (isTNC || path == null) {
            return;
        }
        boolean success = path.endsWith("/success");
        if (success || path.endsWith("/failure")) {
            setResult(RESULT_OK, new Intent().putExtra("success_message", success)
                    .putExtra("failure_message", !success).putExtra("hitFetchMerchantCard", success));
            finish();
        }
    }
}
