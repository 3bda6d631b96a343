/*
 * A tile view for a subscribed channel in the draggable grid. It binds a channel's name, cover
 * address and id, and loads or drops the cover image when the ResourceLoadable hooks call it. The
 * title stays hidden while the cover loads and shows again only when loading succeeds. Clicks go
 * to an optional delete listener along with the item held by the base class.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.model.ChannelItem;

import net.tsz.afinal.FinalBitmap;
import com.qihoo.video.utils.SimpleImageLoadingListener;

public class SubscribeItem extends SubscribeItemView implements View.OnClickListener, DraggableGridView.ResourceLoadable {

    private TextView channelTitle = null;
    private ImageView channelPoster = null;

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    private OnDeleteListener deleteListener = null;
    private String mImageUri;
    private int mItemId;

    public SubscribeItem(Context context) {
        this(context, null);
    }

    public SubscribeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.subscribe_item, this);
        channelTitle = (TextView) findViewById(R.id.subscribe_item_title);
        channelPoster = (ImageView) findViewById(R.id.subscribe_item_poster);
    }

    @Override
    public void onClick(View view) {
        // Passes the item held by the base view; with no listener the click does nothing.
        if (deleteListener != null) {
            deleteListener.onDelete(this, getSubScribeItem());
        }
    }

    @Override
    void setEdit(boolean edit) {

    }

    @Override
    public void subscribeItemChanged(Object subscribeItem) {
        // The literal text stays only when the item is null; otherwise it is replaced at once.
        channelTitle.setText("subscribeItem");
        if (subscribeItem != null){
            // Any non-null item must be a ChannelItem, or this cast throws.
            ChannelItem channelItem = (ChannelItem) subscribeItem;
            channelTitle.setText(channelItem.getChannelName());
            mImageUri = channelItem.getBigCover();
            mItemId = channelItem.getId();
            // The id becomes this view's tag as an Integer, and load() tags the poster with the
            // same id.
            setTag(mItemId);
        }
    }

    @Override
    public void load() {
        channelPoster.setTag(Integer.valueOf(mItemId));
        // The title is hidden until the cover arrives; success shows it again, and failure keeps
        // it hidden.
        channelTitle.setVisibility(View.INVISIBLE);
        FinalBitmap.getInstance().display(channelPoster, mImageUri, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, byte[] gifdata) {
                super.onLoadingComplete(imageUri, view, loadedImage, gifdata);
                channelTitle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view) {
                super.onLoadingFailed(imageUri, view);
                channelTitle.setVisibility(View.INVISIBLE);
            }
        }, R.drawable.image_loding, channelPoster.getWidth(), channelPoster.getHeight());
    }

    @Override
    public void release() {
        // Clears the poster image; a later load() fetches it again from the stored address.
        channelPoster.setImageDrawable(null);
    }

    public interface OnDeleteListener {
        void onDelete(View v, Object obj);
    }
}
