/*
 * Shows the HistoryActivity list in a mini style: it sets launchFrom before the base onCreate,
 * then restyles the background and clear-all button, and hides that button on resume when the list
 * is empty.
 */
package com.qihoo.video;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 播放记录UI
 */
public class MiniHistoryActivity extends HistoryActivity{

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			//设置启动activity
			launchFrom = 1;
			
			super.onCreate(savedInstanceState);
			
			LinearLayout historyLayout = (LinearLayout) findViewById(R.id.all_layout);
			if (historyLayout != null)
			{
				historyLayout.setBackgroundResource(R.drawable.mini_history_layout_bg);
			}
			setSecondButtonBackgroundDrawable(R.drawable.mini_history_clear_all_selector);
			setSecondButtonMargins(0, 0, 0, 0);
		}
		
		@Override
		public void onResume()
		{
			super.onResume();
			// A null manager also hides the clear button.
			if ( (null == manager) || (0 == manager.getCount()) )
			{
				//隐藏清空按钮
				setSecondButtonVisibility(View.GONE);
			}
		}
}
