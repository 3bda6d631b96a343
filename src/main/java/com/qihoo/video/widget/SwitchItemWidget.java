/*
 * Row widget that pairs a title label with a SwitchButton and mirrors a SettingsItem's selected
 * flag. setSettingsItem pushes the item's title and state into the views. Each user toggle is
 * written back to the item. A flag-4 item is held off until an SD card is usable, and otherwise a
 * dialog explains why.
 */
package com.qihoo.video.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.video.manager.SDCardManager;
import com.qihoo.video.model.SettingsItem;
import com.qihoo.video.user.R;

public class SwitchItemWidget extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

	private TextView detailTextView = null;
	private SwitchButton switchButton = null;
	private SettingsItem item = null;
	
	public SwitchItemWidget(Context context) {
		this(context, null);
	}

	public SwitchItemWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.switch_item_widget, this, true);
		detailTextView = (TextView) findViewById(R.id.switchItemText);
		switchButton  = (SwitchButton) findViewById(R.id.switchItemSwitchButton);
		switchButton.setOnCheckedChangeListener(this);
	}
	
	/**
	 * The item must be non-null and must be set before any toggle arrives, because setChecked and
	 * onCheckedChanged both dereference it.
	 */
	public void setSettingsItem(SettingsItem item) {
		this.item = item;
		setDetailText(item.getSettingTitle());
		setChecked(item.isSelected());
	}
	
	private void setDetailText(String str) {
		if(str != null && detailTextView != null) {
			detailTextView.setText(str);
		}
	}
	
	/**
	 * Writes back the button's state as read after the change rather than the argument, so the
	 * item ends up matching what the switch actually shows.
	 */
	public void setChecked(boolean checked) {
		if(switchButton != null) {
			switchButton.setChecked(checked);
			item.setSelected(switchButton.isChecked());
		}
	}
	
	public boolean isChecked() {
		if(switchButton != null) {
			return switchButton.isChecked();
		}
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// flag 4: the setting needs a usable SD card before it can be switched on
		if(item.getItemFalg() == 4 && isChecked) {
			if(SDCardManager.getInstance().haveSDCardUsable()) {
				item.setSelected(isChecked);
			}else {
				// The switch is turned back off before the dialog opens, so the item keeps its
				// previous selected value while the prompt is visible.
				switchButton.setChecked(false);
				new AlertDialog.Builder(getContext())
				.setMessage(R.string.switch_need_sdcard)
				.setPositiveButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Dismissing with the cancel button repeats the reset, which
								// leaves the switch off whatever happened while the dialog was
								// open.
								switchButton.setChecked(false);
							}
						}).show();
			}
		}else {
			item.setSelected(isChecked);
		}
	}

}
