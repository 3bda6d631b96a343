/*
 * Base view that switches between a loading panel and a network-error panel inside a frame, or
 * hides all three, using views found by id in its own hierarchy. Each state method first runs
 * createLoadingPager, so subclasses must have those views in their layout by then; any view not
 * found is skipped. Tapping the retry text calls the subclass's OnReLoad.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.video.R;

public abstract class NetWorkUnableReachableWidget extends LinearLayout {
    private LinearLayout layerNetUnalbe = null;
    private LinearLayout layerLoading = null;
    private FrameLayout frameLayout = null;
    private TextView clickRetryButton = null;

    /**
     * Runs on the main thread from the retry view's click listener.
     */
    public abstract void OnReLoad();

    /**
     * Instantiates a new linear layout widget.
     *
     * @param context the context
     */
    public NetWorkUnableReachableWidget(Context context) {
        super(context, null);
    }

    public NetWorkUnableReachableWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up each view only while its field is null, so a view missing at one call is searched
     * for again at the next, and the retry listener is attached once, when the retry view is first
     * found.
     */
    private void createLoadingPager() {
        if (layerNetUnalbe == null) {
            layerNetUnalbe = (LinearLayout) findViewById(R.id.layer_neterror_unable);
        }
        if (layerLoading == null) {
            layerLoading = (LinearLayout) findViewById(R.id.layer_neterror_loading);
        }
        if (frameLayout == null) {
            frameLayout = (FrameLayout) findViewById(R.id.layer_neterror_framelayout);
        }
        if ((clickRetryButton == null)) {
            clickRetryButton = (TextView) findViewById(R.id.layer_liner_retry);
            if (clickRetryButton != null) {
                clickRetryButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnReLoad();
                    }
                });
            }
        }
    }

    /**
     * Start loading.显示正在加载
     */
    public void startLoading() {
        // The frame stays visible with the loading panel shown and the error panel hidden.
        createLoadingPager();
        if (frameLayout != null) {
            frameLayout.setVisibility(View.VISIBLE);
        }
        if (layerLoading != null) {
            layerLoading.setVisibility(View.VISIBLE);
        }
        if (layerNetUnalbe != null) {
            layerNetUnalbe.setVisibility(View.GONE);
        }
    }


    /**
     * Loading finished.隐藏加载和网络错误提示
     */
    public void loadingFinished() {
        // Hides the frame and both panels together.
        createLoadingPager();
        if (frameLayout != null) {
            frameLayout.setVisibility(View.GONE);
        }
        if (layerLoading != null) {
            layerLoading.setVisibility(View.GONE);
        }
        if (layerNetUnalbe != null) {
            layerNetUnalbe.setVisibility(View.GONE);
        }
    }

    /**
     * Network unreachable.显示网络不可达提示
     */
    public void netWorkUnreachable() {
        // Same frame as startLoading, but the error panel replaces the loading panel.
        createLoadingPager();

        if (frameLayout != null) {
            frameLayout.setVisibility(View.VISIBLE);
        }
        if (layerLoading != null) {
            layerLoading.setVisibility(View.GONE);
        }
        if (layerNetUnalbe != null) {
            layerNetUnalbe.setVisibility(View.VISIBLE);
        }
    }
}
