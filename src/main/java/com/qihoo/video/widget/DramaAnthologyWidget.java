/*
 * Shows episode buttons in a grid backed by ButtonAdapter. Tapping a PlayButton marks its episode
 * in the adapter and asks the host BaseVideoDetailPageActivity to play it. Catalog,
 * missing-episode data, the visible index window and the highlighted index are pushed into the
 * adapter through setters. The one- and two-argument constructors run initWidget; the
 * three-argument one does not, so adapter and gridView stay null there.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.qihoo.video.BaseVideoDetailPageActivity;
import com.qihoo.video.R;
import com.qihoo.video.adapter.ButtonAdapter;
import com.qihoo.video.model.WebsiteInfo;

public class DramaAnthologyWidget extends LinearLayout implements AdapterView.OnItemClickListener {

	protected int catlog = 0; //视频类型
	/**
	 * -1 means no episode is highlighted; setPlayIndex ignores negative values.
	 */
	protected int playIndex = -1;
	protected Context mContext = null;
	protected ButtonAdapter adapter = null;
	protected GridView gridView = null;

	public DramaAnthologyWidget(Context context) {
		this(context, null);
	}

	public DramaAnthologyWidget(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Inflates multi_use_button_list into this view, then creates the adapter and wires it and the
	 * click listener to the grid.
	 */
	protected void initWidget(Context context) {
		mContext = context;
	    final LayoutInflater factory = LayoutInflater.from(context);
	    final View view = factory.inflate(R.layout.multi_use_button_list, this);
        gridView = (GridView)view.findViewById(R.id.dramaGridView);
        adapter = new ButtonAdapter(mContext);
         
        // A transparent selector removes the grid's default press highlight.
        gridView.setSelector(android.R.color.transparent);
        gridView.setOnItemClickListener(this);
        
        gridView.setAdapter(adapter);
        setPlayIndex(playIndex);
	}
	public DramaAnthologyWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWidget(context);
	}
	
    public void setCatlog(int cat){
    	catlog = cat;
		if (adapter!=null) {
			adapter.setCatlog(catlog);
		}
    }
	/**
	 * siteInfo must be non-null whenever the adapter exists.
	 */
	public void setWebsiteInfo(WebsiteInfo siteInfo){
		if (adapter!=null) {
			adapter.setLost(siteInfo.getLost());
		}
	}
	/**
	 * Writes the window straight into the adapter's fields and redraws; needs the adapter to
	 * exist.
	 */
	public void setAdapterStartAndEnd(int start,int end) {
		adapter.startIndex = start;
		adapter.endIndex = end;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Negative indexes are dropped, so neither the field nor the adapter changes for them.
	 */
	public void setPlayIndex(int playIndex) {
		Log.e("anthology", "setPlayIndex:" + playIndex);
		if (playIndex > -1) {
			this.playIndex = playIndex;
			if (adapter != null) {
				adapter.setPlayIndex(playIndex);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The adapter gets the button's index minus one, while the activity gets the index itself as
	 * text. For example, index 3 sets adapter index 2 and plays "3". Touch interception is blocked
	 * until the posted playVideo call has run.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (view == null)
			return;
		if (view instanceof PlayButton) {
			final PlayButton playButton = (PlayButton) view;
			if (mContext instanceof BaseVideoDetailPageActivity) {
				final int playIndex = playButton.getPlayIndex();
				if (playIndex > -1) {
					adapter.setPlayIndex(playIndex - 1);
					final AdapterView<?> parent2 = parent;
					parent.requestDisallowInterceptTouchEvent(true);
					parent.post(new Runnable() {
						@Override
						public void run() {
							BaseVideoDetailPageActivity detailPager = 
									(BaseVideoDetailPageActivity) mContext;
							detailPager.playVideo(null, null, 
									String.valueOf(playIndex));
							parent2.requestDisallowInterceptTouchEvent(false);
						}
					});
					Log.e("anthology", "onItemClick:" + playIndex);
				}

			}
		}
	}

	/**
	 * Setting the play index to count + 99 (119 for 20 items) moves it past every grid position.
	 */
	public void removeAllItemHighlighted() {
		int index = adapter.getCount() + 99;
		adapter.setPlayIndex(index);
		adapter.notifyDataSetChanged();
	}

}
