/*
 * Lays a flat list of PhotoPlayListItem out as rows of three tiles, alternating two mirrored
 * layouts by row parity. Row p shows items 3p, 3p+1 and 3p+2: even rows put them top, vertical,
 * bottom, and odd rows put them vertical, top, bottom. Slots past the end of the list get null
 * from getItem.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.video.R;
import com.qihoo.video.model.PhotoPlayListItem;
import com.qihoo.video.widget.PhotoPlayView;

/**
 * 图片列表的数据适配器，每行三项，左右两种布局交替
 * @see ListViewAdapter
 */
public class PhotoPlayAdapter extends ListViewAdapter {

    public PhotoPlayAdapter(Context context) {
        super(context);
    }

    @Override
    protected void OnScrapHeap(View view) {
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_RIGHT;
        // Even rows use the left layout, odd rows the right.
        if (position % 2 == 0) {
            type = TYPE_LEFT;
        } else {
            type = TYPE_RIGHT;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types make the list recycle a row only into a row with the same layout.
        return TYPE_COUNT;
    }

    @Override
    public int getCount() {
        if (infos != null) {
            if (infos.size() > 0) {
                // One row per three items, plus one; 7 items give 3 rows, and 6 items also give 3
                // rows, whose last row has only null slots.
                return (infos.size() / 3) + 1;
            } else {
                return 0;
            }
        } else return 0;
    }

    @Override
    public Object getItem(int position) {
        // The bounds check turns positions beyond the list into null, which the last row relies
        // on.
        if (position < infos.size() && position >= 0) {
            return infos.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 左右两个不同布局的标记常量
     */
    public static final int TYPE_LEFT = 0;
    public static final int TYPE_RIGHT = 1;
    /**
     * Must match the number of distinct values getItemViewType returns.
     */
    public static final int TYPE_COUNT = 2;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int type = getItemViewType(position);

        if (convertView == null) {
            holder = new ViewHolder();
            if (type == TYPE_LEFT) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_play_item_left, null);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_play_item_right, null);
            }
            holder.bottomImageView = (PhotoPlayView) convertView.findViewById(R.id.BottomPhotoPlay);
            holder.topImageView = (PhotoPlayView) convertView.findViewById(R.id.TopPhotoPlay);
            holder.verticalImageView = (PhotoPlayView) convertView.findViewById(R.id.verticalPhotoPlay);
            // Each tile is half the screen width minus two margins; with a 1080-pixel screen and a
            // 10-pixel margin that is 520, giving short tiles 520 * 270 / 350 = 401 high and a
            // vertical tile 802 high, so it spans both short tiles.
            final int realWidth =
                    mContext.getResources().getDisplayMetrics().widthPixels / 2 - mContext.getResources().getDimensionPixelSize(R.dimen.photo_play_margin)*2;

            // Heights are set only at inflation; recycled rows keep them.
            holder.bottomImageView.getLayoutParams().height = realWidth * 270 / 350;
            holder.topImageView.getLayoutParams().height = realWidth * 270 / 350;
            holder.verticalImageView.getLayoutParams().height = realWidth * 540 / 350;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Row position p indexes items 3p to 3p+2; the flag passed to setData is true for the
        // short tiles and false for the vertical one.
        if (type == TYPE_LEFT) {
            holder.topImageView.setData((PhotoPlayListItem) getItem(position * 3), true);
            holder.verticalImageView.setData((PhotoPlayListItem) getItem(position * 3 + 1), false);
            holder.bottomImageView.setData((PhotoPlayListItem) getItem(position * 3 + 2), true);
        } else {
            holder.verticalImageView.setData((PhotoPlayListItem) getItem(position * 3), false);
            holder.topImageView.setData((PhotoPlayListItem) getItem(position * 3 + 1), true);
            holder.bottomImageView.setData((PhotoPlayListItem) getItem(position * 3 + 2), true);
        }
        return convertView;
    }

    static class ViewHolder {
        /**
         * 下部影片播放View
         */
        PhotoPlayView bottomImageView;
        /**
         * 顶部影片播放View
         */
        PhotoPlayView topImageView;
        /**
         * 竖版影片播放View
         */
        PhotoPlayView verticalImageView;
    }

}
