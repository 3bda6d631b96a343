/*
 * A popup that lists live programs in a custom list view backed by an inner adapter. Callers pass
 * a program list through setPrograms, and the adapter draws each row as played, playing or
 * upcoming. While drawing, the adapter remembers the playing row, so updatePlayingProgram can
 * redraw the list once that program nears its end. Tapping an unplayed upcoming program toggles
 * its reserved flag and reports the change to the reservation listener. Scroll state changes are
 * forwarded to an outer listener, and the window is capped at a maximum height once the list grows
 * past it.
 */
package com.qihoo.video.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.listener.IReservationListener;
import com.qihoo.video.model.LiveProgram;
import com.qihoo.video.model.LivePrograms;
import com.qihoo.video.player.PopwindowListView;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class ProgramsWindow extends PopupWindow implements AbsListView.OnScrollListener {
    private PopwindowListView mListView;
    private ProgramsAdapter   mAdapter;
    /**
     * Cap on the popup height in pixels, set from the constructor or setMaxHeight and enforced in
     * onScroll.
     */
    private int               mMaxHeight         = 0;

    private AbsListView.OnScrollListener  mScrollListener;
    private IReservationListener mReservListener;

    public ProgramsWindow(Context context, int w, int h) {
        super(context);
        mMaxHeight = h;
        int popWidth = context.getResources().getDimensionPixelSize(R.dimen.programs_window_width);
        setWidth(popWidth);
        // The window starts wrapping its content, so a short list gives a short window; the
        // constructor only stores h as a cap and does not apply it.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        initContent(context);
        setOutsideTouchable(true);
        setTouchable(true);
    }

    public void setMaxHeight(int h) {
        mMaxHeight = h;
        // Unlike the constructor, this applies the cap as the window height at once.
        setHeight(mMaxHeight);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Scrolls so the playing row appears one row below the top. For example, playing at index
        // 5 selects 4, and index 0 selects 0. The loop does not stop at the first match, so if
        // several rows report playing, the last one decides.
        ArrayList<LiveProgram> list = mAdapter.getList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                LiveProgram item = list.get(i);
                if (item.isPlaying()) {
                    mListView.setSelection(Math.max(0, i - 1));
                }
            }
        }

        super.showAsDropDown(anchor, xoff, yoff);
    }

    public void updatePlayingProgram() {
        // Passes the refresh on to the adapter. It does nothing until a playing row has been
        // drawn.
        if (mAdapter != null)
            mAdapter.updateDate();
    }

    private void initContent(Context context) {
        final View view = LayoutInflater.from(context).inflate(R.layout.programs_window, null);
        setContentView(view);

        mListView = (PopwindowListView) view.findViewById(R.id.programs_list);

        mAdapter = new ProgramsAdapter(context, null);
        mListView.setAdapter(mAdapter);

        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null while no list has been set, so taps on an empty window are
                // skipped.
                LiveProgram program = mAdapter.getItem(position);
                if (program != null) {
                    // Only programs that are neither played nor playing and report isWillPlay
                    // toggle their reservation. The flag flips before the listener is called, so
                    // the listener sees the new value. The notify call then redraws the reserve
                    // icon.
                    if(!program.isPlayed()) {
                    	if (program.isWillPlay()) {
                            program.reserved = !program.reserved;
                            if (mReservListener != null)
                                mReservListener.doReserved(program);

                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // Every tap, whether or not it toggled anything, reaches the outer scroll listener
                // as a touch-scroll state change.
                if (mScrollListener != null)
                    mScrollListener.onScrollStateChanged((AbsListView) parent, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);

            }
        });
    }

    public void setPrograms(LivePrograms list) {
        // list must not be null. The adapter stores the returned list reference itself, and the
        // selection uses the same one-row offset as showAsDropDown.
        mAdapter.setList(list.getLivePrograms());
        int playingProgram = list.getPlayingPosition();
        mListView.setSelection(Math.max(0, playingProgram - 1));
    }

    public void setOnScrollListener(AbsListView.OnScrollListener sl) {
        mScrollListener = sl;
    }

    public void setReservationListener(IReservationListener listener) {
        mReservListener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A height of 0 before layout is ignored. The window is only shrunk to the cap, never
        // grown back.
        int height = mListView.getHeight();
        if (height > 0 && height > mMaxHeight) {
            update(getWidth(), mMaxHeight);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null)
            mScrollListener.onScrollStateChanged(view, scrollState);
    }

    private class ProgramsAdapter extends BaseAdapter {
        private Context                mContext;
        private LayoutInflater         mInflater;
        private ArrayList<LiveProgram> mList;
        /**
         * The program most recently drawn as playing. It is set inside getView and kept until
         * another row is drawn as playing.
         */
        private LiveProgram            playingProgram;
        /**
         * Pixel padding applied to the vertical bar, at the top on the first row and at the bottom
         * on the last.
         */
        private int VERTICAL_BAR_PADDING;

        public ProgramsAdapter(Context context, ArrayList<LiveProgram> list) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mList = list;
            VERTICAL_BAR_PADDING = mContext.getResources().getDimensionPixelSize(R.dimen.programs_bar_padding);
        }

        public void setList(ArrayList<LiveProgram> list) {
            mList = list;
            notifyDataSetChanged();
        }

        public ArrayList<LiveProgram> getList() {
            return mList;
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public LiveProgram getItem(int position) {
            return mList == null ? null : mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.programs_item, null);
                holder = new ViewHolder();
                holder.leftBar = (ImageView) convertView.findViewById(R.id.programs_item_bar);
                holder.time = (TextView) convertView.findViewById(R.id.programs_item_time);
                holder.name = (MarqueeTextView) convertView.findViewById(R.id.programs_item_name);
                holder.reserve = (TextView) convertView.findViewById(R.id.programs_item_reserve);
                convertView.setTag(holder);
            }

            // Read from the tag in both cases, so new and recycled rows take the same path from
            // here on.
            holder = (ViewHolder) convertView.getTag();
            
            // With a single row, position 0 wins, so only top padding is applied. Middle rows are
            // reset to zero because recycled views keep their old padding.
            if (position == 0) {
                holder.leftBar.setPadding(0, VERTICAL_BAR_PADDING, 0, 0);
            } else if (position == mList.size() - 1) {
                holder.leftBar.setPadding(0, 0, 0, VERTICAL_BAR_PADDING);
            } else {
                holder.leftBar.setPadding(0, 0, 0, 0);
            }
            
            LiveProgram info = mList.get(position);
            holder.setProgramInfo(info);
            holder.reserve.setTag(info);

            return convertView;
        }

        public void updateDate() {
            if (null != playingProgram) {
                // Refreshes when the playing program ends within 6000 ms of now, or has already
                // ended, because the difference can then be negative. For example, an end 4000 ms
                // away refreshes, and one 10000 ms away does not. The refresh redraws every row so
                // each row's played or playing state is checked again.
                long currrent = System.currentTimeMillis();
                if (playingProgram.getEndTimeStamp() - currrent <= 6000) {
                    notifyDataSetChanged();
                }
            }
        }

        public class ViewHolder {
            ImageView leftBar;
            TextView  time;
            MarqueeTextView  name;
            TextView  reserve;

            public void setProgramInfo(LiveProgram info) {
                this.time.setText(info.showTime);
                this.name.setText(info.name);
                // The reserve text is cleared on every bind because recycled rows may still show
                // the playing label.
                this.reserve.setText("");
                name.requestFocus();

                // The defaults describe a played row. A drawableSrc of 0 means no icon, and only
                // upcoming rows get the reserved or unreserved icon.
                int drawableSrc = 0;
                int nameColor = R.color.program_played_text;
                int timeColor = R.color.program_played_text;
                if (info.isPlayed()) {
                    leftBar.setImageResource(R.drawable.program_bar_played);
                } else if (info.isPlaying()) {
                    // This side effect is what updateDate later checks.
                    playingProgram = info;
                    this.reserve.setText(R.string.program_playing);
                    this.reserve.setTextColor(mContext.getResources().getColor(R.color.program_playing_label));
                    leftBar.setImageResource(R.drawable.program_bar_playing);
                    nameColor = R.color.program_playing_text;
                    timeColor = R.color.program_playing_text;
                } else {
                    leftBar.setImageResource(R.drawable.program_bar_coming);
                    drawableSrc = info.reserved ? R.drawable.program_reserved : R.drawable.program_unreserved;
                    // Upcoming rows change only the name color; the time keeps the played color.
                    nameColor = R.color.program_coming_text;
                }

                if (drawableSrc > 0) {
                    Drawable preDraw = this.reserve.getContext().getResources().getDrawable(drawableSrc);
                    // setCompoundDrawables draws with the drawable's bounds, so the bounds are set
                    // to its intrinsic size first.
                    preDraw.setBounds(0, 0, preDraw.getIntrinsicWidth(), preDraw.getIntrinsicHeight());
                    this.reserve.setCompoundDrawables(null, null, preDraw, null);
                } else {
                    // Cleared so a recycled row does not keep an icon from an upcoming program.
                    this.reserve.setCompoundDrawables(null, null, null, null);
                }

                this.time.setTextColor(mContext.getResources().getColor(timeColor));
                this.name.setTextColor(mContext.getResources().getColor(nameColor));
            }
        }
    }
}
