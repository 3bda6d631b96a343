/*
 * Binds ChannelListItem entries to channel rows. Each row shows a poster, the channel title
 * followed by its total in brackets, and a description. Rows are reused through a ViewHolder kept
 * as the view tag. FinalBitmap loads the posters asynchronously with a channel default image.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.sdk.qihu.video.R;
import com.qihoo.video.model.ChannelListItem;

import net.tsz.afinal.FinalBitmap;

/**
 * 频道内列表适配器
 */
public class ChannelListViewAdapter extends ListViewAdapter {

    static class ViewHolder {
        ImageView posterImageView;
        TextView channelName;
        TextView channelCount;
        TextView description;
    }

    public ChannelListViewAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.channel_list_item,
                    null);
            holder = new ViewHolder();
            holder.channelName = (TextView) convertView.findViewById(R.id.channel_name);
            holder.channelCount = (TextView) convertView.findViewById(R.id.channel_count);
            holder.description = (TextView) convertView.findViewById(R.id.tv_search_tv_description);
            holder.posterImageView = (ImageView) convertView.findViewById(R.id.search_result_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageView poster = holder.posterImageView;
        // The item is used without a null check, so every position shown must map to an item.
        ChannelListItem info = (ChannelListItem) getItem(position);

        FinalBitmap.getInstance().display(poster, info.imageUrl, null, R.drawable.channel_default_poster,
                poster.getWidth(), poster.getHeight());

        // The count is set only together with the title; with a null title, both views keep the
        // reused row's text. A total of 12 displays as "  (12)".
        if (info.title != null) {
            holder.channelName.setText(info.title);
            holder.channelCount.setText("  (" + info.total + ")");
        }
        // A null description leaves the reused row's previous description in place.
        if (info.desc != null) {
            holder.description.setText(info.desc);
        }
        return convertView;
    }

    /**
     * Reads the holder from the scrapped row but does nothing with it.
     */
    protected void OnScrapHeap(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
    }

}
