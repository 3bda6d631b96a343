/*
 * A compound widget whose layout holds a single check box that carries the label and all of the
 * visual state. A play index stays at -1 until a non-negative value is given. The remaining
 * methods restyle the check box for the highlighted, disabled, downloaded and not-downloaded
 * modes, and toggle clickability on the outer layout and sometimes on the check box. Each call
 * overwrites what the previous one set, so the last call wins.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.qihoo.video.R;

public class PlayButton extends LinearLayout {
    private CheckBox button = null;
    /**
     * -1 means no index has been assigned yet, and setPlayIndex never restores it.
     */
    private int playIndex = -1;

    public PlayButton(Context context) {
        this(context, null);
    }

    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this as root makes the inflated children part of this layout, which is what
        // lets findViewById on the next line find the check box.
        LayoutInflater.from(context).inflate(R.layout.play_button, this, true);
        button = (CheckBox) findViewById(R.id.play_button_check);
    }

    public void setHighlighted(boolean highlighted) {
        // Highlighting is shown through the check box's checked state, and it also makes the outer
        // layout non-clickable.
        setClickable(false);
        button.setChecked(highlighted);
    }

    public void setText(String text) {
        // A null text is ignored, so the previous label stays.
        if (this.button != null && text != null) {
            button.setText(text);
        }
    }

    public void setPlayIndex(int playIndex) {
        // Negative values are ignored, so once an index is set it can change but never return to
        // -1.
        if (playIndex >= 0) {
            this.playIndex = playIndex;
        }
    }

    public int getPlayIndex() {
        return this.playIndex;
    }

    public void setButtonDisable(boolean disable) {
        // The outer layout's clickable flag is set to the argument itself, and the background and
        // text colors are picked from the same flag.
        setClickable(disable);
        button.setBackgroundResource(disable ? R.drawable.play_button_disabled : R.drawable.play_button_normal);
        button.setTextColor(getResources().getColorStateList(disable ? R.color.play_button_disabled_text : R.drawable.play_button_text));
    }

    public void setAlreadyDownloadStatus(boolean isdownload) {
        // In both branches the check box is deselected. The downloaded branch makes both views
        // clickable and uses a single text color. The other branch makes both non-clickable and
        // uses a color state list.
        if (isdownload) {
            setClickable(true);
            button.setClickable(true);
            button.setSelected(false);
            Resources resource = getContext().getResources();
            int color = resource.getColor(R.color.play_button_downloaded_text);
            button.setBackgroundResource(R.drawable.play_button_downloaded);
            button.setTextColor(color);
        } else {
            setClickable(false);
            button.setClickable(false);
            Resources resource = getContext().getResources();
            ColorStateList colors = resource.getColorStateList(R.drawable.play_button_text_undownloaded);
            button.setBackgroundResource(R.drawable.play_button_normal);
            button.setSelected(false);
            // The text color is replaced only when the list resolved to non-null, otherwise the
            // earlier color is kept.
            if (colors != null) {
                button.setTextColor(colors);
            }
        }
    }
}
