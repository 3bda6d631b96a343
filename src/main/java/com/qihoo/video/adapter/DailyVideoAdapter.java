/*
 * Binds DailyVideoInfo entries to rows that show a formatted date above a DailyVideoItemView whose
 * layout depends on the item's Type. getItemViewType maps Type 0 to 5 to the matching view type
 * and any other value to TYPE_THREE, so rows are reused only between items of the same type. A
 * row's DailyVideoItemView is initialised with its type once, when the row is inflated; after that
 * it only receives new data through setDataList.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.letv.sdk.qihu.video.R;
import com.qihoo.video.model.DailyVideoInfo;
import com.qihoo.video.utils.TimeUtil;
import com.qihoo.video.widget.DailyVideoItemView;

public class DailyVideoAdapter extends ListViewAdapter {

    /**
     * View type ids; each must stay within 0 to TYPE_COUNT - 1 for the list's row recycling.
     */
    public static final int TYPE_ZERO = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_FIVE = 5;

    public static final int TYPE_COUNT = 6;

    public DailyVideoAdapter(Context context) {
        super(context);
    }

    /**
     * clear all data
     */
    public void clearData() {
        // Empties the inherited list in place without notifying, so the list refreshes only after
        // notifyDataSetChanged is called.
        this.infos.clear();
    }

    public int getItemViewType(int position) {
        // The item is used without a null check; an unknown Type such as 7 falls back to
        // TYPE_THREE.
        DailyVideoInfo info = (DailyVideoInfo) getItem(position);
        int viewType = 0;
        switch (info.Type) {
        case 0:
            viewType = TYPE_ZERO;
            break;
        case 1:
            viewType = TYPE_ONE;
            break;
        case 2:
            viewType = TYPE_TWO;
            break;
        case 3:
            viewType = TYPE_THREE;
            break;
        case 4:
            viewType = TYPE_FOUR;
            break;
        case 5:
            viewType = TYPE_FIVE;
            break;
        default:
            viewType = TYPE_THREE;
            break;
        }
        return viewType;
    }

    /**
     * Six types, one for each id from 0 to 5; a smaller count would not cover every id that
     * getItemViewType returns.
     */
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    static class ViewHolder {
        TextView dateTextView;
        /**
         * The type-specific item view, initialised once for each inflated row.
         */
        DailyVideoItemView mianView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.daily_video_list_item, null);
            holder = new ViewHolder();
            holder.dateTextView = (TextView) convertView.findViewById(R.id.daily_video_list_item_pop_tv1);
            holder.mianView = (DailyVideoItemView) convertView.findViewById(R.id.daily_video_list_item_pop_mainview);

            // init runs only at inflation, so a reused row keeps the layout of its type; this
            // relies on getItemViewType handing each reused view back only to items of the same
            // type.
            switch (type) {
            case TYPE_ZERO:
                holder.mianView.init(0);
                break;
            case TYPE_ONE:
                holder.mianView.init(1);
                break;
            case TYPE_TWO:
                holder.mianView.init(2);
                break;
            case TYPE_THREE:
                holder.mianView.init(3);
                break;
            case TYPE_FOUR:
                holder.mianView.init(4);
                break;
            case TYPE_FIVE:
                holder.mianView.init(5);
                break;
            default:
                holder.mianView.init(3);
                break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // TimeUtil.returnMMDDFormat formats the item's date for the header; the same item is then
        // handed to the main view.
        holder.dateTextView.setText(TimeUtil.returnMMDDFormat(((DailyVideoInfo) getItem(position)).date));
        holder.mianView.setDataList((DailyVideoInfo) getItem(position));

        return convertView;
    }

    @Override
    protected void OnScrapHeap(View view) {

    }
}
