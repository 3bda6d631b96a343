package com.qihoo.video.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class PlayButton extends LinearLayout {
    private CheckBox button = null;
    private int playIndex = -1;

    public PlayButton(Context context) {
        this(context, null);
    }

    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(2130903232, this, true);
        button = (CheckBox) findViewById(2131034901);
    }

    public void setHighlighted(boolean highlighted) {
        setClickable(false);
        button.setChecked(highlighted);
    }

    public void setText(String text) {
        if (this.button != null && text != null) {
            button.setText(text);
        }
    }

    public void setPlayIndex(int playIndex) {
        if (playIndex >= 0) {
            this.playIndex = playIndex;
        }
    }

    public int getPlayIndex() {
        return this.playIndex;
    }

    public void setButtonDisable(boolean disable) {
        setClickable(disable);
        button.setBackgroundResource(disable ? 2130837573 : 2130837626);
        button.setTextColor(getResources().getColorStateList(disable ? 2131099786 : 2130838219));
    }

    public void setAlreadyDownloadStatus(boolean isdownload) {
        if (isdownload) {
            setClickable(true);
            button.setClickable(true);
            button.setSelected(false);
            Resources resource = getContext().getResources();
            int color = resource.getColor(2131099744);
            button.setBackgroundResource(2130837666);
            button.setTextColor(color);
        } else {
            setClickable(false);
            button.setClickable(false);
            Resources resource = getContext().getResources();
            ColorStateList colors = resource.getColorStateList(2130838218);
            button.setBackgroundResource(2130837626);
            button.setSelected(false);
            if (colors != null) {
                button.setTextColor(colors);
            }
        }
    }
}
