/*
 * Shows a web page or stream inside a WebView and, when a website id is given, hands playback to
 * the native player after a delay. onCreate reads the target from the launch Uri (title, url,
 * website) or from an extra, then routes loading through loadurl. loadurl opens "qhvideo" links as
 * activities and loads other non-file schemes while showing a progress dialog that the chrome
 * client hides at 100% progress. CustomWebChromeClient moves HTML5 fullscreen video into a black
 * overlay on the decor view and restores orientation and visibility when it ends. Player hand-off
 * goes through playInPlayerIfNeeded or, for stream results from XstmAsyncRequest, playWithQvod;
 * both clear the WebView and finish.
 */
package com.qihoo.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.qihoo.download.impl.update.AppDefaultDownloadManager;
import com.qihoo.download.impl.update.AppDownloadInfo;
import com.qihoo.video.httpservices.StreamUrlRequest;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.player.PlayerStarter;
import com.qihoo.video.utils.AppSettings;
import com.qihoo.video.utils.IntentParser;
import com.qihoo.video.utils.MainThreadHandlerUtil;
import com.qihoo.video.utils.MessagePool;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.utils.StartActivityUriUtils;
import com.qihoo.video.utils.SupportCheckUtils;
import com.qihoo.video.utils.URLEncodeing;
import com.qihoo.video.utils.UnsupportPhoneTypeUtils;
import com.qihoo.xstmcrack.XstmInfo;
import com.qihoo.xstmcrack.httpservices.XstmAsyncRequest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("SetJavaScriptEnabled")
public class VideoWebSiteActivity extends CustomActivity implements XstmAsyncRequest.OnXstmRecivedDataListener {

    /**
     * Extra key holding the page address when the activity is started without a data Uri.
     */
    public static final String URL = "loadUrl";
    /**
     * Boolean extra key; when true, back navigation finishes with the close animation.
     */
    public static final String Animation = "Animation";
    
