/*
 * Shows an intermediate page before playback: it reads a PlayerInfo from the launching intent,
 * loads the selected site's default play link in a web view, and hands the same PlayerInfo to
 * QihooPlayerActivity. The redirect type picks the path. Type 1 shows a dialog with a
 * once-per-second countdown that starts playback when it reaches zero. Type 2 shows a play button
 * in the title bar instead. Cancelling the dialog, including from startPlay, stops the countdown
 * and finishes this activity.
 */
package com.qihoo.video;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.utils.DensityUtils;
import com.qihoo.video.utils.IntentParser;
import com.qihoo.video.widget.QihooWebView;

import java.io.Serializable;

public class VideoPlayMiddleActivity extends FrameActivity {
    private WebView mWebView;
    private PlayerInfo mPlayInfo;
    private Dialog mDialog;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private TextView mTitle1;
    private TextView mTitle2;
    private TextView mCountDown;
    private Button mButton;

    public static final String EXTRA_TYPE = "redirect_type";
    /**
     * Read from EXTRA_TYPE and defaulting to 1; only the values 1 and 2 change behaviour.
     */
    private int mRedirectType;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new QihooWebView(this);
        // Goes through the override below, which binds the title views and button; setTitle and
        // the type 2 branch rely on them.
        setContentView(mWebView);

        Bundle dataBundle;
        Serializable serializable;
        if(getIntent()!=null && (dataBundle = getIntent().getExtras())!=null 
                && (serializable = IntentParser.BundleParser.getSerializable("playInfo", dataBundle))!=null && (serializable instanceof PlayerInfo)){
            mPlayInfo = (PlayerInfo) serializable;
            mRedirectType = getIntent().getIntExtra(EXTRA_TYPE, 1);
            // Must run before loadUrl and setTitle, since it is what assigns mJumpUrl.
            initDialog();
            if (mRedirectType == 2) {
                mButton.setVisibility(View.VISIBLE);
                mButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        startPlay();
                    }
                });
            }
            mWebView.loadUrl(mJumpUrl);
            setTitle();
        }else {
            // Any missing intent, extras, or non-PlayerInfo "playInfo" value closes the page at
            // once.
            finish();
            return;
        }
    }

    private void setTitle() {
        String title1 = mPlayInfo.getVideoTitle() + "(" + mPlayInfo.getVideoWebSite().getSelectedWebsiteInfo().getWebsiteName() + ")";
        String title2 = mJumpUrl;
        mTitle1.setText(title1);
        mTitle2.setText(title2);
    }

    /**
     * Seconds left on the countdown; it is not reset on resume, so a paused countdown continues
     * from where it stopped.
     */
    private int mCountDuration = 3;
    private Runnable mCountRunnable = new Runnable() {
        
        @Override
        public void run() {
            // Starting from 3, the runnable shows 3, 2 and then 1, one second apart, decrementing
            // after each. The next run sees 0 and starts playback, about three seconds after the
            // first post.
            if(mCountDuration==0){
                startPlay();
            }else {
                SpannableString ss = new SpannableString(getResources().getString(R.string.middle_phase, mCountDuration));
                // Colours only the first character of the formatted countdown text.
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#129119")), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                mCountDown.setText(ss);
                mHandler.postDelayed(mCountRunnable, 1000);
                mCountDuration--;
            }
            
        }
    };

    private String mJumpUrl;
    private void startPlay() {
        Intent intent = null;
        intent = new Intent(VideoPlayMiddleActivity.this, QihooPlayerActivity.class);
        intent.putExtra("playInfo", mPlayInfo);
        startActivity(intent);
        // Cancelling fires the dialog's cancel listener, which removes any pending countdown tick
        // and finishes this page, so it is not left behind the player.
        mDialog.cancel();
    }

    private void initDialog() {
        View v = (LayoutInflater.from(this)).inflate(R.layout.dialog_player_content, null); 
        TextView mWebsiteView = (TextView) v.findViewById(R.id.middle_website);
        mCountDown = (TextView) v.findViewById(R.id.count_down);
        int id = mPlayInfo.getVideoWebSite().getSelectedWebsiteInfo().getIcon();
        mWebsiteView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(id), null, null, null);
        mWebsiteView.setCompoundDrawablePadding(DensityUtils.dp2px(5));
        String websiteName = mPlayInfo.getVideoWebSite().getSelectedWebsiteInfo().getWebsiteName();
        mWebsiteView.setText(websiteName);

        TextView mUrlView = (TextView) v.findViewById(R.id.middle_url);
        mJumpUrl = mPlayInfo.getVideoWebSite().getSelectedWebsiteInfo().getDefaultPlaylink();
        mUrlView.setText(mJumpUrl);

        v.findViewById(com.letv.sdk.qihu.video.R.id.full_play).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startPlay();
            }
        });
        
        mDialog = new Dialog(this, com.qihoo.video.user.R.style.Dialog_No_Board);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.addContentView(v, params);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                mHandler.removeCallbacks(mCountRunnable);
                finish();
            }
        });

        // Only type 1 shows the dialog; type 2 builds it but relies on the title-bar button.
        if (mRedirectType == 1) {
            mDialog.show();
        }
    }

    public void setContentView(View view) {
        // The custom-title feature has to be requested before the content view is set, otherwise
        // the window feature cannot be applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.setContentView(view);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.city_title);
        mTitle1 = (TextView) findViewById(R.id.tv_title_1);
        mTitle2 = (TextView) findViewById(R.id.tv_title_2);
        mButton = (Button) findViewById(R.id.full_play);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    protected void onPause() {
        super.onPause();
        // Stops further ticks while hidden, so playback cannot start from the background.
        mHandler.removeCallbacks(mCountRunnable);
        mWebView.onPause();
    };

    protected void onResume() {
        super.onResume();
        if(mRedirectType==1){
            // Restarts the countdown immediately on every resume, including the first one after
            // onCreate.
            mHandler.post(mCountRunnable);
        }
        mWebView.onResume();
    };
    
    protected void onDestroy() {
        super.onDestroy();
        // Releases the web view after the activity itself is destroyed.
        mWebView.destroy();
    };

}
