/*
 * Shows a statement text read from an app asset: either the privacy statement or the general
 * statement, and a clone-specific file when AppInfo reports clone info. The privacy flag comes
 * from the data URI's query when a URI is present, and otherwise from an intent extra. After the
 * text is set with web-URL auto-linking, each URLSpan is swapped for a MyURLSpan. Tapping a link
 * then opens VideoWebSiteActivity with the URL in the "loadUrl" extra instead of the default
 * handler.
 */
package com.qihoo.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.IntentParser;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

@SuppressLint("NewApi")
public class DeclareActivity extends CustomActivity {

    private final String ENCODING = "UTF-8";
    public static final String PRIVACY_DECLARE = "privacy_declare";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.qihoo.video.user.R.layout.activity_declare);

        TextView declareTextView = (TextView) findViewById(com.qihoo.video.user.R.id.declareTextView);
        declareTextView.setAutoLinkMask(Linkify.WEB_URLS);
        String title = null;
        String declareText = "";
        boolean isPrivacy = false;
        Uri uri = getIntent().getData();
        if (uri != null) {
            // getBooleanQueryParameter throws for non-hierarchical URIs, and any failure here is
            // treated as not privacy.
            try {
                isPrivacy = uri.getBooleanQueryParameter(PRIVACY_DECLARE, false);
            } catch (Exception e) {
                isPrivacy = false;
            }
        } else {
            isPrivacy = IntentParser.getBooleanExtra(PRIVACY_DECLARE, false, getIntent());
        }
        if (isPrivacy) {
            title = getString(com.qihoo.video.user.R.string.privacy_declare);
            String fileName = "privacy_declare.txt";
            // Non-empty clone info switches to the _clone variant of the same asset name.
            if (!TextUtils.isEmpty(AppInfo.getAppCloneInfo())) {
                fileName = "privacy_declare_clone.txt";
            }
            declareText = readFileData(fileName);
        } else {
            title = getString(com.qihoo.video.user.R.string.about_statement);
            String fileName = "declare.txt";
            if (!TextUtils.isEmpty(AppInfo.getAppCloneInfo())) {
                fileName = "declare_clone.txt";
            }
            declareText = readFileData(fileName);
        }
        setTitle(title);
        if (declareText != null) {
            declareTextView.setText(declareText);
        }

        // make links work
        declareTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // With the auto-link mask set, setText leaves a Spannable with a URLSpan on each web
        // address. Those spans are copied by position into a builder that has been cleared of all
        // spans, and the builder is then set back on the view.
        CharSequence text = declareTextView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) declareTextView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();// should clear old spans
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            declareTextView.setText(style);
        }
    }

    /**
     * Sizes the buffer from available(), reads once and decodes the bytes as UTF-8. Any exception
     * is printed and the empty string is returned, so the view shows no text.
     */
    private String readFileData(final String fileName) {
        String result = "";
        try {
            InputStream in = getResources().getAssets().open(fileName);
            int lenght = in.available();
            byte[] buffer = new byte[lenght];
            in.read(buffer);
            result = EncodingUtils.getString(buffer, ENCODING);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Keeps the URL of one link and, when tapped, opens it in the app's own web activity.
     */
    private class MyURLSpan extends ClickableSpan {
        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            if (mUrl != null) {
                Intent intent = new Intent(DeclareActivity.this, VideoWebSiteActivity.class);
                intent.putExtra("loadUrl", mUrl);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }
}
