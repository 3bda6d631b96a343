/*
 * A row view for a subscribable channel that shows its image, name, description and a selection
 * checkbox. setChannelItem binds an item and sets the box to the item's selected flag. Toggles
 * that differ from that flag go to the registered listener, together with the item and the new
 * state.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.model.ChannelItem;

import net.tsz.afinal.FinalBitmap;

public class SubscribeChannelItem extends LinearLayout {
    private ImageView imageView;
    private TextView title;
    private TextView descTextView;
    private CheckBox marked;
    private Context mContext;
    private ChannelItem channelItem;

    private OnCheckedStateChangeListener listener = null;
    public void setOnCheckedStateChangeListener(OnCheckedStateChangeListener listener, int cItem){
        this.listener = listener;
    }

    public SubscribeChannelItem(Context context) {
        this(context, null);
    }

    public SubscribeChannelItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.subscribe_channel_item, this, true);

        imageView = (ImageView) findViewById(R.id.subscribe_channel_item_image);
        title = (TextView) findViewById(R.id.subscribe_channel_item_title);
        descTextView = (TextView) findViewById(R.id.subscribe_channel_item_desc);
        marked = (CheckBox) findViewById(R.id.subscribe_channel_item_select_state);

        marked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (listener != null){
                    // channelItem is dereferenced here, so while a listener is set the box must
                    // not change before setChannelItem has run.
                    Log.d("chan == ", "item = " +channelItem + "getChannelName = " + channelItem.getChannelName() + " id = " + channelItem.getId() + " selected = " + channelItem.getSelected());
                    // Forwards only when the new state differs from the item's flag. The
                    // setChecked call in setChannelItem passes that same flag, so binding never
                    // triggers the listener.
                    if (channelItem.getSelected() != b){
                        listener.checkedStateChange(channelItem, b);
                    }
                }
            }
        });
    }

    public void setChannelItem(ChannelItem item, int position){
        channelItem = item;
        String imageUrl = item.getImageUrlString();

        // Passes the view's current width and height, which are 0 before the first layout.
        FinalBitmap.getInstance().display(imageView, imageUrl, null, R.drawable.default_cover, imageView.getWidth(), imageView.getHeight());

        // A null name leaves whatever title the view already had, such as one from an earlier
        // binding.
        if (item.getChannelName() != null){
            title.setText(item.getChannelName());
        }

        descTextView.setText(item.getDesc());

        Log.d("chan == ", "item = " + item + "getChannelName = "+ item.getChannelName() + " id = " + item.getId() + " selected = " + item.getSelected());
        // Runs after channelItem is replaced, so the checkbox listener compares against the new
        // item.
        marked.setChecked(item.getSelected());
    }

    public interface OnCheckedStateChangeListener {
        void checkedStateChange(ChannelItem cItem, boolean isChecked);
    }
}
