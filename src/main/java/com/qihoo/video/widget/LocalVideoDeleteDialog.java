/*
 * A dialog with no title bar for confirming the deletion of local videos. The constructor inflates
 * its layout and routes both buttons to onClick. onClick then reports the check box state through
 * onSure, or reports onCancel. It never dismisses the dialog itself; that is left to the listener.
 */
package com.qihoo.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.qihoo.video.R;

/**
 * Asks before local videos are removed from the list; its check box keeps the files on disk.
 */
public class LocalVideoDeleteDialog extends Dialog implements View.OnClickListener {

    public interface onClickListener {
        void onSure(boolean isRetain);

        void onCancel();
    }

    private CheckBox mRetainCheckBox;
    private onClickListener mListener;

    public LocalVideoDeleteDialog(Context context) {
        super(context);
        // Must come before setContentView, which the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scr_local_video_delete_dialog);
        // findViewById works only after setContentView has built the view tree.
        mRetainCheckBox = (CheckBox) findViewById(R.id.scr_delete_retain_file);
        findViewById(R.id.scr_delete_sure).setOnClickListener(this);
        findViewById(R.id.scr_delete_cancel).setOnClickListener(this);
    }

    public void setOnClickListener(onClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps on either button do nothing.
        if (mListener == null) {
            return;
        }
        if (v.getId() == R.id.scr_delete_sure) {
            mListener.onSure(mRetainCheckBox.isChecked());
        } else {
            mListener.onCancel();
        }
    }
}
