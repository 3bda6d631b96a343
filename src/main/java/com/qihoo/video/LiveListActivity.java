/*
 * Shows live TV channel categories as a horizontal bar of radio-button tabs paired with swipeable
 * pages. onCreate builds the views and starts a catalog request. When it returns an ordered map of
 * category id to title, each entry gets one tab and one LiveListWidget page at the same index, and
 * then the pager adapter is installed. Checking a tab moves the pager, and selecting a page checks
 * the matching tab and scrolls the bar toward it, so the tabs in mRadioGroup and the pages in
 * mViewList must stay aligned. Favorite toggles coming from pages are saved through TVManager.
 */
package com.qihoo.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.qihoo.video.adapter.ChannelPagerAdapter;
import com.qihoo.video.database.TVManager;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.LiveCatalogTabRequest;
import com.qihoo.video.model.LiveProgram;
import com.qihoo.video.model.LiveStationInfo;
import com.qihoo.video.utils.MainThreadHandlerUtil;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.widget.LiveListWidget;
import com.qihoo.video.widget.SegmentItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LiveListActivity extends NetWokUnReachableActivity implements ViewPager.OnPageChangeListener,
		RadioGroup.OnCheckedChangeListener, AsyncRequest.OnRecivedDataListener,
		CustomActivity.OnRightButtonClickListener, LiveListWidget.OnCheckedListener<LiveStationInfo>,
		AsyncRequest.OnDialogCanceledListener {
	/**
	 * Pages in the same order as the radio buttons in mRadioGroup, so page i belongs to tab i.
	 */
	private List<View> mViewList = null;
	private ViewPager mViewPager = null;
	private RadioGroup mRadioGroup = null;
	private HorizontalScrollView mChannelTabsBar = null;
	private ChannelPagerAdapter mPagerAdapter = null;
	/**
	 * Set only while a catalog request is pending, which makes OnReLoad ignore repeat calls;
	 * OnRecivedData clears it on every path.
	 */
	private LiveCatalogTabRequest mTabRequest;
	private TVManager mTVManager;
	/**
	 * Arms the last-page toast: any scroll-state change sets it, and page selection or showing the
	 * toast clears it, so the hint appears once per drag.
	 */
	private boolean isToast;
	/**
	 * One Toast is kept and its text replaced, so quick repeated prompts do not queue up behind
	 * each other.
	 */
	private Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTVManager = TVManager.getInstance(this);
		setContentView(R.layout.channel_list_activity);
		initTitleView();
		setOnRightButtonClickListener(this);
		initView();
		// Must follow initView, because the response handler adds tabs and pages to the group and
		// list that initView creates.
		requestData();
	}

	private void initView() {
		mChannelTabsBar = (HorizontalScrollView) findViewById(R.id.channel_tabs_bar);
		mRadioGroup = (RadioGroup) findViewById(R.id.segment_radio_group);
		if (mRadioGroup != null) {
			mRadioGroup.setOnCheckedChangeListener(this);
			// Stays hidden until the delayed layout pass in OnRecivedData decides whether there is
			// more than one tab.
			mRadioGroup.setVisibility(View.INVISIBLE);
		}
		mViewPager = (ViewPager) findViewById(R.id.channel_pager);
		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(this);
		}
		mViewList = new ArrayList<View>();
	}

	private void initTitleView() {
		setTitle(R.string.title_live_list_text);
		setFirstButtonDrawable(R.drawable.title_btn_collection);
		setSecondButtonDrawable(R.drawable.title_btn_remind);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Before the catalog arrives mViewList is empty while getCurrentItem returns 0, so without
		// this check get would throw.
		if (mViewPager.getCurrentItem() < mViewList.size()) {
			View currentItem = mViewList.get(mViewPager.getCurrentItem());
			if (currentItem != null && currentItem instanceof LiveListWidget) {
				((LiveListWidget) currentItem).onResume();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void requestData() {
		OnReLoad();// 加载直播列表栏目
	}

	@Override
	public void onPageScrollStateChanged(int position) {
		isToast = true;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// A zero pixel offset at the last index means the drag cannot move further; with 5 tabs
		// that is position 4. A single tab never shows the toast.
		if (mRadioGroup.getChildCount() > 1 && position == mRadioGroup.getChildCount() - 1 && positionOffsetPixels == 0
				&& isToast) {
			isToast = !isToast;
			showToast(R.string.string_last_page);
		}
	}

	@Override
	public void onPageSelected(int position) {
		Log.d("onPageSelected", position + "..");
		isToast = false;
		if (mRadioGroup.getChildCount() > position) {
			RadioButton button = (RadioButton) mRadioGroup.getChildAt(position);
			button.setChecked(true);
			Log.d("mRadioGroup", mRadioGroup.getWidth() + "");
			int buttonLeft = button.getLeft();
			int barLeft = mChannelTabsBar.getScrollX();
			int barWidth = mChannelTabsBar.getMeasuredWidth();
			Log.d("channelTabsBar",
					mChannelTabsBar.getScrollX() + "getMaxScrollAmount:" + mChannelTabsBar.getMaxScrollAmount()
							+ "width: " + mChannelTabsBar.getMeasuredWidth());
			Log.d("channelTabsBar", "buttonLeft = " + buttonLeft + ", barLeft = " + barLeft + ", barWidth = "
					+ barWidth);
			// Recenters when the button sits past the middle of the visible bar or less than 120
			// px from its left edge; e.g. barWidth 720, scrollX 0, buttonLeft 500 gives 500 > 360,
			// so the bar scrolls to 140.
			if (buttonLeft - barLeft > barWidth / 2 || buttonLeft - barLeft < 120) {
				Log.d("channelTabsBar", "buttonLeft");
				mChannelTabsBar.smoothScrollTo(buttonLeft - barWidth / 2, mChannelTabsBar.getTop());
			}
			// Lets the newly shown page refresh itself, as onResume does for the page that is
			// already visible.
			if (mViewPager.getCurrentItem() < mViewList.size()) {
				View currentItem = mViewList.get(mViewPager.getCurrentItem());
				if (currentItem != null && currentItem instanceof LiveListWidget) {
					((LiveListWidget) currentItem).onResume();
				}
			}
		}
	}

	private void showToast(int id) {
		if (id > 0) {
			if (mToast == null) {
				mToast = Toast.makeText(this, getResources().getString(id), Toast.LENGTH_SHORT);
			} else {
				mToast.setText(getResources().getString(id));
			}
			mToast.show();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int count = group.getChildCount();
		for (int i = 0; i < count; i++) {
			RadioButton btn = (RadioButton) group.getChildAt(i);
			if (btn.getId() == checkedId) {
				// Skips pages already shown; onPageSelected checks this same button, so the
				// comparison stops the two listeners from driving each other.
				if (mViewPager.getCurrentItem() != i) {
					mViewPager.setCurrentItem(i, true);
				}
			}
		}
	}

	@Override
	public void onFirstButtonClick() {
		Intent intent = new Intent(this, FavoritesActivity.class);
		intent.putExtra("position", 1);
		startActivity(intent);
	}

	@Override
	public void onSecondButtonClick() {
		Intent intent = new Intent(this, ReservationActivity.class);
		startActivity(intent);
	}

	@Override
	public void OnReLoad() {
		// 加载直播列表栏目
		if (NetWorkState.isNetworkAvailable(this)) {
			// A request already in flight makes this call a no-op.
			if (mTabRequest == null) {
				mTabRequest = new LiveCatalogTabRequest(this, null, null);
				mTabRequest.setOnRecivedDataListener(this);
				mTabRequest.setOnDialogCanceledListener(this);
				mTabRequest.executeOnPoolExecutor(6);
				startLoading();
			}
		} else {
			netWorkUnreachable();
		}

	}

	/**
	 * Category id to title from the last response; the LinkedHashMap iteration order decides the
	 * tab order.
	 */
	LinkedHashMap<String, String> liveTabMap;

	@Override
	public void OnRecivedData(AsyncRequest request, Object data) {
		Log.d("LiveTabs", "LiveTabs .OnRecivedData.");
		if (data != null && request instanceof LiveCatalogTabRequest) {
			try {
				Log.d("LiveTabs", "value recieved...");
				if (data instanceof LinkedHashMap<?, ?>) {
					// The cast is unchecked; a non-String key or value fails inside the loop, and
					// the catch below stops the build, leaving the tabs added so far.
					liveTabMap = (LinkedHashMap<String, String>) data;
					Iterator<Map.Entry<String, String>> iter = liveTabMap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, String> entry = iter.next();
						String id = entry.getKey();
						String title = entry.getValue();
						SegmentItem item = new SegmentItem(this);
						item.setText(title);
						mRadioGroup.addView(item);
						LiveListWidget pannel = new LiveListWidget(this);
						pannel.setOnCheckedChangeListener(this);
						// The key must parse as a decimal integer; it becomes the page's tid
						// before that page starts its own query.
						pannel.tid = Integer.parseInt(id);
						pannel.excuteQuery(null, null);
						mViewList.add(pannel);
					}
					mPagerAdapter = new ChannelPagerAdapter(mViewList);
					mViewPager.setAdapter(mPagerAdapter);
					// The check uses the page list, not the pager's child views, so the first
					// tab is pre-checked before the pager has laid out its pages.
					if (mViewList.size() > 0) {
						mViewPager.setCurrentItem(0);
						RadioButton button = (RadioButton) mRadioGroup.getChildAt(0);
						button.setChecked(true);
					}
					// 等布局完成后，按标签栏宽度调整各标签的间距
					MainThreadHandlerUtil.getMainThreadHandler().postDelayed(new Runnable() {

						@Override
						public void run() {
							int padding_x = (int) getResources().getDimension(R.dimen.segment_item_padding_widget);
							int padding_y = (int) getResources().getDimension(R.dimen.segment_item_padding);
							// Splits the free bar width into extra side padding per tab; e.g. bar
							// 720, group 480 and 4 tabs gives (720-480)/8 = 30 added to each side.
							// Math.max avoids a divide by zero when there are no tabs.
							int padding = padding_x + (mChannelTabsBar.getMeasuredWidth() - mRadioGroup.getWidth())
									/ (Math.max(mRadioGroup.getChildCount(), 1) * 2);
							Log.d("padding", padding + "");
							// Padding is only widened when the tabs do not fill the bar; a wider
							// group keeps its size and the bar scrolls.
							if (mRadioGroup.getWidth() < mChannelTabsBar.getMeasuredWidth()) {
								for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
									SegmentItem radio = (SegmentItem) mRadioGroup.getChildAt(i);
									Log.d("for in ", padding + "");
									radio.setPadding(padding, padding_y, padding, padding_y);
								}
							}
							// A single tab, or none, hides the bar entirely instead of showing it.
							if (mRadioGroup.getChildCount() > 1) {
								mRadioGroup.setVisibility(View.VISIBLE);
							} else {
								mRadioGroup.setVisibility(View.GONE);
							}
						}
					}, 100);
					loadingFinished();
				} else {
					// A non-map response counts as empty: the user is told and the activity
					// closes.
					showToast(R.string.no_data);
					finish();
				}
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		} else {
			// Null data or a response to some other request is handled like a network failure.
			netWorkUnreachable();
		}
		// Cleared on every path so that OnReLoad can start a new request later.
		mTabRequest = null;
	}

	@Override
	public void onCheckStateChanged(LiveStationInfo info, boolean isFavority) {
		// Acts only when the state really changes, so a repeated callback with the same value
		// neither writes to TVManager again nor shows another toast.
		if (info != null && info.isCollected() != isFavority) {
			info.setCollected(isFavority);
			if (info.isCollected()) {
				TVManager.getInstance(this).collectTVChannel(info); // 收藏电视频道
				showToast(R.string.add_favorite_prompt);
			} else {
				TVManager.getInstance(this).cancelTVChannel(info); // 取消收藏电视频道
				showToast(R.string.delete_favorite_prompt);
			}
		}
	}

	private void updateRightButton() {
		ArrayList<LiveStationInfo> channels = mTVManager.getFavoriteChannels();
		ArrayList<LiveProgram> programs = mTVManager.getPrograms();
		// Adds a count suffix only when it is nonzero; e.g. 3 favorites give "(3)", while none
		// give an empty suffix.
		String collectText = getString(R.string.string_live_top_collect, channels.size() > 0 ? "(" + channels.size()
				+ ")" : "");
		setButtonText(0, collectText, true);
		String resersedText = getString(R.string.string_live_top_reserved, programs.size() > 0 ? "(" + programs.size()
				+ ")" : "");
		setButtonText(1, resersedText, true);
	}

	@Override
	public void onCanceled() {
		// Cancelling the loading dialog closes the whole screen rather than leaving it without
		// tabs.
		finish();
	}
}
