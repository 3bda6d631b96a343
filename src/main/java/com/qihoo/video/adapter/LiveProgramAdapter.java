/*
 * Lists the programmes of a live channel and colours each row by whether it has been played, is
 * playing now or is still to come. getView records the row that reports isPlaying in
 * playingProgram. updateDate uses that record to refresh the list shortly before that programme
 * ends, so the highlight can move on. Each row's check box carries its LiveProgram as a tag, so
 * the listener from setOnCheckListener knows which programme to reserve.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.qihoo.video.model.LiveProgram;
import com.qihoo.video.user.R;

public class LiveProgramAdapter extends ListViewAdapter{
	private Context mContext;
	private CompoundButton.OnCheckedChangeListener mCheckListener;
	public LiveProgramAdapter(Context context) {
		super(context);
		mContext=context;
	}

	public void setOnCheckListener(
			CompoundButton.OnCheckedChangeListener checklistener){
		this.mCheckListener=checklistener;
	}
	
	@Override
	public int getCount() {
		return infos == null ? 0 : infos.size();
	}

	@Override
	public Object getItem(int position) {
		if(position<getCount() && position >-1)
			return infos.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.video_program_list_item, null);
			holder = new ViewHolder();
			holder.mTimeText = (TextView)convertView.findViewById(R.id.tv_text);
			holder.mNameText = (TextView)convertView.findViewById(R.id.tv_name);
			holder.mStateCheck = (CheckBox)convertView.findViewById(R.id.btn_status);
			holder.mStateCheck.setOnCheckedChangeListener(mCheckListener);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		LiveProgram	program = (LiveProgram)getItem(position);
		holder.mTimeText.setText(program.showTime);
		holder.mNameText.setText(program.name);
		// Clears any playing label left on a recycled row before the state branches below decide
		// the row's look.
		holder.mStateCheck.setText("");
		holder.mStateCheck.setTag(program);
		// These defaults give the played look; a zero reserve value removes the reserve drawable
		// for played and playing rows.
		int textColor=R.color.progtam_list_text;
		int background=R.drawable.program_list_default_bg;
		int reserve=R.drawable.program_check_reserver;
		if(program.isPlayed()){
			reserve=0;
		}else if(program.isPlaying()){
			playingProgram=program;
			holder.mStateCheck.setTextColor(mContext.getResources().getColor(R.color.progtam_list_text));
			holder.mStateCheck.setText(R.string.live_station_playing);
			background=R.color.program_list_selected_bg;
			textColor=R.color.progtam_list_selected_text;
			reserve=0;
		}else{
			holder.mStateCheck.setChecked(program.reserved);
			textColor=R.color.progtam_list_unplayed_text;
		}
		holder.mStateCheck.setBackgroundResource(reserve);
		holder.mTimeText.setTextColor(mContext.getResources().getColor(textColor));
		holder.mNameText.setTextColor(mContext.getResources().getColor(textColor));
		convertView.setBackgroundResource(background);
		return convertView;
	}

	  
	static class ViewHolder{
		TextView mTimeText;
		TextView mNameText;
		CheckBox mStateCheck;
	}

	@Override
	protected void OnScrapHeap(View view) {
		
	}
	
	private LiveProgram playingProgram;
	/**
	 * Only a playing programme recorded by getView can trigger a refresh. The check fires once the
	 * end time is within 6000 ms or already past: an end timestamp 5000 ms ahead gives 5000 <=
	 * 6000 and calls notifyDataSetChanged.
	 */
	public void updateDate() {
		if(playingProgram!=null){
			long currrent=	System.currentTimeMillis();
			if(playingProgram.getEndTimeStamp()-currrent<=6000){
				notifyDataSetChanged();
			}
		}
	}
}
