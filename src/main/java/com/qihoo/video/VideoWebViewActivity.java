/*
 * Shows web pages and intercepts links whose trailing r parameter holds a six-character signature,
 * opening WebSearchDetailActivity for them instead of loading them. VideoWebViewClient is
 * installed in onCreate and checks each navigated URL through verify, match and equalsMd5.
 * startSearchDetailActivity runs only on a match. On resume, a page whose URL contains overrideUrl
 * is left by going back one step.
 */
package com.qihoo.video;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.qihoo.video.utils.Utils;

public class VideoWebViewActivity extends WebViewActivity {

    /**
     * A current URL containing this prefix makes onResume go back one page.
     */
    private final String overrideUrl = "http://j.www.so.com/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoWebViewClient client = new VideoWebViewClient();
        mWebView.setWebViewClient(client);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("meng", "onResume" + mWebView.getUrl() + "0:"
                + mWebView.getOriginalUrl());
        // Because && binds tighter than ||, the original-URL test runs only below API 11. An empty
        // current URL skips both tests.
        if (!TextUtils.isEmpty(mWebView.getUrl()) && (mWebView.getUrl().contains(overrideUrl)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                && mWebView.getOriginalUrl().contains(overrideUrl))) {
            mWebView.goBack();
        }
    }

    private class VideoWebViewClient extends MyWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("meng", "shouldOverrideUrlLoading,url= " + url);
            String param1 = "&r=";
            String param2 = "?r=";
            // Each form is tried at its last occurrence, '&r=' first. True from verify means the
            // detail screen was opened, so the WebView must not load the URL.
            int index1 = url.lastIndexOf(param1);
            int index2 = url.lastIndexOf(param2);
            if (index1 != -1) {
                if (verify(index1, param1, url)) {
                    return true;
                }
            }

            if (index2 != -1) {
                if (verify(index2, param2, url)) {
                    return true;
                }
            }

            // Unsigned links get the parent client's handling.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // below API 11 the signed URL check is also done here
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                Log.d("meng", "onPageStarted,url= " + url);
                String param1 = "&r=";
                String param2 = "?r=";
                int index1 = url.lastIndexOf(param1);
                int index2 = url.lastIndexOf(param2);

                if (index1 != -1) {
                    if (verify(index1, param1, url)) {
                        return;
                    }
                }

                if (index2 != -1) {
                    if (verify(index2, param2, url)) {
                        return;
                    }
                }
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                SslError error) {
            try {
                // OK proceeds past the certificate error, while Cancel or backing out of the
                // dialog cancels the load. Exceptions while building or showing the dialog are
                // only printed.
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoWebViewActivity.this);
                builder.setMessage(R.string.https_error_message);
                builder.setPositiveButton(com.qihoo.video.user.R.string.common_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.proceed();
                            }
                        });
                builder.setNegativeButton(com.qihoo.video.user.R.string.cancel,
                        new DialogInterface.OnClickListener() {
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

        private boolean verify(int index, String param, String url) {
            String r = url.substring(index + param.length());
            if (match(param, url, r)) {
                return true;
            }

            url = url.replace("/?", "?");
            if (match(param, url, r)) {
                return true;
            }

            return false;
        }

        private boolean match(String param, String url, String r) {
            // Strips every occurrence of param plus signature. The URL handed on is the one given
            // here, so after verify's second try it already has '/?' collapsed.
            String subUrl = url.replace(param + r, "");
            if (equalsMd5(subUrl, r)) {
                startSearchDetailActivity(url);
                return true;
            }

            return false;
        }

        private boolean equalsMd5(String subUrl, String r) {
            String md5 = Utils.MD5Encode("360_app_show" + subUrl);
            int length = md5.length();
            // Compares with the six digest characters that end one before the last. For a
            // 32-character hex digest that is substring(25, 31).
            return r.equals(md5.substring(length - 7, length - 1));
        }

        /**
         * Passes the URL under KEY_URL, which the detail screen reads when it is launched without
         * a data URI.
         */
        private void startSearchDetailActivity(String url) {
            Intent intent = new Intent(VideoWebViewActivity.this,
                    WebSearchDetailActivity.class);
            intent.putExtra(WebSearchDetailActivity.KEY_URL, url);

            startActivity(intent);
        }
    }

}
