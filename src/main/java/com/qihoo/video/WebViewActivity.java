/*
 * Runs an in-app browser. It reads a target address from the launching intent and shows that page
 * in a WebView with an editable address bar, back/forward buttons and a refresh/clear button. File
 * downloads and a bridge that page scripts can call are both passed to the app's download manager.
 * In onCreate, findViews must run before initWebView, because it fills url and the view fields
 * that initWebView and the client callbacks use. Page callbacks in MyWebViewClient update the
 * shared isError/failUrl flags, which decide whether the error layout appears when a page
 * finishes, while the cancel button's visibility marks whether the address bar is in edit mode.
 */
package com.qihoo.video;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.download.impl.update.AppDefaultDownloadManager;
import com.qihoo.download.impl.update.AppDownloadInfo;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.model.ActionMarkerInfoMap;
import com.qihoo.video.privateutils.ActivatingAgent;
import com.qihoo.video.utils.IntentParser;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.utils.PackageUtils;
import com.qihoo.video.widget.QihooWebView;
import com.qihoo.video.widget.SafeWebChromeClient;

import java.io.File;

public class WebViewActivity extends FrameActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, View.OnTouchListener, TextWatcher {

    protected QihooWebView mWebView;
    private ImageButton mFinishBtn;
    private EditText mEditText;
    private Button mCancelBtn;
    private ImageView mBackImage, mForwardImage;
    private ImageView mEditImage;
    private ProgressBar mProgressBar;
    private View mPaddingView;
    private View mMaskView;

    /**
     * Overlay that onPageFinished shows when the last load recorded an error or no network is
     * available, and hides otherwise.
     */
    private View mLoadErrorView;

    protected String url;
    protected Intent mIntent;

    /**
     * Written together with isError by onReceivedError. onPageStarted clears isError only for an
     * address other than this one, so a reload of the failing page keeps the error state through
     * to onPageFinished.
     */
    private String failUrl;
    private boolean isError = false;
    public static final String URL = "url";

