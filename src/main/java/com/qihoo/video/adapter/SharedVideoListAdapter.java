/*
 * Lists shared videos with a title and a category subtitle, and switches between a play mode,
 * where each row shows a play button, and an edit mode, where it shows a checkbox for choosing
 * videos. Selection lives in each SharedVideoInfo's selected flag, while mSelectedCount keeps the
 * total so getSelected can skip scanning in the all and none cases. setSelected and toggleSelected
 * update the count, refresh the list and report the new count to the optional OnChangeListener.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.model.SharedVideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享点击进入立即分享
 */
public class SharedVideoListAdapter  extends BaseAdapter{
    private ArrayList<SharedVideoInfo> mVideoList = new ArrayList<SharedVideoInfo>(0);
    private OnChangeListener mListener;
    private boolean mIsEditMode = false;
    private int mSelectedCount = 0;
    private final int MOVIE = 1;
    private final int DRAMA = 2;
    private final int VARIETY = 3;
    private final int ANIME = 4;

    /**
     * A null list keeps the empty default; a given list is stored by reference, so later changes
     * to it show up here.
     */
    public SharedVideoListAdapter(ArrayList<SharedVideoInfo> list) {
        if (list != null) {
            this.mVideoList = list;
        }
    }

    @Override
    public int getCount() {
        return mVideoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mVideoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewGroup container = (ViewGroup) convertView;
        ViewHolder holder = null;
        if (container == null) {
            // The holder is built only on inflate; recycled containers reuse the tagged holder.
            container = (ViewGroup) View.inflate(parent.getContext(), R.layout.fenxiangadapter_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) container.findViewById(R.id.fenxiangadapter_item_textViewTitle);
            holder.subTitle = (TextView) container.findViewById(R.id.fenxiangadapter_item_textViewSub);
            holder.play = (Button) container.findViewById(R.id.fenxiangadapter_item_buttonPlay);
            holder.report = (CheckBox) container.findViewById(R.id.fenxiangadapter_item_checkBoxReport);
            container.setTag(holder);
        } else {
            holder = (ViewHolder) container.getTag();
        }
        SharedVideoInfo info = mVideoList.get(position);
        holder.title.setText(info.getTitle());
        holder.subTitle.setText(getSubTitle(parent.getContext(), info.getCatid()));
        // Each row is rebound in full (checkbox state and both visibilities), since a recycled row
        // still carries the previous row's state.
        holder.report.setChecked(info.isSelected());
        holder.report.setVisibility(mIsEditMode ? View.VISIBLE : View.GONE);
        holder.play.setVisibility(mIsEditMode ? View.GONE : View.VISIBLE);
        Log.i("jy", "info: "+info);
        return container;
    }

    public void setListener(OnChangeListener listener) {
        mListener = listener;
    }

    /**
     * Entering or leaving edit mode clears every selection and reports a count of 0.
     */
    public void setEditMode(boolean isEditMode) {
        mIsEditMode = isEditMode;
        selectNone();
    }

    public boolean isInEditMode() {
        return mIsEditMode;
    }

    public int getSelectedCount() {
        return mSelectedCount;
    }

    public void selectAll() {
        setSelected(true);
    }

    public void selectNone() {
        setSelected(false);
    }

    private void setSelected(boolean isSelected) {
        Log.i("jy", "setSelected: "+isSelected);
        for (SharedVideoInfo item : mVideoList) {
            item.setSelected(isSelected);
        }
        // The count is set outright instead of counted, which matches because every item was just
        // given the same flag.
        mSelectedCount = isSelected ? mVideoList.size() : 0;
        notifyDataSetChanged();
        if (mListener != null) {
            mListener.onSelectedChanged(mSelectedCount);
        }
    }

    public List<SharedVideoInfo> getSelected() {
        if (mSelectedCount == 0) { // none
            return new ArrayList<SharedVideoInfo>(0);
        } else if (mSelectedCount == mVideoList.size()) { // all
            return mVideoList;
        } else {
            List<SharedVideoInfo> list = new ArrayList<SharedVideoInfo>();
            for (SharedVideoInfo item : mVideoList) {
                if (item.isSelected())  {
                    list.add(item);
                }
            }
            return list;
        }
    }

    public void toggleSelected(int position) {
        SharedVideoInfo info = mVideoList.get(position);
        boolean isSelected = !info.isSelected();
        info.setSelected(isSelected);

        // The count moves by one in the direction of the new flag, e.g. 2 selected and an
        // unselected item toggled gives 3.
        mSelectedCount += isSelected ? 1 : -1;
        notifyDataSetChanged();
        if (mListener != null) {
            mListener.onSelectedChanged(mSelectedCount);
        }
    }

    public String getSubTitle(Context ctx, String catID) {
        int subTitle = R.string.data_null;
        // Catid "2" maps to the drama string; "7" matches no case and "abc" throws
        // NumberFormatException, and both, like an empty or null id, keep the data_null string.
        if (!TextUtils.isEmpty(catID)) { // 防止取到空串或非法串
            try {
                switch(Integer.parseInt(catID)) {
                    case MOVIE:
                        subTitle = R.string.movie;
                        break;
                    case DRAMA:
                        subTitle = R.string.drama;
                        break;
                    case VARIETY:

                        subTitle = R.string.variety;
                        break;
                    case ANIME:
                        subTitle = R.string.anime;
                        break;
                }
            } catch (NumberFormatException num) {
                num.printStackTrace();
            }

        }
        // Result is the type label, a full-width colon and the category name, e.g. type label +
        // "：" + movie string.
        return new StringBuilder()
                .append(ctx.getResources().getString(R.string.type))
                .append("\uff1a")
                .append(ctx.getResources().getString(subTitle))
                .toString();
    }

    class  ViewHolder {
        public TextView title;
        public TextView subTitle;
        public Button play;
        public CheckBox report;
    }

    public interface OnChangeListener {
        void onSelectedChanged(int selectedCount);
    }
}
