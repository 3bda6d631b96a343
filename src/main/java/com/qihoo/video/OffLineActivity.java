/*
 * Hosts three paged offline-video lists (DownloadedWidget, DownloadingWidget and
 * MagicPocketWidget) and keeps the pager and a radio group showing the same page. It also drives
 * one shared title-bar edit button for whichever page is showing. A page change from either the
 * pager or the radio group goes through updatePageEditMode, which turns editing off and re-reads
 * the current widget's edit-button state. While resumed, the activity observes file-change,
 * external-video and clean-master observables and passes their effects into the downloaded and
 * downloading widgets; onPause removes each of these registrations. A stored settings flag
 * controls a dot on the last radio button until that page is first opened.
 */
package com.qihoo.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qihoo.dynamic.DotCount;
import com.qihoo.video.adapter.ViewPagerAdapter;
import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.download.DownloadedGroupManager;
import com.qihoo.video.manager.ExternalVideoManager;
import com.qihoo.video.model.DownloadGroup;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.AppSettings;
import com.qihoo.video.utils.DownloadFileChangedObservable;
import com.qihoo.video.utils.IntentParser;
import com.qihoo.video.widget.CustomViewPager;
import com.qihoo.video.widget.DownloadedWidget;
import com.qihoo.video.widget.DownloadingWidget;
import com.qihoo.video.widget.MagicPocketWidget;
import com.qihoo.video.widget.OffLineWidget;
import com.qihoo.video.widget.SegmentItem;
import com.qihoo.video.widget.StorageStateBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class OffLineActivity extends CustomActivity implements
        RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener,
        CustomActivity.OnRightButtonCheckedListener, CustomActivity.OnRightButtonClickListener,
        OffLineWidget.OnEditTitleBarButtonListener, Observer {

    /**
     * Read both as a URI query parameter and as an extras key when choosing the starting page.
     */
    public static final String KEY_PAGE_INDEX = "index";
    protected RadioGroup mRadioGroup = null;
    protected CustomViewPager mViewPager = null;
    /**
     * Page order is fixed by onCreate: 0 downloaded, 1 downloading, 2 magic pocket. Radio buttons
     * are matched to pages by the same child index, and every entry is cast to OffLineWidget when
     * the edit mode is updated.
     */
    protected ArrayList<View> mListArray = null;
    protected ViewPagerAdapter mViewPagerAdapter = null;
    private DownloadedWidget mDownloadedWidget;
    private DownloadingWidget mDownloadingWidget;
    protected MagicPocketWidget mMagicPocketWidget;
    protected ExternalVideoManager mExternalManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);
        setTitle(R.string.off_line_tab_offline_ui_title_tx);

        mRadioGroup = (RadioGroup) findViewById(R.id.rg);
        mRadioGroup.setOnCheckedChangeListener(this);
        mViewPager = (CustomViewPager) findViewById(R.id.view_pager);
        mViewPager.setOnPageChangeListener(this);
        findViewById(R.id.controller_header_layout_radio_group).setVisibility(View.GONE);
        findViewById(R.id.offline_activity_view_pager).setVisibility(View.GONE);
        mListArray = new ArrayList<View>();
        mDownloadedWidget = new DownloadedWidget(this);
        mDownloadedWidget.setEditListener(this);
        mListArray.add(mDownloadedWidget);
        mDownloadingWidget = new DownloadingWidget(this);
        mDownloadingWidget.setEditListener(this);
        mListArray.add(mDownloadingWidget);
        mMagicPocketWidget = new MagicPocketWidget(this);
        mMagicPocketWidget.setEditListener(this);
        mListArray.add(mMagicPocketWidget);
        mViewPagerAdapter = new ViewPagerAdapter(mListArray);
        mViewPager.setAdapter(mViewPagerAdapter);

        // When the flag is still false, updateBadge(true) shows the dot on the last radio button.
        // update() later sets the flag and hides the dot.
        boolean isShow = AppSettings.getInstance().getMagicPockerIsShow();
        if(!isShow){
            updateBadge(!isShow);
        }

        setSecondButtonDrawable(R.drawable.edit_button_selector, getResources().getString(R.string.off_line_edit));
        setSecondButtonMargins(0, 0, 10, 0);
        setSecondButtonEnabled(false);
        // Routes the title bar's right-button checked callbacks to this activity's
        // onFirstButtonChecked and onSecondButtonChecked.
        checkedListener = this;
        Intent intent = getIntent();
        // An explicit page request wins. Otherwise, if nothing is downloaded yet but the provider
        // holds entries, the pager opens on page 1 (the downloading list).
        if (intent != null && (intent.getExtras() != null || intent.getData() != null)) {
            directToPage(intent);
        } else if (CommonProvider.getInstance().getDownloadedGroupManager().getCount() == 0
                && CommonProvider.getInstance().getCount() != 0) {
            // 已下载为空 && 缓存列表不为空,默认跳到缓存列表中
            mViewPager.setCurrentItem(1, true);
        }

        // Sends a statistics event marking a click on the download page.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("actionType", "click");
        params.put("page", "download");
        DotCount.sendCount(OffLineActivity.this, AppInfo.getAntiCheatString(params));
        
    }

    /**
     * 根据传入的intent 找到对应页面
     * 
     * @param intent
     */
    private void directToPage(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            int index = 0;
            try {
                // A missing or non-numeric parameter makes parseInt throw, which leaves index at 0
                // so the first page opens.
                index = Integer.parseInt(uri.getQueryParameter(KEY_PAGE_INDEX));
            } catch (Exception e) {
            }
            mViewPager.setCurrentItem(index, false);
        } else {
            int index = IntentParser.BundleParser.getInt(KEY_PAGE_INDEX, intent.getExtras());
            // Only indexes from 0 to size-1 are applied; any other extra value keeps the current
            // page.
            if (index < mListArray.size() && index > -1) {
                // A request for the downloading page when the provider has no entries falls back
                // to page 0. For example, index 1 with a count of 0 opens the downloaded list.
                if (index == 1 && CommonProvider.getInstance().getCount() <= 0) {
                    index = 0;
                }
                mViewPager.setCurrentItem(index, false);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only intents that carry extras reposition the pager here; an intent with only a data URI
        // leaves the current page unchanged.
        if (intent != null && intent.getExtras() != null)
            directToPage(intent);
    }

    @Override
    protected void onDestroy() {
        if (mMagicPocketWidget != null) {
            mMagicPocketWidget.onDestory();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume() {
        // Syncs the title button with the current page before each widget is reset below.
        updatePageEditMode();
        for (View view : mListArray) {
            if (view instanceof OffLineWidget) {
                OffLineWidget widget = (OffLineWidget) view;
                // Every widget leaves edit mode on resume, so the title button is unchecked to
                // match.
                setSecondButtonChecked(false);
                widget.setEditing(false);
                widget.onResumeView();
            }
        }

        // Each observer is registered before the external manager is started, so updates produced
        // while it starts reach update(). onPause removes the same three registrations and stops
        // the manager.
        DownloadFileChangedObservable.getInstance().addObserver(this);
        if (mExternalManager == null) {
            mExternalManager = ExternalVideoManager.getInstance();
        }
        mExternalManager.addObserver(this);
        mExternalManager.start();

        StorageStateBar.CleanMasterClickObservable.getInstance().addObserver(this);
        // Sets the importing message on the downloaded list from the manager's current working
        // state.
        showStatusBar(null);
        super.onResume();
    }

    @Override
    public void onPause() {
        for (View view : mListArray) {
            if (view instanceof OffLineWidget) {
                OffLineWidget widget = (OffLineWidget) view;
                widget.onPauseView();
            }
        }
        DownloadFileChangedObservable.getInstance().deleteObserver(this);
        // mExternalManager is assigned in onResume, which always runs before onPause.
        mExternalManager.deleteObserver(this);
        mExternalManager.stop();
        StorageStateBar.CleanMasterClickObservable.getInstance().deleteObserver(this);
        super.onPause();
    }

    /**
     * Leaves edit mode on the current page and unchecks the title button, but only if that page is
     * editing.
     */
    private void exitOffLineActivity() {
        View currentView = getCurrentView();
        if (currentView != null && currentView instanceof OffLineWidget) {
            OffLineWidget widget = (OffLineWidget) currentView;
            if (widget.isEditing()) {
                widget.setEditing(false);
                setSecondButtonChecked(false);
            }
        }
    }

    @Override
    public void onBackClick() {
        exitOffLineActivity();
        finish();
    }

    private void updateBadge(boolean isShow) {
        // The badge always sits on the last radio button, which maps to the last page.
        int count = mRadioGroup.getChildCount();
        RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(count - 1);
        if (radioButton instanceof SegmentItem) {
            SegmentItem button = (SegmentItem) radioButton;
            button.setShowDot(isShow);
        }
    }

    private void update() {
        // Runs when the last page is shown. On its first visit it stores the flag as true and
        // hides the dot with updateBadge(false); on later visits nothing changes.
        boolean isShow = AppSettings.getInstance().getMagicPockerIsShow();
        if(!isShow){
            AppSettings.getInstance().setMagicPockerIsShow(!isShow);
            updateBadge(isShow);
        }
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int count = mRadioGroup.getChildCount();
        // Finds the position of the checked button by its child index, since button ids do not
        // encode the page.
        for (int index = 0; index < count; index++) {
            RadioButton btn = (RadioButton) mRadioGroup.getChildAt(index);
            
            if (btn.getId() == checkedId) {
                // The pager is moved only when it is on a different page. Moving it calls
                // onPageSelected, which checks this same button again; this guard keeps that round
                // trip from looping.
                if (mViewPager.getCurrentItem() != index) {
                    mViewPager.setCurrentItem(index, true);
                    updatePageEditMode();
                }
                if (index == count - 1) {
                    update();
                }
            }
        }
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        int count = mRadioGroup.getChildCount();
        // Positions beyond the radio group's child count leave the buttons unchanged.
        if (count > position) {
            RadioButton radioButton = (RadioButton) mRadioGroup
                    .getChildAt(position);
            radioButton.setChecked(true);
            updatePageEditMode();
            if(position == count - 1){
                update();
            }
        }
    }

    /**
     * Turns editing off on the page now shown and enables the title button only if that widget
     * reports it can be edited. The SD card check runs only for pages 0 and 1.
     */
    private void updatePageEditMode() {
        setSecondButtonChecked(false);
        OffLineWidget view = (OffLineWidget) mListArray.get(mViewPager
                .getCurrentItem());
        if (mViewPager.getCurrentItem() == 0 || mViewPager.getCurrentItem() == 1) {
            view.checkedSdCard();
        }
        view.setEditing(false);
        boolean enabled = view.isEditButtonEnabled();
        setSecondButtonEnabled(enabled);
    }

    @Override
    public void onFirstButtonChecked(boolean isChecked) {
    }

    @Override
    public void onSecondButtonChecked(boolean isChecked) {
        Log.d(this.getClass().toString(), "onSecondButtonChecked");
        // The checked state itself is read back inside onEditButtonClicked through
        // getSecondButtonIsChecked.
        onEditButtonClicked();
    }

    private void onEditButtonClicked() {
        OffLineWidget view = (OffLineWidget) mListArray.get(mViewPager
                .getCurrentItem());

        // Editing on the current page follows the title button's checked state, so clicks and
        // checked changes both end up here.
        view.setEditing(getSecondButtonIsChecked());
    }

    @Override
    public void onFirstButtonClick() {
    }

    @Override
    public void onSecondButtonClick() {
        onEditButtonClicked();
    }

    @Override
    public void setEditTitleBarButton(boolean edit) {
        // Widgets can only turn the title button off through this callback; a request with true is
        // ignored.
        if (!edit) {
            setSecondButtonChecked(edit);
        }
    }

    private View getCurrentView() {
        return mListArray.get(mViewPager.getCurrentItem());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press while a page is editing only leaves edit mode and consumes the
        // event. A Back press when not editing, or a repeated key event, goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            View currentView = getCurrentView();
            if (currentView != null && currentView instanceof OffLineWidget) {
                OffLineWidget widget = (OffLineWidget) currentView;
                if (widget.isEditing()) {
                    widget.setEditing(false);
                    setSecondButtonChecked(false);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setEditTitleBarButtonEnabled(boolean enabled, int currentPos) {
        // Only the widget whose position equals the page now shown may change the title button, so
        // pages off screen cannot enable or disable it.
        if (mViewPager.getCurrentItem() == currentPos) {
            setSecondButtonEnabled(enabled);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof DownloadFileChangedObservable) {
            // Notifications without a FileInfo payload are ignored.
            if (data == null) {
                return;
            }
            Log.e(this.getClass().toString(), "data = " + data);
            DownloadFileChangedObservable.FileInfo info = (DownloadFileChangedObservable.FileInfo) data;
            // A deleted file also removes its download task, found by path. The downloaded list is
            // refreshed in every case that has a payload.
            if (info != null && info.isDeleted()) {
                DownloadedGroupManager task = CommonProvider.getInstance()
                        .getDownloadedGroupManager();
                if (task != null) {
                    task.deleteDownloadTaskByPath(info.getPath());
                }
            }
            mDownloadedWidget.onChangeAdapter();
        } else if (observable instanceof ExternalVideoManager) {
            if (data instanceof ExternalVideoManager.CopyState) {
                showStatusBar((ExternalVideoManager.CopyState) data);
            }
            // Every external-video notification refreshes the downloaded list, whether or not it
            // carried a copy state.
            refreshDownloadedWidget(mExternalManager.getFileList());
        } else if (observable instanceof StorageStateBar.CleanMasterClickObservable) {
            // A clean-master click hides that view on both SD card state bars.
            mDownloadedWidget.sdcardState.hideCleanMasterView();
            mDownloadingWidget.sdcardState.hideCleanMasterView();
        }
    }

    private void showStatusBar(ExternalVideoManager.CopyState data) {
        // The message stays visible for as long as the external manager reports work in progress.
        if (mExternalManager.isWorking()) {
            mDownloadedWidget.STATUS_BAR_HELPER.showMessage(R.string.hardware_importing, true);
        } else {
            mDownloadedWidget.STATUS_BAR_HELPER.hide();
        }

    }

    private void refreshDownloadedWidget(List<DownloadGroup> list) {
        // Each external group is marked as not new and saved before the list is handed to page 0
        // and its adapter is refreshed.
        if (mListArray.size() > 0) {
            DownloadedWidget widget = (DownloadedWidget)mListArray.get(0);
            for (DownloadGroup group : list) {
                group.isNew = false;
                group.saveGroup();
            }
            widget.setExternalVideoList(list);
            widget.onChangeAdapter();
        }
    }
}
