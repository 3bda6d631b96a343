/*
 * Binds one LiveProgram to a row's date, title and play views, choosing the date text and a shared
 * color by whether the program has played, is playing or is yet to play. The caller fills in the
 * package-visible view fields and position before setHistory runs. setHistory must also run before
 * any check change, so that item is set. Check toggles are written back into the program and
 * passed on to the optional listener.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.model.LiveProgram;

class ViewHolderReservationCell implements OnCheckedChangeListener {
    private Context mContext;

    public ViewHolderReservationCell(Context mContext) {
        this.mContext = mContext;
        // The three color lists are loaded once per holder from resources, so each bind only has
        // to pick one of them.
        COLOR_NORMAL = mContext.getResources().getColorStateList(
                R.color.palyer_history_default);
        COLOR_GREEN = mContext.getResources().getColorStateList(
                R.color.palyer_history_green);
        COLOR_OUTTIME = mContext.getResources().getColorStateList(
                R.color.palyer_history_default_outtime);
    }

    TextView date;
    TextView title;
    ImageView icon, play;
    CheckBox check;
    int position;
    private final ColorStateList COLOR_NORMAL;
    private final ColorStateList COLOR_GREEN;
    private final ColorStateList COLOR_OUTTIME;

    private LiveProgram item;
    private OnHistoryCheckedChangeListener listener;

    public void setOnHistoryCheckedChangeListener(
            OnHistoryCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setHistory(LiveProgram program) {
        if (program == null) {
            return;
        }
        // item is stored before the checkbox is touched. A callback fired by setChecked on a
        // reused holder therefore writes into this program, not the one bound before it.
        item = program;
        String dateStr = program.startTime;
        // These defaults stand when none of the three state checks below matches.
        ColorStateList color = COLOR_NORMAL;

        if (program.isPlayed()) {
            dateStr = mContext.getString(R.string.main_message);
            color = COLOR_OUTTIME;
            play.setVisibility(View.GONE);
        } else if (program.isPlaying()) {
            dateStr = mContext.getString(R.string.main_play);
            color = COLOR_GREEN;
            play.setVisibility(View.VISIBLE);
        } else if (program.isWillPlay()) {
            dateStr = program.startTime;
            color = COLOR_NORMAL;
            play.setVisibility(View.GONE);
        }
        date.setText(dateStr);
        date.setTextColor(color);

        title.setText(program.name);
        title.setTextColor(color);

        if (check != null) {
            check.setChecked(program.isChecked());
            check.setOnCheckedChangeListener(this);
            // The listener hears the bound program's checked state on every bind, not only when
            // the user taps the box.
            if (listener != null) {
                listener.ReservationCheckedChange(program.isChecked());
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        item.setChecked(isChecked);
        if (listener != null) {
            listener.ReservationCheckedChange(isChecked);
        }
    }
}
