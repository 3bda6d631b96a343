/*
 * A chrome client that routes a page's script traffic to SafeWebView. On each progress change and
 * on each received title, it has the view inject its JavaScript interfaces. Each JavaScript prompt
 * goes to handleJsInterface instead of showing a dialog. Exceptions from these calls are printed
 * and swallowed, so page loading goes on.
 */
package com.qihoo.video.widget;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class SafeWebChromeClient extends WebChromeClient {

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        try {
            if (view instanceof SafeWebView){
                SafeWebView wv = (SafeWebView) view;

                wv.injectJavascriptInterfaces(view);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }

        // The base handler still runs when injection throws, because the exception is caught
        // above.
        super.onProgressChanged(view, newProgress);
    }

    
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        // Hier Kommen alle JavaScript aufrufe ankommen / unbedingt auf sicherheit prüfen!
        try {
        	if (!( view instanceof SafeWebView))
        		return true;
        	
        	SafeWebView wv = (SafeWebView) view; 
        	wv.handleJsInterface(view, url, message, defaultValue, result);
        } catch (Exception e) {
        	e.printStackTrace();
        }

        // Returning true marks the prompt as handled, so WebView shows no dialog of its own.
        return true; // don't show any prompt
    }

    public void onReceivedTitle(WebView view, String title) {
        try {
        	if (view instanceof SafeWebView){
                SafeWebView wv = (SafeWebView) view;
                
                wv.injectJavascriptInterfaces(view);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
}
