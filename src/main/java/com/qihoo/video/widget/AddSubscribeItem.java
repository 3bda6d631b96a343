/*
 * Subscription tile that acts as the add button: it inflates its own layout into the base item
 * view, hides itself while the list is in edit mode, and lets callers switch its image background
 * between a red and a gray selector.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.letv.sdk.qihu.video.R;

public class AddSubscribeItem extends SubscribeItemView {
    private ImageView mAddImageView;

    public AddSubscribeItem(Context context) {
        this(context, null);

    }

    public AddSubscribeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.home_column_add_subscribe_item, this);
        mAddImageView = (ImageView) findViewById(R.id.image_view);
    }

    @Override
    void setEdit(boolean isEdit){
    	if(isEdit){
    		// INVISIBLE rather than GONE, so the tile keeps its place in the row while editing.
    		setVisibility(INVISIBLE);
    	}else{
    		setVisibility(VISIBLE);
    	}
    }

    @Override
    void subscribeItemChanged(Object object) {

    }

    public void setNewBackground() {
        mAddImageView.setBackgroundResource(R.drawable.home_column_add_subscribe_red_selector);

    }

    public void setUsedBackground() {
        mAddImageView.setBackgroundResource(R.drawable.home_column_add_subscribe_gray_selector);
    }
}