    /**
     * Shared match-parent params used both for the custom video view inside its holder and for the
     * holder on the decor view.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    
    private static final int MSG_FLAG_SHOW = 0x00;
    private static final int MSG_FLAG_HIDE = 0x01;

    /**
     * Runs on the main looper, so progress dialog changes from any caller happen on the UI thread;
     * onDestroy removes pending messages so none reach a destroyed dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FLAG_SHOW:
                    // Skips showing while the activity is finishing, since showing a dialog on a
                    // finishing window can fail; also avoids re-showing a visible dialog.
                    if (!progressDialog.isShowing() && !VideoWebSiteActivity.this.isFinishing()) {
                        progressDialog.show();
                    }
                    break;
                case MSG_FLAG_HIDE:
                    progressDialog.hide();
                    break;
            }
            super.handleMessage(msg);
        }

    };
    
    private final String URL_PARAMER = "?url=";
    private final String URL_PREFIX = "http://xstm.video.example/movie/";
    
    private WebView mWebView;
    private boolean mAnimation = false;
    private ProgressDialog progressDialog = null;
    private String url = null;
    private String title = null;
    private String mWebSite = null;
    private StreamUrlRequest mVideoStreamRequest = null;
    
    private View mCustomView;
    private FullscreenHolder mFullscreenContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private int mOriginalOrientation;
    private CustomWebChromeClient mCustomClient;
    private VideoView mVideoView;
    
    /**
     * Looks the method up by reflection, so on API levels without it getMethod throws
     * NoSuchMethodException, which is caught and printed like the other failures, leaving the
     * WebView unchanged.
     */
    private static void removeJavascrptInterface(final WebView webview,final String interfaceName) {
        try {
            final Class<WebView> classType = WebView.class;
            final Method removeMethod = classType.getMethod("removeJavascriptInterface", String.class);
            removeMethod.invoke(webview, interfaceName);
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
        } catch (final NoSuchMethodException e) {
            e.printStackTrace();
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        } catch (final InvocationTargetException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Waits 3000 ms, then starts the native player only if a website id is set, no stream request
     * is pending and the network is up; otherwise it does nothing. mWebSite is cleared in every
     * case, so repeated calls start the player at most once.
     */
    private synchronized void playInPlayerIfNeeded(){
        handler.postDelayed(new Runnable(){

            public void run() {
                if(mWebSite != null && mVideoStreamRequest == null && NetWorkState.isNetworkAvailable(VideoWebSiteActivity.this)){
                    String xstmUrl = new StringBuilder(URL_PREFIX).append(mWebSite).append(URL_PARAMER).append(URLEncodeing.uRLEncode(url)).toString();
                    PlayerInfo playerInfo = new PlayerInfo();
                    playerInfo.setIsShow3GAlart(true);
                    playerInfo.setXstmUrl(xstmUrl);
                    playerInfo.setVideoTitle(title);
                    playerInfo.setCatlog((byte)0);
                    PlayerStarter.getInstance(VideoWebSiteActivity.this).startPlayer(playerInfo);
                    // Blanks the page and stops loading before finishing, so page media stops
                    // while the player starts.
                    if(mWebView != null){
                        mWebView.loadUrl("about:blank");
                        mWebView.stopLoading();
                    }
                    finish();
                }
                mWebSite = null;
            }}, 3000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        
        // A data Uri takes priority; only without it is the URL extra read.
        Uri uri = getIntent().getData();
        Log.w("jy", "VideoWebSiteActivity.onCreate, Uri: " + uri);
        if (uri != null) {
            try {
                title = uri.getQueryParameter("title");
                url = uri.getQueryParameter("url");
                mWebSite = uri.getQueryParameter("website");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (url != null) {
                // Unescapes HTML entities carried in the query value, so "a&amp;b" becomes "a&b".
                url = Html.fromHtml(url).toString();
            }
        } else {
            // On this path mWebSite stays null, so playInPlayerIfNeeded never starts the player
            // and the page stays in the WebView.
            url = IntentParser.getStringExtra(URL, getIntent());
            Log.w("jy", "VideoWebSiteActivity.onCreate, url: " + url);
            title = getResources().getString(com.qihoo.video.user.R.string.app_name);

        }
        MessagePool.getInstance().get("com.qihoo.video.manager.PushMessageManager.KEY_DATA");

        // Must run before any loadurl call, because the handler's show message dereferences
        // progressDialog.
        getProgressDialog();
        mAnimation = IntentParser.getBooleanExtra(Animation, false, getIntent());

        mWebView = new WebView(this);
        keepSafe(mWebView);
        setContentView(mWebView);

        // On unsupported phones only the dialog is shown: no page is loaded and no clients are
        // set, and OK ends the whole process.
        if(!SupportCheckUtils.isPhoneSupport()){
            new AlertDialog.Builder(this)
                    .setMessage(R.string.phone_not_support)
                    .setPositiveButton(com.qihoo.video.user.R.string.common_ok, new DialogInterface.OnClickListener(){

                        public void onClick(DialogInterface dialog, int which) {
                               System.exit(0);
                            }})
                    .show();
        }else{
            // On 3G the load waits for the user: cancel leaves the screen, continue loads the page
            // and arms the delayed player hand-off.
            if(NetWorkState.is3G(this)){
                new AlertDialog.Builder(this)
                        .setTitle(R.string.attention)
                        .setMessage(R.string.use_3g)
                        .setPositiveButton(com.qihoo.video.user.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                onBackClick();
                            }})
                        .setNegativeButton(R.string.continue_play, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if(url != null){
                                    // finishSelf is true here, so a "qhvideo" start link replaces
                                    // this screen instead of leaving an empty WebView behind.
                                    loadurl(mWebView, url, true);
                                }

                                playInPlayerIfNeeded();
                            }})
                        .show();
            }else{
                if (url != null) {
                    loadurl(mWebView, url, true);
                }

                playInPlayerIfNeeded();
            }
            
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            
            mCustomClient = new CustomWebChromeClient();
            mWebView.setWebChromeClient(mCustomClient);

            // Any download the page triggers goes to the app download manager rather than to the
            // browser.
            mWebView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition,
                        String mimetype, long contentLength) {
                    Log.d("zj", "VideoWebSiteAcitvity url: " + url + ", userAgent: " + userAgent
                            + ", contentDisposition: " + contentDisposition + ", mimetype: " + mimetype
                            + ", contentLength: " + contentLength);
                    VideoWebSiteActivity.this.downloadApk(url);
                }
            });
            
            // The WebViewClient is installed only with a network; without one the screen shows a
            // toast and finishes after 2000 ms.
            if (NetWorkState.isNetworkAvailable(this)) {
                mWebView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // From API 11 every navigation goes through loadurl, so "qhvideo" links
                        // start activities and file URLs are dropped; returning true stops the
                        // WebView's own load. On older levels false lets the WebView load the link
                        // itself.
                        if (Build.VERSION.SDK_INT > 10) {
                            loadurl(view, url);
                            return true;
                        }
                        return false;
                    }

                    // Defers the SSL decision to the user: OK proceeds, while Cancel or dismissing
                    // the dialog cancels. If the dialog can't be built, the exception is printed
                    // and the handler is left undecided.
                    public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
                            final SslError error) {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(VideoWebSiteActivity.this);
                            builder.setMessage(R.string.ssl_error);
                            builder.setPositiveButton(com.qihoo.video.user.R.string.common_ok, new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handler.proceed();
                                }
                            });
                            builder.setNegativeButton(com.qihoo.video.user.R.string.cancel, new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handler.cancel();
                                }
                            });
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
                                
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    handler.cancel();
                                }});
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }); 
           } else {
                MainThreadHandlerUtil.getMainThreadHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
                Toast.makeText(this, com.qihoo.video.user.R.string.player_network_error, Toast.LENGTH_LONG).show();

            }

        }
        setTitle(title);
    }

    /**
     * A second request for a URL already downloading only shows a toast, so each URL is queued at
     * most once; the local path is the default directory plus the manager's file name.
     */
    private void downloadApk(String url) {
        AppDefaultDownloadManager defaultDownloadManager = AppDefaultDownloadManager.getInstance();
        if (!defaultDownloadManager.isDownloading(url)) {
            Toast.makeText(this, R.string.app_start_download, Toast.LENGTH_SHORT).show();
            String fileName = defaultDownloadManager.getFileName(url);
            AppDownloadInfo appDownloadInfo = new AppDownloadInfo(fileName, url, AppDefaultDownloadManager.getDefaultLocalDir()
                    + fileName);
            defaultDownloadManager.downloadApp(this, appDownloadInfo);
        } else {
            Toast.makeText(this, R.string.app_is_downloading, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Only API levels 11 to 16 are touched; other levels keep the WebView as created.
     */
    private void keepSafe(WebView webView) {
        if (Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT < 17) {
            removeJavascrptInterface(webView, "searchBoxJavaBridge_");
        }
    }

    /**
     * Navigation from inside the page uses finishSelf false, so a "qhvideo" link opens its
     * activity while this screen stays.
     */
    public void loadurl(WebView mWebView, String url) {
        loadurl(mWebView, url, false);
    }

    public void loadurl(WebView mWebView, String url, boolean finishSelf) {
        if (url == null) {
            return;
        }
        url = url.replaceAll(" ", "");
        Uri parse = Uri.parse(url);
        String schema = parse.getScheme();
        if (schema != null && schema.equalsIgnoreCase("qhvideo")) {

            parse = parse.buildUpon().appendQueryParameter("startfrom", "inside").build();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // If no activity handles the link the exception is swallowed and this screen stays
            // open, even when finishSelf is true.
            try {
                StartActivityUriUtils.startActivityFormUri(this, intent, parse);
                if (finishSelf) {
                    finish();
                }
            } catch (ActivityNotFoundException e) {
            }
        } else if (schema != null && !schema.trim().equalsIgnoreCase("file")) {
            handler.sendEmptyMessage(MSG_FLAG_SHOW);
            mWebView.loadUrl(url);
        }
    }

    /**
     * Builds the indeterminate, cancelable dialog that the handler shows on load start and hides
     * at full progress.
     */
    private void getProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.comm_prompt_title_message);
        progressDialog.setMessage(getResources().getString(R.string.advan_oper_loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A pending push payload, if present, is forwarded as extras to a new activity; only page
        // type 3 sets an explicit target, which is this same class.
        Bundle dataBundle = MessagePool.getInstance().get("com.qihoo.video.manager.PushMessageManager.KEY_DATA");
        if (dataBundle != null) {
            int pagetype = dataBundle.getInt("com.qihoo.video.manager.PushMessageManager.KEY_PAGETYPE");
            Intent intent = new Intent();
            switch (pagetype) {
            case 3:
                intent.setClass(this, getClass());
                break;
            }
            intent.putExtras(dataBundle);
            startActivity(intent);
        }
    }

    @TargetApi(11)
    @Override
    protected void onResume() {
        super.onResume();
        // Null checks cover lifecycle calls before or without a WebView.
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @TargetApi(11)
    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
        // Leaving the screen always ends any HTML5 fullscreen video and restores orientation.
        mCustomClient.onHideCustomView();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the fullscreen video; only a second back leaves the screen.
        if (mFullscreenContainer != null) {
            mCustomClient.onHideCustomView();
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!mAnimation) {
                super.onBackPressed();
            } else {
                onBackClick();
            }
        }
    }
    
    public void onBackClick() {
        if (!mAnimation) {
            finish();
        } else {
            // The transition override must follow finish so the close animation applies to this
            // exit.
            finish();
            overridePendingTransition(0, R.anim.player_close_back);
        }
    }

    public void onScreenChange(boolean isFull) {
        
    }
    
    /**
     * Tells any running player to exit, blanks the page, then starts the player with the stream
     * data and the page url as reference. On phones the check rejects, it records a play error for
     * the day and stays on this screen.
     */
    private void playWithQvod(String xstm){

        Intent exit_playe_intent = new Intent("com.qihoo.video.exitplayer");
        sendBroadcast(exit_playe_intent);
        if(mWebView != null){
            mWebView.loadUrl("about:blank");
            mWebView.stopLoading();
        }
        if (UnsupportPhoneTypeUtils.isPhoneSupportQvod()) {
            PlayerInfo params = new PlayerInfo();
            params.setJsonDataSource(xstm);
            params.setRefUrl(url);
            params.setIsShow3GAlart(true);
            PlayerStarter.getInstance(this).startPlayer(params);
            
            finish();
        } else {
            String str = getString(R.string.phone_unsupported_qvod);
            AppSettings.getInstance().addPlayTimeErrorEveryday();
            Toast.makeText(this, str, Toast.LENGTH_LONG).show();
        }
    }
    
    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        handler.removeMessages(MSG_FLAG_SHOW);
        handler.removeMessages(MSG_FLAG_HIDE);
        super.onDestroy();
    }

    @Override
    public void OnRecivedData(XstmAsyncRequest xstmAsyncRequest, Object msg) {
        // Results from any other request are ignored; for the current one, the stream is played
        // only with error code 0 and a non-empty xstm value.
        if(xstmAsyncRequest == mVideoStreamRequest){
            if(msg != null && msg instanceof XstmInfo){
                XstmInfo xstmInfo = (XstmInfo) msg;
                if(xstmInfo.errorCode == 0){
                    if(xstmInfo.xstm != null && xstmInfo.xstm.length() > 0){
                        playWithQvod(xstmInfo.xstm);
                    }
                }
            }
            // Cleared whatever the outcome, so a later playInPlayerIfNeeded check can proceed.
            mVideoStreamRequest = null;
        }
        
    }
    
    private WebView getWebView(){
        return mWebView;
    }
    
    
    /**
     * Black backdrop for fullscreen video; it consumes every touch so nothing reaches the hidden
     * WebView beneath.
     */
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context context) {
            super(context);
            setBackgroundColor(Color.BLACK);
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }
    
    @SuppressLint("NewApi")
    public void setFullscreen(boolean enabled) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (enabled) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
            if (Build.VERSION.SDK_INT < 11) {
            } else {
                if (mCustomView != null) {
                    mCustomView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                } else {
                    mWebView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        }
        win.setAttributes(winParams);
        mWebView.setKeepScreenOn(enabled);
    }
    
    /**
     * Keeps the fullscreen video state in the activity fields mCustomView, mFullscreenContainer,
     * mCustomViewCallback and mOriginalOrientation, which onShowCustomView sets and
     * onHideCustomView clears together.
     */
    private class CustomWebChromeClient extends WebChromeClient{
        
        Animation mBufferAnim;
        ImageView mBufferImage;
        View mVideoProgressView;
        
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Log.i("jy","onShowCustomView");

            // Only one custom view at a time: a second request is declined at once through its
            // callback.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }else if(view instanceof FrameLayout){
                FrameLayout f = (FrameLayout) view;
                f.setClickable(true);
                // When the page's video is a focused VideoView, it gets native playback controls.
                if(f.getFocusedChild() instanceof VideoView){
                    mVideoView = (VideoView) f.getFocusedChild();
                    mVideoView.setMediaController(new MediaController(VideoWebSiteActivity.this));
                }
            }
            // Saved before switching to landscape, so onHideCustomView can restore the previous
            // orientation.
            mOriginalOrientation = getRequestedOrientation();
            FrameLayout decor = (FrameLayout) getWindow().getDecorView();
            mFullscreenContainer = new FullscreenHolder(getApplicationContext());
            mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
            decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
            mCustomView = view;
            setFullscreen(true);
            getWebView().setVisibility(View.INVISIBLE);
            mCustomViewCallback = callback;
            // Sensor landscape, which allows both landscape directions, needs API 9; older levels
            // get fixed landscape.
            if (Build.VERSION.SDK_INT >= 9) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        
        @Override
        public View getVideoLoadingProgressView() {
            // Inflated once and reused; the rotation restarts on every call, since the view may be
            // shown again.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(VideoWebSiteActivity.this);
                mVideoProgressView = inflater.inflate(R.layout.common_video_bufferinging, null);
                mBufferImage = (ImageView) mVideoProgressView.findViewById(R.id.common_video_buffering_progressBar);
                mBufferAnim = AnimationUtils.loadAnimation(VideoWebSiteActivity.this, R.anim.common_video_buffering_rotate);
            }
            mBufferImage.startAnimation(mBufferAnim);
            return mVideoProgressView;
        }
        
        public void onHideCustomView() {
            Log.i("jy","onHideCustomView");

            // The WebView is made visible even when no custom view is shown, because onPause calls
            // this unconditionally.
            getWebView().setVisibility(View.VISIBLE);
            if (mCustomView == null) {
                return;
            }
            
            // Tear-down mirrors onShowCustomView in reverse: leave fullscreen, remove the holder,
            // clear state, notify the page, then restore orientation.
            setFullscreen(false);
            FrameLayout decor = (FrameLayout) getWindow().getDecorView();
            decor.removeView(mFullscreenContainer);
            mFullscreenContainer = null;
            mCustomView = null;
            mCustomViewCallback.onCustomViewHidden();
            setRequestedOrientation(mOriginalOrientation);
        }
        
        public void onProgressChanged(WebView view, int newProgress) {
            // Only full progress hides the dialog; intermediate values leave it showing.
            if (newProgress == 100) {
                handler.sendEmptyMessage(MSG_FLAG_HIDE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("jy","onConfigurationChanged: " + newConfig);
        super.onConfigurationChanged(newConfig);
    }
}
