/*
 * A web view that turns on JavaScript, extends the user agent, and sends navigation through a
 * client that treats URL schemes differently. URLs with the custom qhvideo scheme are launched as
 * activities, with startfrom=inside appended to their query. File URLs and URLs with no scheme are
 * not loaded. Every other URL loads normally. Direct loadUrl calls and in-page navigation follow
 * these same rules, and SSL errors ask the user whether to continue.
 */
package com.qihoo.video.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.qihoo.video.user.R;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.StartActivityUriUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class QihooWebView extends SafeWebView {


    public QihooWebView(Context context) {
        super(context);
        init();
        // Every constructor runs the same two steps in the same order after the superclass
        // constructor.
        removeJavascrptInterface();
    }

    public QihooWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        removeJavascrptInterface();
    }

    public QihooWebView(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        init();
        removeJavascrptInterface();
    }

    private void init() {
        try {
            // A failure to enable JavaScript is only printed, so setup still goes on to the user
            // agent and client.
            this.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Appends a space, a fixed token and the app version code to whatever user agent the
        // settings already report.
        this.getSettings().setUserAgentString(this.getSettings().getUserAgentString() + " " + "360video" + AppInfo.getAppVersionCode());
        setWebViewClient(new QihooWebViewClient());
    }
    
    /**
     * 摘要：解决webview 3.0到4.1之间jsi入侵漏洞
     * void
     */
    private void removeJavascrptInterface() {
        // Runs only on API levels 11 through 16. The method is looked up by reflection, and any
        // failure is printed rather than rethrown.
        if (Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT < 17) {
            try {
                Class<?> classType = WebView.class;
                Method removeMethod = classType.getMethod("removeJavascriptInterface", String.class);
                removeMethod.invoke(this, "searchBoxJavaBridge_");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loadUrl(String url) {
        if(url==null) return;
        url = url.replaceAll(" ", "");
        Uri uri = Uri.parse(url);
        String schema = uri.getScheme();
        if (schema != null && schema.equalsIgnoreCase("qhvideo")) {
            uri = uri.buildUpon().appendQueryParameter("startfrom", "inside").build();
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            StartActivityUriUtils.startActivityFormUri(getContext(), i, uri);
        } else if (schema != null && !schema.trim().equalsIgnoreCase("file")) {
            super.loadUrl(url);
        }
    }

    public static class QihooWebViewClient extends SafeWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the web view the host handled the URL, so a null URL is never
            // loaded.
            if(url==null) return true;
            Uri uri = Uri.parse(url);
            String schema = uri.getScheme();
            // Logs the scheme at error level on every navigation.
            Log.e("webview", "url shcema = " + schema);
            if (schema != null && schema.equalsIgnoreCase("qhvideo")) {
                uri = uri.buildUpon().appendQueryParameter("startfrom", "inside").build();
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                StartActivityUriUtils.startActivityFormUri(view.getContext(), i, uri);
                return true;
            } else if (schema != null && !schema.equalsIgnoreCase("file")) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                return true;
            }
        }
        
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The SSL handler stays pending until the user picks an option. OK proceeds, while the
            // cancel button or dismissing the dialog cancels the load. Any exception while
            // building or showing the dialog is only printed.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setMessage(R.string.ssl_error_tip);
                builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        handler.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
