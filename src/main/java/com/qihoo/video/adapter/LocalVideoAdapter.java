/*
 * Lists local video files with a thumbnail, title and size, and supports an edit mode for picking
 * files to delete. Selection state lives on each LocalVideoMode's isCheck flag, which both the
 * check box and the mark image toggle while isEdit is true. Outside edit mode, tapping the mark
 * image forwards the row index to RefreshCheckListener.onClick; inside it, check box changes
 * rebuild the checked list and pass it to onSelect. setData swaps the list without notifying, so
 * callers must refresh the view themselves.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.video.model.LocalVideoMode;
import com.qihoo.video.user.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class LocalVideoAdapter extends BaseAdapter {
	private List<LocalVideoMode> data = new ArrayList<LocalVideoMode>();
	private boolean isEdit;
	private RefreshCheckListener listener;
	
	public LocalVideoAdapter(Context context) {
		mContext = context;
	}
	
	@Override
	public int getCount() {
		if (data == null || data.isEmpty()) {
			return 0;
		}
		return data.size();
	}
	
	/**
	 * Leaving edit mode clears every isCheck flag, so a later edit session starts with nothing
	 * selected; the redraw happens only when the mode actually changes.
	 */
	public void setEdit(boolean b){
		if(isEdit!=b){
			isEdit=b;
			if(!isEdit){
				for(LocalVideoMode mode:data){
					mode.isCheck=false;
				}
			}
			notifyDataSetChanged();
		}
	}
	
	public void selectAll(boolean b){
		if(data!=null){
			for(LocalVideoMode mode:data){
				mode.isCheck=b;
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Gathers every checked item into a fresh list and hands it to onSelect. It runs only from the
	 * check box listener, so selectAll and mark-image toggles do not report a new selection.
	 */
	private void calculateDeleteCount(){
		ArrayList<LocalVideoMode> deleteList=new ArrayList<LocalVideoMode>();
		for(LocalVideoMode mode:data){
			if(mode.isCheck){
				deleteList.add(mode);
			}
		}
		if(listener!=null){
			listener.onSelect(deleteList);
		}
	}
	
	public void setRefrshListener(RefreshCheckListener refrshListener){
		this.listener=refrshListener;
	}
	
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	public void setData(List<LocalVideoMode> mList){
		this.data = mList;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LocalVideoMode videoMode=(LocalVideoMode)getItem(position);
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.video_local_list_item, null);
			viewHolder.img = (ImageView)convertView.findViewById(R.id.img);
			viewHolder.tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
			viewHolder.img_mark = (ImageView)convertView.findViewById(R.id.img_mark);
			viewHolder.cbSelect =(CheckBox)convertView.findViewById(R.id.cb_select);
			viewHolder.tvSize=(TextView)convertView.findViewById(R.id.tv_size);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// The click reads the row index back from this tag, so it always follows the position of
		// the latest bind of this recycled view.
		viewHolder.img_mark.setTag(position);
		viewHolder.img_mark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index=(Integer)v.getTag();
				if(isEdit){
					LocalVideoMode videoMode=(LocalVideoMode)getItem(index);
					videoMode.isCheck=!videoMode.isCheck;
					notifyDataSetChanged();
				}else if(listener!=null){
					listener.onClick(index);
				}
			}
		});
		
		if(isEdit){
			viewHolder.cbSelect.setVisibility(View.VISIBLE);
			viewHolder.cbSelect.setTag(videoMode);
			viewHolder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isEdit){
						LocalVideoMode videoMode=(LocalVideoMode)buttonView.getTag();
						videoMode.isCheck=isChecked;
						calculateDeleteCount();
						notifyDataSetChanged();
					}
				}
			});
			// Setting the state only when it differs avoids firing the listener just attached,
			// which would otherwise recompute the selection and request another redraw during
			// binding.
			if(videoMode.isCheck!=viewHolder.cbSelect.isChecked()){
				viewHolder.cbSelect.setChecked(videoMode.isCheck);				
			}
			if(videoMode.isCheck){
				viewHolder.img_mark.setBackgroundResource(R.drawable.bg_list_item_delete_selected);	
	        }else{
	        	viewHolder.img_mark.setBackgroundResource(R.drawable.bg_list_item_delete_normol);		        	
	        }
		}else{
			viewHolder.cbSelect.setVisibility(View.INVISIBLE);
			viewHolder.img_mark.setBackgroundResource(R.drawable.btn_list_item_play_selector);
			// Removing the listener keeps check box changes outside edit mode from touching any
			// item.
			viewHolder.cbSelect.setOnCheckedChangeListener(null);
		}
		viewHolder.tvTitle.setText(data.get(position).title);
		FinalBitmap.getInstance().display(viewHolder.img, "thumbnail://"+data.get(position).url, null, R.drawable.poster_default_bg_h, viewHolder.img.getWidth(), viewHolder.img.getHeight());
		viewHolder.tvSize.setText(getFileSize(videoMode.videoLength));
		return convertView;
	}
	
	/**
	 * Converts a byte count to megabytes and shows it with one decimal and an M, switching to
	 * gigabytes at 1000 MB. For 524288000 bytes this gives 500.0M. For 2147483648 bytes it gives
	 * 2048 MB, which is at least 1000, so 2048 / 1024 gives 2.0G.
	 */
	private String getFileSize(long size){
		float fSize=size/(1024.0f*1024);
		DecimalFormat df = new DecimalFormat("##0.0");
		String fileSize="";
		if(fSize<1000){
			fileSize=df.format(fSize)+"M";
		}else{
			fSize=fSize/1024;
			fileSize=df.format(fSize)+"G";
		}
		return fileSize;
	}
	
	public static class ViewHolder {
		public ImageView img, img_mark;
		public TextView tvTitle,tvSize;
		public CheckBox cbSelect;
	}
	
	private Context mContext;
	
	public interface RefreshCheckListener {
		public void onClick(int position);
		public void onSelect(List<LocalVideoMode> selectNum);
	}
}
