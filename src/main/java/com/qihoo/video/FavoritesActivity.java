/*
 * Shows two favorites pages in a swipeable pager, a video list first and a live/TV list second,
 * kept in step with a row of radio tabs. The title bar's second button turns edit mode on and off
 * for the page on screen. The first page shown comes from the launch URI's "index" query
 * parameter, or else from the "position" extra. Resuming, changing page, deleting or finishing an
 * edit all reload the current page widget and leave edit mode. They then enable the edit button
 * only if that widget reports it is editable.
 */
package com.qihoo.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qihoo.video.adapter.ViewPagerAdapter;
import com.qihoo.video.utils.IntentParser;
import com.qihoo.video.widget.CustomViewPager;
import com.qihoo.video.widget.EditWidget;
import com.qihoo.video.widget.FavoriteTVWidget;
import com.qihoo.video.widget.FavoriteVideoWidget;

import java.util.ArrayList;

/**
 * 视频收藏界面
 */
public class FavoritesActivity extends CustomActivity implements
		RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener,
		CustomActivity.OnRightButtonCheckedListener, EditWidget.OnEditListener {

	protected ArrayList<View> mListArray = null;
	protected RadioGroup mRadioGroup = null;
	protected CustomViewPager mViewPager = null;
	/**
	 * Page views in pager order; index 0 is the video list and index 1 the live list, matching
	 * TAB_FAVORITE_NORMAL and TAB_FAVORITE_LIVE.
	 */
	private ArrayList<View> mList = null;

	public static final int TAB_FAVORITE_NORMAL = 0;
	public static final int TAB_FAVORITE_LIVE = 1;

	public static final String POSITION = "position";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites_container);
		String info = getResources().getString(R.string.favorite_title);
		setTitle(info);

		mRadioGroup = (RadioGroup) this.findViewById(R.id.tab_host);
		mRadioGroup.setOnCheckedChangeListener(this);

		mViewPager = (CustomViewPager) findViewById(R.id.pages);
		mViewPager.setOnPageChangeListener(this);

		FavoriteVideoWidget videoFavWidget = new FavoriteVideoWidget(this);
		videoFavWidget.setOnEditListener(this);
		FavoriteTVWidget liveFavWidget = new FavoriteTVWidget(this);
		liveFavWidget.setOnEditListener(this);

		// The add order fixes each page's index, and it must match the order of the radio buttons
		// in tab_host, because both are matched by the same index i.
		mList = new ArrayList<View>();
		mList.add(videoFavWidget);
		mList.add(liveFavWidget);
		ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(mList);
		mViewPager.setAdapter(viewPagerAdapter);

		int position = 0;
		Intent intent = getIntent();
		Uri uri = intent.getData();
		// A launch URI takes priority over the extra. A missing or non-numeric "index" makes
		// parseInt throw, and the catch falls back to page 0. For example, "?index=1" opens the
		// live list.
		if (uri != null) {
			try {
				String item = uri.getQueryParameter("index");
				position = Integer.parseInt(item);
			} catch (Exception e) {
				position = 0;
			}
		}else {
			position = IntentParser.getIntExtra(POSITION, 0, intent);
		}
		// Checking the tab fires onCheckedChanged, which moves the pager. A position at or beyond
		// the number of tabs is ignored.
		setCheckedRadioButtonPosition(position);
		
		// Stores this activity as the base class's checkedListener, the
		// OnRightButtonCheckedListener whose methods are implemented below.
		this.checkedListener = this;

		setSecondButtonDrawable(R.drawable.common_title_edit_btn,
				getResources().getString(R.string.common_edit));

		setSecondButtonMargins(0, 0, 10, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The pager index is used only when it is within mList.
		if (mList.size() > mViewPager.getCurrentItem()) {
			View view = mList.get(mViewPager.getCurrentItem());
			if (view instanceof EditWidget) {
				EditWidget editWidget = (EditWidget) view;
				editWidget.onResume();
				// The widget has just reloaded, so any edit mode left on from before is switched
				// off.
				if (this.getSecondButtonIsChecked()) {
					this.setSecondButtonChecked(false);
				}
				this.setSecondButtonEnabled(editWidget.isEditable());
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first leaves edit mode and only closes the screen when not editing.
		if (this.getSecondButtonIsChecked()) {
			this.setSecondButtonChecked(false);
		} else {
			this.finish();
		}
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int position) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Reads the pager's current item rather than the position argument. The newly shown page
		// is reloaded and forced out of edit mode.
		if ( mList.size() > mViewPager.getCurrentItem()){
			View view = mList.get(mViewPager.getCurrentItem());
			if(view instanceof EditWidget){
				EditWidget editWidget = (EditWidget) view;
				editWidget.onResume();	
				editWidget.setEdit(false);
				this.setSecondButtonChecked(false);
				this.setSecondButtonEnabled(editWidget.isEditable());
			}
		}
		// Keeps the tab row in step when the user swipes.
		this.setCheckedRadioButtonPosition(position);
	}

	private void setCheckedRadioButtonPosition(int position) {
		int count = mRadioGroup.getChildCount();
		if (count > position) {
			RadioButton rb = (RadioButton) mRadioGroup.getChildAt(position);
			rb.setChecked(true);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		int count = mRadioGroup.getChildCount();
		for (int i = 0; i < count; ++i) {
			RadioButton rb = (RadioButton) mRadioGroup.getChildAt(i);
			// Moves the pager only when it is not already on the checked tab's index. This stops a
			// swipe-triggered tab check from moving the pager again.
			if (rb.getId() == checkId && mViewPager.getCurrentItem() != i) {
				mViewPager.setCurrentItem(i,true);
			}
		}
	}

	@Override
	public void onFirstButtonChecked(boolean isChecked) {
		
	}

	@Override
	public void onSecondButtonChecked(boolean isChecked) {
		// Forwards the edit toggle to whichever page is currently shown.
		if ( mList.size() > mViewPager.getCurrentItem()){
			View view = mList.get(mViewPager.getCurrentItem());
			if(view instanceof EditWidget){
				EditWidget editWidget = (EditWidget) view;
				editWidget.setEdit(isChecked);
			}
		}
	}

	@Override
	public void onEdit(EditWidget editWidget, int type) {
		switch (type) {
		case 0:// 全选/取消全选
			// Toggles selection: if every item is selected this deselects all; otherwise it
			// selects all.
			editWidget.selectAll(!editWidget.isSelectAll());
			break;
		case 1:// 删除
			// Deletes, then reloads so isEditable reflects what is left, for example disabling the
			// edit button once the list is empty, and then leaves edit mode.
			editWidget.delete();
			editWidget.onResume();
			setSecondButtonEnabled(editWidget.isEditable());
			this.setSecondButtonChecked(false);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onEdited(EditWidget editWidget) {
		// Same tail as a delete: reload, update the edit button from the widget, and uncheck it.
		editWidget.onResume();
		setSecondButtonEnabled(editWidget.isEditable());
		this.setSecondButtonChecked(false);
	}
}
