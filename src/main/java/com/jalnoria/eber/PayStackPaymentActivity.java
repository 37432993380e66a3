/*
 * Loads the payment page into a JavaScript-enabled WebView, using the inline HTML extra when it is
 * non-empty and otherwise the remote URL extra. A WebViewClient passes the URL of each page start
 * to onPageUrl. onPageUrl is the only place that closes the screen on its own, and it decides the
 * outcome from the URL's text.
 */
package com.jalnoria.eber;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import utils.ApiConfig;

import com.cheelax.user.R;

/**
 * Shows the gateway's hosted page, either the html form in extra "payu_html" or the page at extra
 * "authorization_url". It finishes with RESULT_OK when the page reaches a URL containing
 * "payment_success", and with RESULT_CANCELED on "payment_fail" or when the user leaves.
 */
public class PayStackPaymentActivity extends BaseActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_stack_payment);
        setupToolbar();
        setTitleText(getResources().getString(R.string.text_payments));
        WebView webView = findViewById(R.id.wvPayment);
        webView.getSettings().setJavaScriptEnabled(true);
        // onPageStarted fires when a navigation begins, before the page content loads, so the
        // outcome is judged from the URL alone.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                onPageUrl(url);
            }
        });
        String html = getIntent().getStringExtra("payu_html");
        if (!TextUtils.isEmpty(html)) {
            // The base URL lets relative links and form targets in the HTML resolve against the
            // API host.
            webView.loadDataWithBaseURL(ApiConfig.BASE_URL, html, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(getIntent().getStringExtra("authorization_url"));
        }
    }

    /**
     * Matching is by substring anywhere in the URL, query included. Success is tested first, so a
     * URL containing both markers counts as success.
     */
    private void onPageUrl(String url) {
        if (url == null) {
            return;
        }
        if (url.contains("payment_success")) {
            setResult(RESULT_OK);
            finish();
        } else if (url.contains("payment_fail")) {
            // No setResult here, so the activity keeps its default result.
            finish();
        }
    }

    @Override
    public void onToolbarAction() {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onNetworkChanged(boolean isConnected) {
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    public void onTripDeclined() {

    }

    @Override
    public void onTripApproved() {

    }
}
