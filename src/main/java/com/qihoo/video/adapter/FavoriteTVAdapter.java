/*
 * Lists favorite live TV stations from an ArrayList of LiveStationInfo, even though it extends
 * CursorAdapter. getCount and getView read the list; newView only inflates a row and builds its
 * holder; bindView does nothing, and null is passed wherever a Cursor is expected. In edit mode
 * each row shows a checkbox in place of the arrow icon.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.video.model.LiveStationInfo;
import com.qihoo.video.user.R;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class FavoriteTVAdapter extends CursorAdapter {

	private Context mContext;
	
	/**
	 * Backs getCount and getView, so it must be non-null before the list asks for rows.
	 */
	private ArrayList<LiveStationInfo> mlist;

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		mCheckListener = listener;
	}

	/**
	 * Attached only in newView, so it must be set before rows are created; rows inflated earlier
	 * keep no listener.
	 */
	private CompoundButton.OnCheckedChangeListener mCheckListener;

	public FavoriteTVAdapter(Context context, Cursor c, ArrayList<LiveStationInfo> list) {
		super(context, c);
		mContext = context;
		mlist = list;
	}
	/**
	 * Replaces the reference without notifying; the caller has to trigger a redraw.
	 */
	public void setList(ArrayList<LiveStationInfo> list) {
		mlist = list;
	}
	@Override
	public void bindView(View view, Context context, Cursor cursor) {

	}
	@Override
	public int getCount() {
		return mlist.size();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newView(mContext, null, parent);
		}
		// Passes a null cursor; the shown bindView ignores all of its arguments.
		bindView(convertView, mContext, null);
		
    	LiveStationInfo data = mlist.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.name.setText(data.getTvName());
        holder.subHead.setText(data.getPlayName());
        
        String cover = data.getCover();
    	FinalBitmap finalBitmap = FinalBitmap.getInstance();
    	finalBitmap.display(holder.caption, cover, null, R.drawable.default_station, holder.caption.getWidth(),holder.caption.getHeight());
    	
    	// The checkbox tag holds the row position, so a change listener can map it back to mlist.
    	holder.check.setTag(position);
    	// The checked state is applied only in edit mode; outside it the checkbox is hidden and
    	// keeps whatever state it last had.
    	if(isEditing) {
    		holder.check.setVisibility(View.VISIBLE);
    		holder.arrow.setVisibility(View.GONE);
    		holder.check.setChecked(data.isChecked);
        }else{
        	holder.check.setVisibility(View.GONE);
    		holder.arrow.setVisibility(View.VISIBLE);
        }
        return convertView;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_favorite_tv, null);
		ViewHolder checkHolder = new ViewHolder();
		checkHolder.caption = (ImageView) convertView.findViewById(R.id.special_feature_layout_imageview);
		checkHolder.name = (TextView) convertView.findViewById(R.id.favorite_item_head);
		checkHolder.subHead = (TextView) convertView.findViewById(R.id.favorite_item_sub_head);
		checkHolder.arrow = (ImageView) convertView.findViewById(R.id.favorite_item_arrow);
		checkHolder.check = (CheckBox) convertView.findViewById(R.id.favorite_item_check);
		if(mCheckListener != null) {
			checkHolder.check.setOnCheckedChangeListener(mCheckListener);
		}
		convertView.setTag(checkHolder);
		return convertView;
	}
	
	private boolean isEditing;
	public class ViewHolder {
		public ImageView caption;
		public TextView name;
		public TextView subHead;
		public ImageView arrow;
		public CheckBox check;
	}

	/**
	 * Does nothing when the mode is unchanged; otherwise it redraws so every row switches between
	 * checkbox and arrow.
	 */
	public void setEditing(boolean isEditting) {
		if (this.isEditing == isEditting) {
			return;
		}
		this.isEditing = isEditting;
			notifyDataSetChanged();
	}

	
}