    /**
     * Replaced in initWebView by the "position" extra, which is null when that extra is absent. It
     * is then recorded in the marker info of every download this screen starts.
     */
    public String fromPosition = "";//view来源

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated first, since findViews looks up views and initWebView
        // configures the WebView found there.
        setContentView(R.layout.webview_layout);
        findViews();
        initWebView();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        // Pausing the WebView alongside the activity stops its page activity while the screen is
        // in the background.
        mWebView.onPause();
        super.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        ActivatingAgent.onResume(this);
        mWebView.onResume();
        super.onResume();
    }

    /**
     * 设置webview
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initWebView() {
        mWebView.setHorizontalScrollBarEnabled(true);
        mWebView.setHorizontalScrollbarOverlay(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        Log.i("WebViewActivity", "getCacheMode:" + mWebView.getSettings().getCacheMode());
        // Database
        mWebView.getSettings().setDatabaseEnabled(false);
        // Progress below 100 shows the bar at that value, and 100 hides it, so the bar is visible
        // only while a page is still loading.
        mWebView.setWebChromeClient(new SafeWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress < 100) {
                    mProgressBar.setProgress(newProgress);
                    mProgressBar.setVisibility(View.VISIBLE);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setOnTouchListener(this);

        // Every download the page triggers goes to downloadApk, whatever its mime type or size.
        // Only the address is used, and the other arguments are just logged.
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, final String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                Log.d("zj", "VideoWebSiteAcitvity url: " + url + ", userAgent: "
                        + userAgent + ", contentDisposition: "
                        + contentDisposition + ", mimetype: " + mimetype
                        + ", contentLength: " + contentLength);
                downloadApk(url);
            }
        });
        // Page scripts can reach the bridge as the global object JSBridge, but only through its
        // methods annotated @JavascriptInterface.
        mWebView.addJavascriptInterface(new JSBridge(), "JSBridge");

        Intent intent = getIntent();
        if (intent != null) {
            fromPosition = intent.getStringExtra("position");
        }

        // Starts the first load with the address findViews resolved, which happens after all
        // clients and listeners are attached so its callbacks reach them.
        loadUrl(url);

    }

    /**
     * The load is started first and JavaScript is enabled right after. Any exception from the
     * settings call is printed and ignored, so the load itself still goes ahead.
     */
    private void loadUrl(String url) {
        mWebView.loadUrl(url);
        try {
            mWebView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class JSBridge {

        @JavascriptInterface
        public void openOrDownloadApk(String packageName, String url) {
            Log.d("JSBridge", "packageName: " + packageName + "; url: " + url);
            if (!PackageUtils.appIsInstall(WebViewActivity.this, packageName)) {
                downloadApk(url);
            } else {
                    PackageInfo packageInfo;
                    try {
                        // getPackageInfo throws for an unknown package, and startActivity throws
                        // for a null launch intent (a package with no launcher entry). Both cases
                        // end in the catch below, so the page gets no error back.
                        packageInfo = QihuVideoApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
                        if (packageInfo == null) {
                        } else {
                            PackageManager pm = WebViewActivity.this.getPackageManager();
                            Intent resolveIntent = pm.getLaunchIntentForPackage(packageName);
                            WebViewActivity.this.startActivity(resolveIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }

    }

    /**
     * Starts one download per address: while the manager reports that url as already downloading,
     * it only shows a toast. The local path is the manager's default directory plus the file name
     * it derives from url.
     */
    private void downloadApk(final String url) {
        AppDefaultDownloadManager pdownDM = AppDefaultDownloadManager
                .getInstance();
        if (!pdownDM.isDownloading(url)) {
            String name = pdownDM.getFileName(url);
            AppDownloadInfo info = new AppDownloadInfo(name, url,
                    AppDefaultDownloadManager.getDefaultLocalDir() + name);

            // Makes sure the marker map exists before the address, source position and type
            // "HTML5" are added, so the manager receives all three.
            if(info.mActionMarkerInfoMap == null){
                info.mActionMarkerInfoMap = new ActionMarkerInfoMap();
            }
            info.mActionMarkerInfoMap.addUrl(url);
            info.mActionMarkerInfoMap.addPosition(fromPosition);
            info.mActionMarkerInfoMap.addType("HTML5");

            pdownDM.downloadApp(WebViewActivity.this, info);
            File saveFilePath = new File(info.mLocalPath);
            // Checked right after the hand-off, so a toast appears whenever the target file does
            // not yet exist at that point.
            if (saveFilePath == null || (saveFilePath != null && !saveFilePath.exists())) {
                Toast.makeText(WebViewActivity.this, R.string.save_floder_not_exists, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(WebViewActivity.this, R.string.toast_downloading_exists, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取控件
     */
    private void findViews() {
        Log.e("webview", "findViews()");
        // A query parameter on the intent data takes precedence, and the "url" extra is used only
        // when there is no data Uri at all. A parse failure leaves url null.
        mIntent = getIntent();
        Uri uri = mIntent.getData();
        if (uri != null) {
            try {
                url = uri.getQueryParameter(URL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            url = IntentParser.getStringExtra(URL, mIntent);
        }
        if (url != null && !url.contains("://")) {
            url = "http://" + url;
        }
        mWebView = (QihooWebView) findViewById(R.id.web_view);
        mFinishBtn = (ImageButton) this.findViewById(R.id.back_home);
        mEditText = (EditText) this.findViewById(R.id.input_text);
        mCancelBtn = (Button) this.findViewById(R.id.cancel_btn);
        mBackImage = (ImageView) this.findViewById(R.id.back_pre_page);
        mForwardImage = (ImageView) this.findViewById(R.id.forward_next_page);
        mEditImage = (ImageView) findViewById(R.id.delete_or_refresh);
        mProgressBar = (ProgressBar) findViewById(R.id.web_load_progress);
        mPaddingView = findViewById(R.id.title_padding);
        mMaskView = findViewById(R.id.mask_view);

        mLoadErrorView = findViewById(R.id.load_error_layout);

        // Both history buttons start disabled until setWebViewButtonStatus finds back or forward
        // history after a navigation.
        mForwardImage.setEnabled(false);
        mBackImage.setEnabled(false);

        mFinishBtn.setOnClickListener(this);
        mEditImage.setOnClickListener(this);
        mEditText.setOnTouchListener(this);
        mEditText.addTextChangedListener(this);
        mCancelBtn.setOnClickListener(this);
        mBackImage.setOnClickListener(this);
        mForwardImage.setOnClickListener(this);
        mMaskView.setOnClickListener(this);
        mEditText.setOnEditorActionListener(this);
    }

    /**
     * WebViewClient
     */
    protected class MyWebViewClient extends QihooWebView.QihooWebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A different address starts with a clean error state. Reloading failUrl keeps isError
            // set so the error layout stays shown.
            if (!url.equals(failUrl)) {
                isError = false;
            }
            // The address bar follows every page start, replacing any text the user had typed in
            // edit mode.
            mEditText.setText(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("webview", "loading url = " + url);

            // A new navigation clears the error flag and refreshes the history buttons. Whether to
            // take over the load is left to the base client.
            isError = false;
            setWebViewButtonStatus();
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The error layout appears when an error was recorded during this load or when the
            // device has no usable network, even if the page itself loaded.
            if (!isError && NetWorkState.isNetworkAvailable(getApplicationContext())) {
                mLoadErrorView.setVisibility(View.GONE);
            } else {
                mLoadErrorView.setVisibility(View.VISIBLE);
            }
            Log.d("meng", "mWebView" + mWebView);
            if(mWebView != null){
                try{
                    // When the last hit-test type is 0, history is cleared before the buttons are
                    // refreshed, so the back and forward states reflect the cleared list.
                    if(mWebView.getHitTestResult() != null && mWebView.getHitTestResult().getType() == 0){
                        mWebView.clearHistory();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                setWebViewButtonStatus();
            }
            Log.i("WebViewActivity", "==onPageFinished|last");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            Log.i("WebViewActivity", "==onReceivedError|start");
            // The flag and failing address are set before the base handler runs, so the next
            // onPageFinished sees the error.
            isError = true;
            failUrl = failingUrl;
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.i("WebViewActivity", "==onReceivedError|last");
        }

        // SSL证书错误时询问用户是否继续
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Each way of leaving the dialog resolves the handler: OK proceeds, and Cancel or
            // dismissing the dialog cancels. This keeps the request from waiting forever.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                builder.setMessage(R.string.receive_ssl_error);
                builder.setPositiveButton(com.qihoo.video.user.R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton(com.qihoo.video.user.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        handler.cancel();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 设置webview按钮状态
     */
    private void setWebViewButtonStatus() {
        // Button enablement mirrors the WebView's own history and is called after each navigation
        // and each page finish.
        if (mWebView.canGoBack()) {
            mBackImage.setEnabled(true);
        } else {
            mBackImage.setEnabled(false);
        }
        if (mWebView.canGoForward()) {
            mForwardImage.setEnabled(true);
        } else {
            mForwardImage.setEnabled(false);
        }
    }

    /**
     * 设置编辑状态
     *
     * @param showCancelBtn
     *            true 显示取消按钮, false显示完成按钮
     */
    private void setEditStatus(boolean showCancelBtn) {
        // Edit mode shows the cancel button, padding, mask and a clear icon. Display mode shows
        // the finish button and a refresh icon.
        mFinishBtn.setVisibility(showCancelBtn ? View.GONE : View.VISIBLE);
        mCancelBtn.setVisibility(showCancelBtn ? View.VISIBLE : View.GONE);
        mEditImage.setImageResource(showCancelBtn ? R.drawable.icon_delete_url
                : R.drawable.icon_refresh);
        mPaddingView.setVisibility(showCancelBtn ? View.VISIBLE : View.GONE);
        mMaskView.setVisibility(showCancelBtn ? View.VISIBLE : View.GONE);

        // In display mode the icon is always visible. In edit mode it is hidden only when the text
        // is empty, and otherwise keeps whatever visibility afterTextChanged last set.
        if (!showCancelBtn) {
            mEditImage.setVisibility(View.VISIBLE);
        } else if (mEditText.getText().length() == 0) {
            mEditImage.setVisibility(View.GONE);
        }
    }

    /**
     * 取消编辑
     */
    private void cancelEdit() {
        // Leaving edit mode discards typed text by restoring the WebView's current address, which
        // can be null before any page has loaded.
        setEditStatus(false);
        // 当不进行任何操作的时候，直接复原显示内容
        mEditText.setText(mWebView.getUrl());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first leaves edit mode, then steps back in page history. Only when neither
            // applies does the key reach the default handling and close the activity.
            if (mCancelBtn.getVisibility() == View.VISIBLE) {
                cancelEdit();
                return true;
            }
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInputFromWindow() {
        View view = getWindow().peekDecorView();// 此方法返回的是含有 view的最上层，不是焦点所在view
        // The decor view has no window token until it is attached, so the keyboard is hidden only
        // once the window exists.
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        loadUrl("http://m.so.com");
        loadUrl("http://m.so.com");
        // Children are removed before destroy, and both happen before super.onDestroy while the
        // WebView is still attached to this activity.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_home) {
            finish();
        } else if (id == R.id.cancel_btn) {
            cancelEdit();

            hideSoftInputFromWindow();// 隐藏软键盘

        } else if (id == R.id.back_pre_page) {
            mWebView.goBack();
        } else if (id == R.id.forward_next_page) {
            mWebView.goForward();
        } else if (id == R.id.delete_or_refresh) {
            // In edit mode the button clears the address text, and afterTextChanged then hides it.
            // Otherwise it reloads the current page after resetting both error fields, so the
            // reload is judged fresh.
            if (mCancelBtn.getVisibility() == View.VISIBLE) {// 删除url内容
                mEditText.setText("");
            } else {// 刷新
                failUrl = null;
                isError = false;
                loadUrl(mWebView.getUrl());
            }
        } else if (id == R.id.mask_view) {
            cancelEdit();
            hideSoftInputFromWindow();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (!TextUtils.isEmpty(mEditText.getText())) {
            String url = mEditText.getText().toString();
            if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                url = "http://" + url;
            }
            loadUrl(url);
            setEditStatus(false);
            // 隐藏键盘
            hideSoftInputFromWindow();
        } else {
            cancelEdit();
            hideSoftInputFromWindow();
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the address field enters edit mode. Down and up touches on the WebView give it
        // focus so the page can receive keyboard input. Returning false lets both views handle the
        // touch as usual.
        if (v.getId() == R.id.input_text) {
            setEditStatus(true);
        } else if (v.getId() == R.id.web_view) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if(!v.hasFocus()){
                        v.requestFocus();
                    }

                    break;
            }
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only in edit mode does the clear icon track the text: hidden when the field is empty,
        // shown as soon as it has content.
        if (mCancelBtn.getVisibility() == View.VISIBLE) {
            if (s.length() == 0) {
                mEditImage.setVisibility(View.GONE);
            } else {
                mEditImage.setVisibility(View.VISIBLE);
            }
        }
    }

}
