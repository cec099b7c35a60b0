/*
 * Drives the pay WebView for AlipayH5Activity: it decides which links the WebView loads itself,
 * and closes the loading indicator when a page is done.
 */
package com.torvovio.mixin.callback;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvovio.core.activity.AlipayH5Activity;

/**
 * http and https pages stay in the WebView; any other scheme (alipays:, weixin:) opens its app.
 */
public class PayWebViewClient extends WebViewClient {
    private final AlipayH5Activity activity;

    public PayWebViewClient(AlipayH5Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // Returning false lets the WebView load the page itself.
            return false;
        }
        activity.jumpToAlipay(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // This runs after every finished page, not only the first.
        activity.closeLoading();
    }
}
