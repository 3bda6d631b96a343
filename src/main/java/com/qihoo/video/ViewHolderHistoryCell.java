/*
 * Holds one history row's views and keeps its checkbox and bound History in step, reporting each
 * checked state to the listener. Set the listener before setHistory, since binding reports the
 * bound state at once.
 */
package com.qihoo.video;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolderHistoryCell implements CompoundButton.OnCheckedChangeListener
{
	int position;
	ImageView icon;
	TextView textLabel;
	TextView detailTextlabel;
	CheckBox switchControl;	
	private OnHistoryCheckedChangeListener listener;
	private History history;
	
	public void setOnHistoryCheckedChangeListener(OnHistoryCheckedChangeListener listener){
		this.listener = listener;
	}
	
	public void setHistory(History history){
		if(history != null){
			this.history = history;
			textLabel.setText(history.getTitle());
			detailTextlabel.setText(history.getDetail());
			if(switchControl != null)
			{
				// The state is applied before this holder registers as listener, so on first bind
				// it does not reach onCheckedChanged, which needs history set.
				switchControl.setChecked(history.isChecked());
				switchControl.setOnCheckedChangeListener(this);				
				if(listener != null){
					listener.HistoryCheckedChange(history.isChecked());
				}
			}			
		}
	}
	

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		history.setChecked(isChecked);
		if(listener != null)
		{
			listener.HistoryCheckedChange(isChecked);
		}
	}
}
