/*
 * Feeds a channel grid in which each cell shows a channel icon and title. The item count is padded
 * up to a multiple of COUNT so the last row is full, and the cells beyond the real data are blank
 * placeholders. setData replaces the list only for non-empty input and then notifies the grid.
 * FinalBitmap loads the icons, and the listener sets each bitmap when loading completes.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.sdk.qihu.video.R;
import com.qihoo.video.model.Channel;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.ImageLoadingListener;

/**
 * 频道表头适配器
 */
public class ChannelTabsAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Channel> dataList = new ArrayList<Channel>();

    /**
     * Cells per row; the item count is padded to a multiple of this.
     */
    public static final int COUNT = 4;

    public ChannelTabsAdapter(Context context) {
        init(context);
    }

    public ChannelTabsAdapter(Context context, ArrayList<Channel> list) {
        init(context);
        setData(list);
    }

    private void init(Context context) {
        mContext = context;
    }

    /**
     * Null or empty lists are ignored, so the previous data stays visible.
     */
    public void setData(ArrayList<Channel> list) {
        if (list != null && list.size() > 0) {
            dataList = list;
            notifyDataSetChanged();
        }

    }

    public ArrayList<Channel> getData() {
        return dataList;
    }

    @Override
    public int getCount() {
        int count = dataList.size();
        int mod = count % COUNT;
        // Rounds up to the next multiple of COUNT: 6 channels give mod 2, so 6 + 4 - 2 = 8 cells;
        // 8 stays 8; 0 stays 0.
        return (mod == 0) ? count : ((count + COUNT) - mod);

    }

    @Override
    public Object getItem(int position) {

        // Padding positions return null.
        if (position < dataList.size()) {
            return dataList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call; convertView is not reused.
        View view = View.inflate(mContext, R.layout.channel_grid_item, null);
        final ImageView imageView = (ImageView) view.findViewById(R.id.ivChannelIcon);
        TextView textView = (TextView) view.findViewById(R.id.tvChannelTitle);
        if (position < dataList.size()) {

            Channel channel = dataList.get(position);
            FinalBitmap.getInstance().display(imageView, channel.icon, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View loadingView) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View loadingView) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View loadingView,
                        Bitmap loadedImage, byte[] data) {
                    // The loaded bitmap is set explicitly here; the other three callbacks do
                    // nothing.
                    imageView.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View loadingView) {
                }
            }, -1, -1, -1);
            textView.setText(channel.title);
        } else {
            // Padding cells keep their place in the grid but draw nothing.
            imageView.setVisibility(View.INVISIBLE);
            textView.setVisibility(View.INVISIBLE);
        }
        return view;
    }

}
