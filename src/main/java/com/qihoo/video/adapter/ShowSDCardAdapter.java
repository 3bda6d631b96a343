/*
 * Lists the storage volumes that SDCardManager reports, one row per volume, with a check box
 * showing the volume's name and formatted free space, in green when selected and black otherwise.
 * The adapter loads the list when built and registers itself with the manager, so list and info
 * change events reload the list and redraw the rows. Check changes are passed to the listener set
 * through setonCheckedChangedListener, except the one consumed through the needDispose flag while
 * a row is being bound.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.qihoo.video.manager.SDCardManager;
import com.qihoo.video.user.R;
import com.qihoo.video.utils.FormatData;
import com.qihoo.video.utils.SDCardInfo;

import java.util.ArrayList;

public class ShowSDCardAdapter extends ListViewAdapter implements SDCardManager.OnSDCardChangeListener, CompoundButton.OnCheckedChangeListener {
    private onCheckedChangedListener mCheckedListener = null;
    private ArrayList<SDCardInfo> SDCardList = null;

    public void setonCheckedChangedListener(onCheckedChangedListener listener) {
        mCheckedListener = listener;
    }

    /**
     * Replaces the whole list with a fresh result from the manager; callers still need
     * notifyDataSetChanged for the rows to be redrawn.
     */
    public void updateSDCardList() {
        SDCardList = SDCardManager.getInstance().findSDCards();
    }

    public ShowSDCardAdapter(Context context) {
        super(context);
        updateSDCardList();
        // Registers for change events, which onChangeSDCard turns into a reload and a redraw.
        SDCardManager.getInstance().addOnSDCardChangeListener(this);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    protected void OnScrapHeap(View view) {

    }

    @Override
    public Object getItem(int position) {
        return SDCardList.get(position);
    }

    @Override
    public int getCount() {
        return SDCardList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.channel_list_hand_expand_item, null);
            holder = new ViewHolder();
            holder.sdcard_checkbox = (CheckBox) convertView.findViewById(R.id.check_btn_hand);
            holder.sdcardSizeTextView = (TextView) convertView.findViewById(R.id.check_btn_sdcard_size);

            // Taps on the box itself do not toggle it, so its state is set through setChecked when
            // a row is bound.
            holder.sdcard_checkbox.setClickable(false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SDCardInfo info = (SDCardInfo) getItem(position);
        // A missing entry or name returns the row as freshly inflated, or as it was last bound for
        // an earlier position.
        if (info == null || info.getName() == null) {
            return convertView;
        }
        holder.sdcard_checkbox.setText(info.getName());
        holder.sdcardSizeTextView.setText("剩余:" + FormatData.FormatFileSize(info.getFreeSize()));
        // The volume rides on the check box tag so onCheckedChanged can tell which one was
        // toggled.
        holder.sdcard_checkbox.setTag(info);

        // Armed just before setChecked so that a callback fired by that call is dropped in
        // onCheckedChanged instead of being reported as a user choice.
        needDispose = true;
        holder.sdcard_checkbox.setChecked(info.isSelected());

        holder.sdcard_checkbox.setOnCheckedChangeListener(this);
        if (info.isSelected()) {
            holder.sdcard_checkbox.setTextColor(mContext.getResources().getColor(R.color.green));
        } else {
            holder.sdcard_checkbox.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        return convertView;
    }

    static class ViewHolder {
        CheckBox sdcard_checkbox;
        TextView sdcardSizeTextView;
    }

    public interface onCheckedChangedListener {
        public void checkChanged(SDCardInfo info);
    }

    /**
     * Set while a row is being bound; the next check callback clears it and returns without
     * notifying anyone.
     */
    private boolean needDispose = false;
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Only the row check box id is handled; other buttons wired to this adapter are ignored.
        if (buttonView.getId() == R.id.check_btn_hand) {
            if (needDispose) {
                needDispose = false;
                return;
            }
            if (mCheckedListener != null) {
                SDCardInfo info = (SDCardInfo) buttonView.getTag();
                mCheckedListener.checkChanged(info);
            }
        }
    }

    @Override
    public void onChangeSDCard(SDCardManager.OnSDCardChangeListener.SDCardChangeType type) {

        // Any other change type leaves the list and the rows as they are.
        if (SDCardManager.OnSDCardChangeListener.SDCardChangeType.SDCARD_LIST == type
                || SDCardManager.OnSDCardChangeListener.SDCardChangeType.SDCARD_INFO == type) {
            updateSDCardList();
            notifyDataSetChanged();
        }
    }



}
