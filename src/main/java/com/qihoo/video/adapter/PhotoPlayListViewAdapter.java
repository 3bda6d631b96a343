/*
 * Binds one PhotoPlayListItem per row as a poster plus a title line. The poster height is computed
 * from the screen width on the first bind, cached in IMAGE_HEIGHT and applied to every row after
 * that.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.model.PhotoPlayListItem;

import net.tsz.afinal.FinalBitmap;
import com.qihoo.video.utils.SimpleImageLoadingListener;

/**
 * 影片海报列表的数据适配器
 * @see ListViewAdapter
 */
public class PhotoPlayListViewAdapter extends ListViewAdapter {

    /**
     * 海报显示的高度
     */
    private int IMAGE_HEIGHT = 0;

    public PhotoPlayListViewAdapter(Context context) {
        super(context);
    }

    @Override
    protected void OnScrapHeap(View view) {
        // Only logs the recycled view, and only when it carries a ViewHolder.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null) {
            Log.d("OnScrapHeap ", "OnScrapHeap ======== " + view);
        }
    }

    @Override
    public int getCount() {
        return infos == null ? 0 : infos.size();
    }

    public void clearData() {
        // Empties the list without notifying the view; notifyDataSetChanged is needed before the
        // rows change.
        infos.clear();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null.
        if (position < getCount() && position > -1) {
            return infos.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.album_list_item, null);
            holder = new ViewHolder();
            holder.albumPoster = (ImageView) convertView.findViewById(R.id.albumPoster);
            holder.albumTitle = (TextView) convertView.findViewById(R.id.albumTitle);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ViewHolder viewHolder = holder;
        PhotoPlayListItem info = (PhotoPlayListItem) getItem(position);

        // Loads info.cover_h into the poster, showing the default album poster meanwhile, sized by
        // the view's current width and height.
        FinalBitmap.getInstance()
                .display(holder.albumPoster, info.cover_h,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, byte[] gifdata) {
                                super.onLoadingComplete(imageUri, view, loadedImage, gifdata);
                            }
                        }, R.drawable.album_default_poster, holder.albumPoster.getWidth(),
                        holder.albumPoster.getHeight()
                );
        // Zero means not yet computed; e.g. a 1080-pixel screen with a 20-pixel margin gives 1040
        // * 291 / 680 = 445.
        if ( IMAGE_HEIGHT == 0 ) {
            final int realWidth =
                    mContext.getResources().getDisplayMetrics().widthPixels - mContext.getResources().getDimensionPixelSize(R.dimen.album_list_margin)*2;
            IMAGE_HEIGHT = realWidth * 291 / 680;
        }
        viewHolder.albumPoster.getLayoutParams().height = IMAGE_HEIGHT;
        if (info.title != null) {
            // The title is followed by cover_v in parentheses; with no title, the reused view
            // keeps its old text.
            holder.albumTitle.setText(info.title + "(" + info.cover_v + ")");
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView albumPoster;
        TextView albumTitle;
    }

}
