/*
 * Hosts two offline-video pages, downloaded and downloading, in a ViewPager kept in step with a
 * RadioGroup, and lets the title bar's second button switch the visible page's edit mode. onCreate
 * builds the pages and picks the start page from the download task count. onResume registers this
 * activity as an observer of file changes and external-video copying and starts the external
 * manager, and onPause undoes both. update removes deleted files' tasks and refreshes the
 * downloaded page. Each page change, resume or back press takes the pages out of edit mode and
 * unchecks the button.
 */
package com.qihoo.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qihoo.video.adapter.ViewPagerAdapter;
import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.download.DownloadedGroupManager;
import com.qihoo.video.manager.ExternalVideoManager;
import com.qihoo.video.model.DownloadGroup;
import com.qihoo.video.utils.DownloadFileChangedObservable;
import com.qihoo.video.widget.CustomViewPager;
import com.qihoo.video.widget.DownloadedWidget;
import com.qihoo.video.widget.DownloadingWidget;
import com.qihoo.video.widget.OffLineWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MiniOffLineActivity extends CustomActivity implements RadioGroup.OnCheckedChangeListener,
									ViewPager.OnPageChangeListener,
									CustomActivity.OnRightButtonCheckedListener,
									CustomActivity.OnRightButtonClickListener,
									OffLineWidget.OnEditTitleBarButtonListener,
									Observer{
	/**
	 * Intent键值
	 */
	public static final String KEY_PAGE_INDEX = "index";
	
	/**
	 * 页面列表
	 */
	protected ArrayList<View> mListArray = null;
	
	/**
	 * RadioGroup,用于联动ViewPager
	 */
	protected RadioGroup mRadioGroup = null;
	
	/**
	 * ViewPager
	 */
	protected CustomViewPager mViewPager = null;
	
	/**
	 * ViewPager适配器
	 */
	protected ViewPagerAdapter mViewPagerAdapter = null;
	
	/**
	 * Kept as a direct reference so update and showStatusBar can reach the downloaded page without
	 * casting.
	 */
	private DownloadedWidget mDownloadedWidget;
	
	private DownloadingWidget mDownloadingWidget;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		//设置启动activity
		launchFrom = 1;
			
		super.onCreate(savedInstanceState);
		
		//设置ContentView
		setContentView(R.layout.activity_offline);
		
		//设置Title
		setTitle(R.string.mydownload);
		
		LinearLayout historyLayout = (LinearLayout) findViewById(R.id.all_layout);
		if (historyLayout != null)
		{
			historyLayout.setBackgroundResource(R.drawable.mini_history_layout_bg);
		}
		
		//获取RadioGroup，以及ViewPager
		mRadioGroup = (RadioGroup) findViewById(R.id.controller_header_layout_radio_group);
		// The third tab is hidden, leaving two tabs for the two pages.
		mRadioGroup.getChildAt(2).setVisibility(View.GONE);
		mRadioGroup.setOnCheckedChangeListener(this);
		mViewPager = (CustomViewPager) findViewById(R.id.offline_activity_view_pager);
		mViewPager.setOnPageChangeListener(this);
		findViewById(R.id.rg).setVisibility(View.GONE);
		findViewById(R.id.view_pager).setVisibility(View.GONE);
		
		//创建ListArray，加入每个页面
		mListArray = new ArrayList<View>();
		
		//第一个页面，已下载页面
		mDownloadedWidget = new DownloadedWidget(this);
		// The widgets call back through setEditTitleBarButton and setEditTitleBarButtonEnabled.
		mDownloadedWidget.setEditListener(this);
		mListArray.add(mDownloadedWidget);
		
		//第二个页面，正在下载页面
		mDownloadingWidget = new DownloadingWidget(this);
		mDownloadingWidget.setEditListener(this);
		mListArray.add(mDownloadingWidget);
		
		//创建适配器，装载页面
		mViewPagerAdapter = new ViewPagerAdapter(mListArray);
		mViewPager.setAdapter(mViewPagerAdapter);
		
		//第二个按钮控制管理任务
		setSecondButtonBackgroundDrawable(R.drawable.mini_history_clear_all_selector);
		String firstText = getResources().getString(R.string.edit);
		String secondText = getResources().getString(R.string.allselect);

		//设置监听
		checkedListener = this;
		
		//设置按钮文字和间距
		setSecondButtonText(secondText, firstText);
		setSecondButtonMargins(0, 0, 0, 0);
		
		//页面跳转
		updatePageEditMode();
		
		directToPage();
	}
	
	private void directToPage() {
		// For example, 3 tasks jump to the downloading page and 0 tasks to the downloaded page,
		// both without animation.
		if (CommonProvider.getInstance().getCount() > 0) {  //有下载任务
			// 跳到正在下载
			mViewPager.setCurrentItem(1,false);
		}else{
			mViewPager.setCurrentItem(0, false);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		// The new intent's extras are not read, and only the task count chooses the page.
		directToPage();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onResume()
	{
		// Every page leaves edit mode with the second button unchecked before it refreshes its own
		// data.
		for (View v : mListArray)
		{
			if (v instanceof OffLineWidget)
			{
				OffLineWidget offLineWidget = (OffLineWidget) v;
				//设置编辑任务按钮为关闭状态
				setSecondButtonChecked(false);
				//设置为非编辑状态
				offLineWidget.setEditing(false);
				offLineWidget.onResumeView();
			}
		}
		// Registering here and removing in onPause means updates arrive only while the screen is
		// in the foreground.
		DownloadFileChangedObservable.getInstance().addObserver(this);
		
		// Created lazily here. onPause depends on this having run first.
		if(mExternalManager == null){
			mExternalManager = ExternalVideoManager.getInstance();
		}
		mExternalManager.addObserver(this);
		mExternalManager.start();
		// Shows the copying message at once if a copy is already in progress.
		showStatusBar(null);
		
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		for (View v : mListArray)
		{
			if (v instanceof OffLineWidget)
			{
				OffLineWidget offLineWidget = (OffLineWidget) v;
				offLineWidget.onPauseView();
			}
		}
		DownloadFileChangedObservable.getInstance().deleteObserver(this);
		mExternalManager.deleteObserver(this);
		mExternalManager.stop();
		super.onPause();
	}
	
	
	
	/** 退出时的逻辑 */
	private void exitOffLineActivity()
	{
		//判断是否为继续编辑页面
		View view = getCurrentView();
		// Only OffLineWidget pages have an edit mode to leave.
		if ( (null == view) || (!(view instanceof OffLineWidget)) )
		{
			return ;
		}
		
		OffLineWidget offLineWidget = (OffLineWidget) view;
		if (offLineWidget.isEditing())
		{
			//取消编辑模式
			offLineWidget.setEditing(false);
			setSecondButtonChecked(false);
		}
	}
	
	/*
	 * 返回按钮点击
	 */
	@Override
	public void onBackClick()
	{
		//退出离线播放界面
		exitOffLineActivity();
		//关闭界面
		finish();
	}

	@Override
	public void onCheckedChanged(RadioGroup containerView, int viewId)
	{
		// Maps the checked radio id to its child index, which is also the page index. For example,
		// checking child 1 while page 0 shows calls setCurrentItem(1, true). Checking the tab of
		// the current page is skipped, so its edit mode is not reset.
		int childCount = mRadioGroup.getChildCount();
		//设置RadioGroup按钮状态
		for (int i = 0; i < childCount; i++)
		{
			RadioButton childButton = (RadioButton) mRadioGroup.getChildAt(i);
			int tempViewId = childButton.getId();

			//设置选定按钮
			if (tempViewId == viewId)
			{
				if (mViewPager.getCurrentItem() == i)
				{
					//不需要变换页面
					continue;
				}
				mViewPager.setCurrentItem(i, true);
				
				//更新页面编辑模式
				updatePageEditMode();
			}
		}
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {}


	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}


	@Override
	public void onPageSelected(int pagePosition)
	{
		int childCount = mRadioGroup.getChildCount();
		// setChecked triggers onCheckedChanged. That handler makes no change because the pager is
		// already on this page.
		if (childCount > pagePosition)
		{
			//设置选中页面
			RadioButton tempButton = (RadioButton) mRadioGroup.getChildAt(pagePosition);
			tempButton.setChecked(true);
			
			//更新页面编辑模式
			updatePageEditMode();
		}
	}

	/**
	 * 根据页面编辑状态机，改变第二个按钮的状态
	 */
	private void updatePageEditMode()
	{
		//设置全选按钮
		setSecondButtonChecked(false);

		//设置编辑任务按钮
		OffLineWidget widget = (OffLineWidget) mListArray.get(mViewPager.getCurrentItem());
		if(mViewPager.getCurrentItem() == 0 || mViewPager.getCurrentItem() == 1){
			widget.checkedSdCard();
		}
		widget.setEditing(false);
		// INVISIBLE hides the button but keeps its space in the title bar.
		boolean isEdit = widget.isEditButtonEnabled();
		if (isEdit)
		{
			setSecondButtonVisibility(View.VISIBLE);
		}
		else
		{
			setSecondButtonVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置监听
	 */
	@Override
	public void onFirstButtonChecked(boolean isChecked) {}


	@Override
	public void onSecondButtonChecked(boolean isChecked)
	{
		Log.d(this.getClass().toString(), "onSecondButtonChecked");
		onEditButtonClicked();
	}
	
	private void onEditButtonClicked()
	{
		OffLineWidget offLineWidget = (OffLineWidget) mListArray.get(mViewPager.getCurrentItem());
		// Edit mode follows the button's current check state, so each click or check toggles the
		// page to match it.
		boolean isChecked = getSecondButtonIsChecked();
		//设置是否为编辑模式，true为编辑模式
		offLineWidget.setEditing(isChecked);
	}

	/**
	 * 设置监听
	 */
	@Override
	public void onFirstButtonClick() {}


	@Override
	public void onSecondButtonClick()
	{
		onEditButtonClicked();
	}
	
	/**
	 * 退出编辑状态时修改页面编辑按钮的状态
	 */
	@Override
	public void setEditTitleBarButton(boolean isEditing)
	{
		// Only leaving edit mode is mirrored onto the button. A widget entering edit mode leaves
		// the button as it is.
		if (false == isEditing)
		{
			setSecondButtonChecked(isEditing);
		}
	}
	
	private View getCurrentView()
	{
		return mListArray.get(mViewPager.getCurrentItem());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The first back press while editing only leaves edit mode and consumes the event.
		// Otherwise the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			View view = getCurrentView();
			if ( (null == view) || (!(view instanceof OffLineWidget)) )
			{
				//只有离线界面需要处理事件
			}
			else
			{
				OffLineWidget offLineWidget = (OffLineWidget) view;
				if (offLineWidget.isEditing())
				{
					//取消编辑模式
					offLineWidget.setEditing(false);
					setSecondButtonChecked(false);
					return true;
				}
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void setEditTitleBarButtonEnabled(boolean hasItem, int page)
	{ 
		
		// Callbacks from the page that is not showing are ignored, so a background page's item
		// count cannot toggle the button for the visible one.
		if (mViewPager.getCurrentItem() == page)
		{
			if (hasItem)
			{
				//显示编辑按钮
				setSecondButtonVisibility(View.VISIBLE);
			}
			else
			{
				//隐藏编辑按钮
				setSecondButtonVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if(observable instanceof DownloadFileChangedObservable){ //下载文件改变
			// Null data is ignored. For a deleted file the task with that path is removed, and the
			// downloaded page refreshes after any non-null change.
			if(data == null){
				return;
			}
			Log.e(this.getClass().toString(), "data = " + data);
			// The cast expects every non-null notification to carry a FileInfo.
			DownloadFileChangedObservable.FileInfo fileInfo = (DownloadFileChangedObservable.FileInfo) data;
			if(fileInfo != null && fileInfo.isDeleted() ){ //文件被删除
				DownloadedGroupManager downloadedGroupManager = CommonProvider.getInstance().getDownloadedGroupManager();
				if(downloadedGroupManager != null){
					downloadedGroupManager.deleteDownloadTaskByPath(fileInfo.getPath());
				}
			}
			
			mDownloadedWidget.onChangeAdapter();

		}else if(observable instanceof ExternalVideoManager){
			// A copy state updates the status bar. Every notification from the external manager
			// then reloads its file list into the downloaded page.
			if(data instanceof ExternalVideoManager.CopyState){
				ExternalVideoManager.CopyState state = (ExternalVideoManager.CopyState) data;
			
				showStatusBar(state);
			}
			List<DownloadGroup> downloadGroups = mExternalManager.getFileList();
			refreshDownloadedWidget(downloadGroups);
		}
	}
	
	private void showStatusBar(ExternalVideoManager.CopyState state){
		if(mExternalManager.isWorking()){
			mDownloadedWidget.STATUS_BAR_HELPER.showMessage(R.string.copying_external, true);
		}else{
			mDownloadedWidget.STATUS_BAR_HELPER.hide();
		}
	}
	
	private void refreshDownloadedWidget(List<DownloadGroup> list){
		// Each group is marked not new and saved before the list goes to the widget. An empty list
		// saves nothing but still refreshes the widget.
		if(mListArray.size() > 0){
			DownloadedWidget widget = (DownloadedWidget) mListArray.get(0);
			List<DownloadGroup> downloadGroups = list;
			for(DownloadGroup downloadGroup : downloadGroups){
				downloadGroup.isNew = false;
				downloadGroup.saveGroup();
			}
			widget.setExternalVideoList(downloadGroups);
			widget.onChangeAdapter();
		}
	}
	
	/**
	 * Assigned and started in onResume, and stopped and unregistered in onPause.
	 */
	protected ExternalVideoManager mExternalManager;
}
