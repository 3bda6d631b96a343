/*
 * Binds live TV station items into rows showing the channel name, the current programme name, a
 * poster and a favourites check box. getView delegates to getRenderView, which inflates a row and
 * caches its child views in a ViewHolder tag on first use, then reuses them for recycled views.
 * The check box is tagged with the row's LiveStationInfo and takes its checked state from
 * TVManager's collected check, so the shared listener can tell which station was toggled.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.video.database.TVManager;
import com.qihoo.video.model.LiveStationInfo;
import com.qihoo.video.user.R;

import net.tsz.afinal.FinalBitmap;

public class LiveListViewAdapter extends ListViewAdapter{
	public LiveListViewAdapter(Context context) {
		super(context);
	}
	private CompoundButton.OnCheckedChangeListener mCheckListener;
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){
		mCheckListener = listener;
	}
	
	public void setCategory(int category){
	}
	private View getRenderView(int position, View convertView,
			ViewGroup parent){
		ViewHolder holder = null;
		if(convertView==null){
			convertView =  LayoutInflater.from(this.mContext).inflate(R.layout.live_list_item, null);
			holder = new ViewHolder();
			holder.mChannelName = (TextView)convertView.findViewById(R.id.live_tv_channel);
			holder.mVideoName = (TextView)convertView.findViewById(R.id.live_tv_name);
			holder.mChannelPoster = (ImageView)convertView.findViewById(R.id.live_iv_poster);
			holder.mFavoritesBox = (CheckBox)convertView.findViewById(R.id.live_btn_favorites);
			// The listener is attached only when a row is inflated, so it must be set before the
			// list first draws; rows created earlier keep whatever listener they had.
			if(mCheckListener!=null)
				holder.mFavoritesBox.setOnCheckedChangeListener(mCheckListener);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		LiveStationInfo liveInfo = (LiveStationInfo)getItem(position);
		holder.mChannelName.setText(liveInfo.getTvName());
		holder.mVideoName.setText(liveInfo.getPlayName());
		holder.mFavoritesBox.setTag(liveInfo);
		holder.mFavoritesBox.setChecked(TVManager.getInstance(mContext).isCollected(liveInfo));
		String posterUrl=liveInfo.getCover();
		// An empty or null cover shows the default poster directly; otherwise FinalBitmap loads
		// the URL with the same drawable as its fallback, sized to the image view's current width
		// and height.
		if(TextUtils.isEmpty(posterUrl)){
			holder.mChannelPoster.setImageResource(R.drawable.widget_default_poster);
		}else{
			FinalBitmap.getInstance().display(holder.mChannelPoster, posterUrl, null, R.drawable.widget_default_poster, holder.mChannelPoster.getWidth(), holder.mChannelPoster.getHeight());
		}
		return convertView;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		return getRenderView(position, convertView, parent);
	}
	static class ViewHolder{
		TextView mChannelName;
		TextView mVideoName;
		ImageView mChannelPoster;
		CheckBox mFavoritesBox;
	}
	@Override
	protected void OnScrapHeap(View view) {
		
	}
}
