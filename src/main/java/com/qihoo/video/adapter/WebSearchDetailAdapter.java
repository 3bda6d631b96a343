/*
 * Lists web search results, each row with a title and play and download buttons, plus a checkbox
 * per row in edit mode for multi-select. getView fills a cached ViewHolder. The holder's click and
 * check handlers use the row position stored at bind time and call back through
 * OnVideoActListener. A running count of selected items is kept alongside each item's own flag:
 * single toggles move it by one, bulk selection sets it outright, and every change is reported to
 * the listener.
 */
package com.qihoo.video.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.model.WebSearchDetailItem;

import java.util.ArrayList;
import java.util.List;

public class WebSearchDetailAdapter extends BaseAdapter {
    private List<WebSearchDetailItem> mDataList = new ArrayList<WebSearchDetailItem>();
    private OnVideoActListener mListener;
    private boolean mIsEditMode = false;
    /**
     * Should equal the number of items whose isSelected is true; getSelected relies on it to take
     * shortcuts.
     */
    private int mSelectedCount = 0;

    public void setOnVideoActListener(OnVideoActListener l) {
        mListener = l;
    }

    public interface OnVideoActListener {
        public void onPlay(int position);

        public void onDownload(int position);
        
        public void onSelectedChanged(int count);
    }

    public void setDataList(List<WebSearchDetailItem> list) {
        if (list == null) {
            // A null list becomes an empty one, so getCount and getView never see null.
            list = new ArrayList<WebSearchDetailItem>();
        }
        mDataList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup layout = null;
        ViewHolder holder = null;
        if (convertView == null) {
            layout = (ViewGroup) View.inflate(parent.getContext(), R.layout.web_search_detail_item, null);
            holder = new ViewHolder(layout);
            layout.setTag(holder);
        } else {
            layout = (ViewGroup) convertView;
            holder = (ViewHolder) layout.getTag();
        }
        // Position is set before the checkbox is updated. A check callback fired by setChecked on
        // a recycled row then compares against this row's item.
        holder.position = position;
        WebSearchDetailItem item = mDataList.get(position);
        holder.title.setText(item.getTitle());
        holder.show(item.canDownload());
        // The box is set to the item's own flag, so onCheckedChanged finds no difference and
        // rebinding leaves the count unchanged.
        holder.report.setChecked(item.isSelected());

        return layout;
    }

    private class ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        TextView title;
        ImageView download;
        ImageView play;
        View divider;
        CheckBox report;
        View clickLayer;
        int position;

        private ViewHolder(ViewGroup layout) {
            title = (TextView) layout.findViewById(R.id.title);
            download = (ImageView) layout.findViewById(R.id.download);
            play = (ImageView) layout.findViewById(R.id.play);
            divider = layout.findViewById(R.id.divider);
            report = (CheckBox) layout.findViewById(R.id.check_report);
            clickLayer = layout.findViewById(R.id.title_layer);
            download.setOnClickListener(this);
            clickLayer.setOnClickListener(this);
            report.setOnCheckedChangeListener(this);
        }

        /**
         * In edit mode only the checkbox shows. Otherwise play always shows, and download with its
         * divider only when the item can be downloaded.
         */
        private void show(boolean showDownload) {
            if (mIsEditMode) {
                report.setVisibility(View.VISIBLE);
                download.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                play.setVisibility(View.GONE);
            } else {
                play.setVisibility(View.VISIBLE);
                if (showDownload) {
                    download.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                } else {
                    download.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                }
                report.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.title_layer) {
                if (mIsEditMode) {
                    // Toggling the box here lets onCheckedChanged update both the item and the
                    // count in one place.
                    report.setChecked(!mDataList.get(position).isSelected());
                } else {
                    play(position);
                }
            } else if (id == R.id.download) {
                download(position);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Only a real change moves the count. For example, with 2 of 5 selected, checking an
            // unselected row makes it 3, while setChecked to an already matching value does
            // nothing.
            if (isChecked != mDataList.get(position).isSelected()) {
                mSelectedCount += isChecked ? 1 : -1;
                mDataList.get(position).setSelected(isChecked);
                if (mListener != null) {
                    mListener.onSelectedChanged(mSelectedCount);
                }
            }
        }

    }

    private void play(int position) {
        if (mListener != null) {
            mListener.onPlay(position);
        }
    }

    private void download(int position) {
        if (mListener != null) {
            mListener.onDownload(position);
        }
    }
    
    public void setEditMode(boolean isEditMode) {
        mIsEditMode = isEditMode;
        // Switching mode either way clears every selection and reports a count of zero.
        selectNone();
    }

    public boolean isEditMode() {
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
        for (WebSearchDetailItem item : mDataList) {
            item.setSelected(isSelected);
        }
        // The count is set outright, e.g. 5 for a 5-item list on selectAll, rather than built up
        // from single toggles.
        mSelectedCount = isSelected ? mDataList.size() : 0;
        // Rebinding shows the new flags in the checkboxes, and since the values match, the count
        // is left alone.
        notifyDataSetChanged();
        if(mListener != null){
            mListener.onSelectedChanged(mSelectedCount);
        }
    }

    public List<WebSearchDetailItem> getSelected() {
        // With none selected a new empty list is returned. With all selected the adapter's own
        // list is returned directly, not a copy, so changes to it reach the adapter.
        if (mSelectedCount == 0) {
            return new ArrayList<WebSearchDetailItem>(0);
        } else if (mSelectedCount == mDataList.size()) {
            return mDataList;
        }

        // Otherwise the selected items are collected in list order by their own flags.
        List<WebSearchDetailItem> list = new ArrayList<WebSearchDetailItem>();
        for (WebSearchDetailItem item : mDataList) {
            if (item.isSelected()) {
                list.add(item);
            }
        }
        return list;
    }
}
