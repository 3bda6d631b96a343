/*
 * Lists live programs and lets the user reserve upcoming ones, either by tapping a row or by
 * toggling its check control. Both paths flip the program's reserved flag and hand the program to
 * the reservation listener. Rows come from LiveProgramAdapter, which is filled through
 * setDataList. Scroll-state saving, restoring and redraws go straight to the inner ListView.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qihoo.video.adapter.LiveProgramAdapter;
import com.qihoo.video.listener.IReservationListener;
import com.qihoo.video.model.LiveProgram;
import com.qihoo.video.user.R;

import java.util.List;

public class LiveDetailListWidget extends LinearLayout implements AdapterView.OnItemClickListener, IListView{
	
	
	
	private ListView mListView = null;	
	private LiveProgramAdapter mAdapter = null;
	private IReservationListener mReservListener;
	
	public LiveDetailListWidget(Context context) {
		this(context, null);
	}

	public LiveDetailListWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.livedetaillist_widget, this);

		mListView = (ListView)findViewById(R.id.live_detail_list);
		mAdapter = new LiveProgramAdapter(context);
		mAdapter.setListView(mListView);
		mListView.setAdapter(mAdapter);
		mAdapter.setOnCheckListener(mCheckListener);
		mListView.setOnItemClickListener(this);
	}
	
	
	
	/**
	 * A null list is ignored; the programs reach the adapter as an Object array.
	 */
	public void setDataList(List<LiveProgram> programList){
		if(mAdapter != null && programList != null){
			mAdapter.addItems(programList.toArray());
		}
	}
	
	public void setReservationListener(IReservationListener reservListener){
		mReservListener = reservListener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LiveProgram program = (LiveProgram) mAdapter.getItem(position);
		if (program == null) {
			return ;
		}
		
	
		// Only programs that have not played and are still to play can toggle. The flag flips, the
		// listener is told, and the adapter is notified so the row's check control redraws.
		if (!program.isPlayed() && program.isWillPlay()) {
			program.reserved = !program.reserved;
			doReserved(program);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	public Parcelable onSaveState() {
		if (mListView != null) {
			return mListView.onSaveInstanceState();
		}
		return null;
	}

	@Override
	public void onRestoreState(Parcelable parcelable) {
		if (mListView != null) {
			mListView.onRestoreInstanceState(parcelable);
		}
	}

	@Override
	public void invalidateViews() {
		if (mListView != null) {
			ListAdapter adapter = mListView.getAdapter();
			if (adapter != null && adapter instanceof BaseAdapter) {
				((BaseAdapter) adapter).notifyDataSetChanged();
			}
		}
	}

	
	/**
	 * The adapter attaches this to each row's check control; the program is read from the
	 * control's tag.
	 */
	private CompoundButton.OnCheckedChangeListener mCheckListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			LiveProgram program = (LiveProgram)buttonView.getTag();
			if (program != null) {
				// Returns early when the flag already matches. The setChecked call below fires
				// this listener again, and that second call stops here without a second report.
				if (program.isWillPlay() && program.reserved != isChecked) {
                    program.reserved = isChecked;
                    doReserved(program);
                    // If doReserved changed the flag again, the control is reset to the flag's
                    // value.
                    if(program.reserved != isChecked){
                        buttonView.setChecked(program.reserved);
                    }
                }
			}
		}
	};	
	
	private void doReserved(LiveProgram program){
		if(mReservListener != null){
			mReservListener.doReserved(program);
		}
	}
	
	public void scrollToPlayingProgram(int position){
		// Selects the row before the given position, never below 0: position 5 selects 4, and 0
		// stays 0.
		mListView.setSelection(Math.max(0, position - 1));
	}
	
	public void updateDate(){
		if (mAdapter != null) {
			mAdapter.updateDate();
		}
	}
}
