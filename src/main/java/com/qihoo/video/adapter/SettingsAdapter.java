/*
 * Shared base for settings list adapters. It answers the count, item and id queries from a list of
 * SettingsItem and leaves row views to subclasses.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.qihoo.video.model.SettingsItem;

import java.util.List;

/**
 * Base of the settings lists: one row per SettingsItem; subclasses make the rows.
 */
public abstract class SettingsAdapter extends BaseAdapter {
    protected Context mContext;
    protected List<SettingsItem> mItems;

    public SettingsAdapter(Context context, List<SettingsItem> itemslist) {
        mContext = context;
        mItems = itemslist;
    }

    @Override
    public int getCount() {
        // A null list yields no rows instead of throwing.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Relies on the list view asking only for positions below getCount.
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they are not stable when the list changes.
        return position;
    }
}
