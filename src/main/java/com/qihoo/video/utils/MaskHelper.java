/*
 * Shows a one-time guide overlay. createOnce checks a boolean preference under the given key, then
 * sets it, then inflates the layout onto the activity's decor view. destroy, also wired to a tap
 * on the overlay, detaches it. Each helper holds at most one overlay.
 */
package com.qihoo.video.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.video.manager.SharedPreferencesManager;

/**
 * Lays a guide layout over the whole activity the first time a key is seen; a tap removes it.
 */
public class MaskHelper {

    /**
     * The overlay now attached; null before createOnce shows one and after destroy.
     */
    private View mMask;

    public void createOnce(Context context, int layoutId, String key) {
        if (!(context instanceof Activity) || SharedPreferencesManager.getBooleanValue(context, key)) {
            return;
        }
        // The flag is written before the view is added, so the guide is not offered again even if
        // inflating it throws.
        SharedPreferencesManager.putBooleanValue(context, key, true);
        ViewGroup root = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        // Passing root with attachToRoot false gives the view the decor view's layout params
        // without attaching it; addView below does that.
        mMask = LayoutInflater.from(context).inflate(layoutId, root, false);
        mMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroy();
            }
        });
        root.addView(mMask);
    }

    public void destroy() {
        // A second call, or a call after the view was detached elsewhere, finds no parent and only
        // clears the field.
        if (mMask != null && mMask.getParent() != null) {
            ((ViewGroup) mMask.getParent()).removeView(mMask);
        }
        mMask = null;
    }
}
