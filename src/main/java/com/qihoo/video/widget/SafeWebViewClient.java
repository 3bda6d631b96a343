/*
 * When a page finishes loading, calls the SafeWebView's own injection so the script stubs are
 * defined again in the new page, then runs the base handling.
 */
package com.qihoo.video.widget;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Injects the SafeWebView's script interfaces once a page has loaded.
 */
public class SafeWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        // Any other WebView is passed straight to the base handling.
        if (view instanceof SafeWebView) {
            ((SafeWebView) view).injectJavascriptInterfaces(view);
        }
        super.onPageFinished(view, url);
    }
}
