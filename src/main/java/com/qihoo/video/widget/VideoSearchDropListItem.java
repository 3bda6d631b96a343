/*
 * One row of a search drop-down list that shows a stored search string next to two images whose
 * look depends on a style code. Only the accessory image gets a click handler, and tapping it
 * passes the stored string to the registered listener. Style 0 shows a history icon and a delete
 * image, and any other value hides both images.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.video.R;

public class VideoSearchDropListItem extends LinearLayout implements View.OnClickListener{
	
	public interface OnSelectedSearchResultListener {
		public void onSelectedSearch(String searhResultString);
	};
	
	public void setOnSelectedSearchResultListener(OnSelectedSearchResultListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Only DropListHistory is compared in setDropStyle, so any style value other than 0 takes the
	 * suggestion branch.
	 */
	private final int DropListHistory = 0;
	private final int DropListSuggest = 1;
	
	private int dropListStyle = 0;
	private ImageView iconImageView = null;
	private ImageView accessoryImageView = null;
	private TextView searchResult = null;
	private String searhResultString = null;
	private Context mContext = null;
	private OnSelectedSearchResultListener listener = null;

	public VideoSearchDropListItem(Context context) {
		this(context, null);
	}

	public VideoSearchDropListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing true attaches the inflated views as children of this LinearLayout, which is what
		// lets the findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.video_search_drop_list_item, this, true);
		searchResult = (TextView) findViewById(R.id.search_result);
		iconImageView = (ImageView) findViewById(R.id.item_icon);
		accessoryImageView = (ImageView) findViewById(R.id.item_accessory);
		// Only the accessory image reacts to clicks; the row itself gets no click listener here.
		accessoryImageView.setOnClickListener(this);
		mContext = context;
	}
	
	/**
	 * The suggestion branch sets both images to INVISIBLE, so they still take up space in the row.
	 */
	public void setDropStyle(int liststyle) {
		dropListStyle = liststyle;
		if (dropListStyle == DropListHistory) {
			if (iconImageView != null) {
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.title_icon_history);
				iconImageView.setImageDrawable(drawable);
			}
			if (accessoryImageView != null) {
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.item_delete);
				accessoryImageView.setImageDrawable(drawable);
			}
		} else {
			if (iconImageView != null) {
				iconImageView.setVisibility(View.INVISIBLE);
			}
			if (accessoryImageView != null) {
				accessoryImageView.setVisibility(View.INVISIBLE);
			}
		}
	}

	public String getSearhResultString() {
		return searhResultString;
	}

	/**
	 * The string is kept for onClick and also copied into the label, so the label and what the
	 * listener receives stay the same.
	 */
	public void setSearhResultString(String searhResultString) {
		this.searhResultString = searhResultString;
		if (searchResult != null) {
			searchResult.setText(this.searhResultString);
		}
	}

	/**
	 * The stored string is null if setSearhResultString was never called, and with no listener set
	 * the click does nothing.
	 */
	public void onClick(View v) {
		if(listener != null) {
			listener.onSelectedSearch(searhResultString);
		}
		
	}
	
	
	
}
