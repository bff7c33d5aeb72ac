package com.easy.customer;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Web page of a payment gateway: the "authorization_url" extra is opened, or the "payu_html" form
 * is shown. The caller gets RESULT_OK when the page reaches an address containing "success", and
 * RESULT_CANCELED when it reaches one containing "fail" or "cancel", or when the user goes back.
 */
public class PaystackPaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        setResult(RESULT_CANCELED);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (url == null) return;
                if (url.contains("success")) {
                    setResult(RESULT_OK);
                    finish();
                } else if (url.contains("fail") || url.contains("cancel")) {
                    finish();
                }
            }
        });
        String authorizationUrl = getIntent().getStringExtra("authorization_url");
        if (authorizationUrl != null) {
            webView.loadUrl(authorizationUrl);
        } else {
            webView.loadDataWithBaseURL(null, getIntent().getStringExtra("payu_html"), "text/html", "UTF-8", null);
        }
    }
}
