/*
 * Supplies numbered episode PlayButtons for the range from startIndex to endIndex, counting up, or
 * counting down when catlog is 4. Each button takes its number from getPlayNumber. It is
 * highlighted when that number equals playIndex + 1, disabled when the number appears in mLost,
 * and hidden when the number is not positive. setPlayIndex moves the highlight by forcing a rebind
 * through notifyDataSetChanged.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.video.widget.PlayButton;

/**
 * 加载分集剧集按钮的适配器
 */
public class ButtonAdapter extends BaseAdapter {

    /**
     * Inclusive episode bounds; when catlog is 4, startIndex is the larger of the two.
     */
    public int startIndex = 0, endIndex = 0;

    /**
     * Zero-based index of the episode that is playing; -1 highlights no button.
     */
    protected int playIndex = -1;

    /**
     * Episode numbers whose buttons are disabled; setLost ignores null, so an existing array is
     * kept.
     */
    protected int[] mLost = null;

    protected Context mContext = null;

    protected int catlog = 0;

    public ButtonAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // Example: start 10 and end 1 with catlog 4 gives 10 buttons, and start 1 and end 10 in
        // ascending order also gives 10.
        if (catlog == 4) {
            return startIndex - endIndex + 1;
        } else {
            return endIndex - startIndex + 1;
        }
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setLost(int[] lost) {
        if (lost != null) {
            mLost = lost;
        }
    }

    public void setCatlog(int catlog) {
        this.catlog = catlog;
    }

    protected int getPlayNumber(int position) {
        int count = getCount();
        if (catlog == 4) {
            // Counts down: with start 10, end 1 and count 10, position 0 gives 10 - 0 + 1 - 1 = 10
            // and position 9 gives 1.
            return count - position + endIndex - 1;
        } else {
            return startIndex + position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlayButton button;
        if (convertView == null) {

            button = new PlayButton(mContext);

        } else {
            button = (PlayButton) convertView;
        }
        int playNumber = getPlayNumber(position);
        Log.e("wlc", "[setHighlighted(true)]playNumber:" + playNumber + ";position:" + position
                + "playIndex:" + playIndex);
        // playIndex is zero-based while playNumber is one-based, hence the + 1: a playIndex of 0
        // highlights button "1".
        button.setHighlighted(playIndex > -1 && playNumber == playIndex + 1);
        button.setButtonDisable(false);
        if (mLost != null && mLost.length > 0) {
            for (int index : mLost) {
                // Disable is reset above, so a recycled button is enabled again when its new
                // number is not lost.
                if (index > -1 && playNumber == index) {
                    button.setButtonDisable(true);
                }
            }
        }
        // A button whose number is not positive keeps its slot but becomes INVISIBLE, so the other
        // buttons do not shift.
        if (playNumber > 0) {
            button.setVisibility(View.VISIBLE);
            String title = String.valueOf(playNumber);
            button.setPlayIndex(playNumber);
            button.setText(title);
        } else {
            button.setVisibility(View.INVISIBLE);
        }
        return button;
    }

    /*
     * 设置当前播放index
     */
    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
        notifyDataSetChanged();
    }

}
