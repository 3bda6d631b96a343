/*
 * Renders each settings item as a SwitchItemWidget, using the context and item list kept by
 * SettingsAdapter.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.video.model.SettingsItem;
import com.qihoo.video.widget.SwitchItemWidget;

import java.util.List;

/**
 * 开关类列表适配器
 *
 */
public class SwitchSettingsAdapter extends SettingsAdapter {

    public SwitchSettingsAdapter(Context context, List<SettingsItem> itemslist) {
        super(context, itemslist);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwitchItemWidget switchCtrl = null;
        // A recycled view is cast to SwitchItemWidget and rebound to the item at this position
        // instead of being rebuilt.
        if (convertView != null) {
            switchCtrl = (SwitchItemWidget) convertView;
        } else {
            switchCtrl = new SwitchItemWidget(mContext);
        }
        SettingsItem item = (SettingsItem) this.getItem(position);
        switchCtrl.setSettingsItem(item);
        return switchCtrl;
    }

}
