/*
 * Shows one channel as a row of tab buttons above a swipeable pager, with an optional filter panel
 * page placed first. onCreate reads the channel, tab, filter and search settings from a link URI
 * or intent extras and calls OnReLoad to request the tab list. OnRecivedData then builds one radio
 * button and one list page per tab, preloads the first few lists and selects the start page. The
 * pager and the radio group keep each other in step through onPageSelected and onCheckedChanged. A
 * shared small video widget is stopped when its row scrolls mostly out of view or the search
 * screen opens.
 */
package com.qihoo.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.qihoo.dynamic.DotCount;
import com.qihoo.video.adapter.ChannelPagerAdapter;
import com.qihoo.video.adapter.TvListViewAdapter;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.ChannelTabRequest;
import com.qihoo.video.manager.ActionMarkerManager;
import com.qihoo.video.model.ActionMarkerInfoMap;
import com.qihoo.video.model.ChannelHistoryInfo;
import com.qihoo.video.model.ChannelTab;
import com.qihoo.video.model.ChannelTabs;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.IntentParser;
import com.qihoo.video.utils.MainThreadHandlerUtil;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.widget.SegmentItem;
import com.qihoo.video.widget.SmallVideoWidget;
import com.qihoo.video.widget.TVFilterPannel;
import com.qihoo.video.widget.TVListWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelTvActivity extends NetWokUnReachableActivity implements ViewPager.OnPageChangeListener,
        RadioGroup.OnCheckedChangeListener, AsyncRequest.OnRecivedDataListener,
        CustomActivity.OnRightButtonClickListener, TVListWidget.OnTvListOnScrollListener {

    /**
     * Channel id, passed to the tab request and to every list page.
     */
    private int cat;
    /**
     * Tab to open first; the default -1 matches no tab unless the server sends -1 as a tid.
     */
    private int tid = -1;
    /**
     * Pager position of the tab whose tid matches, set in OnRecivedData; it stays -1 when nothing
     * matches, and then gotoSeclectTab does nothing.
     */
    private int index = -1;
    /**
     * Only the value 1 adds the search button; a link can turn it off with search set to any other
     * number.
     */
    private int showSearch = 1;


    private List<View> viewList = null;
    private ViewPager mViewPager = null;
    private RadioGroup mRadioGroup = null;
    private HorizontalScrollView channelTabsBar = null;
    private ChannelPagerAdapter pagerAdapter = null;
    private ChannelTabRequest request;
    private Context mContext = null;

    /**
     * Filter category handed to the filter panel, derived from filter in onCreate, so the initial
     * 2 is overwritten whenever onCreate goes past its input check.
     */
    private int filterCat = 2;
    private int padding = 0;
    private int padding_y = 0;

    /**
     * Set by any scroll-state change and cleared on page selection, so the last-channel toast
     * fires at most once per drag.
     */
    private boolean isToast;
    private String mTitle;
    /**
     * True once a filter panel page occupies position 0, which shifts every tab page one position
     * to the right.
     */
    private boolean hasFilter = false;
    private ChannelHistoryInfo mInfo;
    private TVFilterPannel mFilterPannel;
    private int filter = 0;
    /**
     * True for categories 3 to 6, false for all others; it is passed to each list page.
     */
    private Boolean mIsVerticalAd = true;

    // number of tabs whose lists are queried right after the tabs arrive
    public static final int LOAD_COUNT = 3;
    private SmallVideoWidget mVideoWidget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNoTitleContentView(R.layout.channel_tabs_layout);
        initTitleBar();


        // The small video view is attached to the first child of the content root with zero-size
        // layout params, and it is shared by every list page.
        mVideoWidget = new SmallVideoWidget(this);
        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        mVideoWidget.setContainer(
                (ViewGroup) rootView.getChildAt(0),
                new ViewGroup.LayoutParams(0, 0));
        Bundle bundleData = getIntent().getExtras();
        Uri uri = getIntent().getData();
        filter = 0;
        // A URI takes precedence over the bundle when both are present.
        if (bundleData != null || uri != null) {
            if (uri != null) {
                try {
                    mTitle = uri.getQueryParameter("title");
                    // parseInt throws on a missing or non-numeric catid or tid, so both must be in
                    // the link or the catch below closes the screen.
                    cat = Integer.parseInt(uri.getQueryParameter("catid"));
                    tid = Integer.parseInt(uri.getQueryParameter("tid"));
                    if (!TextUtils.isEmpty(uri.getQueryParameter("filter"))) {
                        filter = Integer.parseInt(uri.getQueryParameter("filter"));
                    }
                    if (!TextUtils.isEmpty(uri.getQueryParameter("search"))) {
                        showSearch = Integer.parseInt(uri.getQueryParameter("search"));
                    }
                } catch (Exception e) {
                    // finish runs before the toast, and the return skips the rest of the setup.
                    finish();
                    Toast.makeText(this, R.string.error_link, Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                mTitle = IntentParser.BundleParser.getString("title", bundleData);
                cat = IntentParser.BundleParser.getInt("cat", bundleData);
                tid = IntentParser.BundleParser.getInt("tid", bundleData);
                filter = IntentParser.BundleParser.getInt("filter", bundleData);
                // Set only on the bundle path; when present, the filter panel is opened with this
                // saved search after the tabs load.
                mInfo = (ChannelHistoryInfo) IntentParser.BundleParser.getSerializable("historyInfo", bundleData);
            }

            // Maps the filter code to the panel category: 11 gives 1, 12 gives 2, 14 gives 4, and
            // every other code gives 0.
            if(filter == 11){
                filterCat = 1;
            }else if(filter == 12){
                filterCat = 2;
            }else if(filter == 14){
                filterCat = 4;
            }else {
                filterCat = 0;
            }

            switch (cat) {
                case 3:
                case 4:
                case 5:
                case 6:
                    mIsVerticalAd = true;
                    break;
                default:
                    mIsVerticalAd = false;
                    break;
            }

            padding = (int) getResources().getDimension(R.dimen.button_padding_tabs);
            padding_y = (int) getResources().getDimension(R.dimen.button_padding_y_tabs);

            setTitle(mTitle);
            setOnRightButtonClickListener(this);
            if (showSearch == 1) {
                setSecondButtonDrawable(R.drawable.back_search, getString(R.string.search));
            }
            mContext = this;
            channelTabsBar = (HorizontalScrollView) findViewById(R.id.channel_tabs_bar);
            mViewPager = (ViewPager) findViewById(R.id.channel_view_pager);

            if (mViewPager != null)
                mViewPager.setOnPageChangeListener(this);

            mRadioGroup = (RadioGroup) findViewById(R.id.channel_tabs_radiogroup);
            if (mRadioGroup != null) {
                mRadioGroup.setOnCheckedChangeListener(this);
                // Kept hidden until the tabs are laid out; the delayed runnable in OnRecivedData
                // shows it only when there is more than one button.
                mRadioGroup.setVisibility(View.INVISIBLE);
            }

            viewList = new ArrayList<View>();
            // Starts the asynchronous tab request; pages and buttons are built only when
            // OnRecivedData receives the reply.
            OnReLoad();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("actionType", "browse");
            params.put("page", "channel");
            params.put("tid", tid + "");
            // Sends a browse count that includes the requested tid.
            DotCount.sendCount(this, AppInfo.getAntiCheatString(params));
        } else {
            // With neither extras nor a URI there is nothing to show, so the screen closes.
            finish();
        }
    }

    @Override
    protected void onPause() {
        if (mVideoWidget != null) {
            mVideoWidget.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mVideoWidget != null) {
            mVideoWidget.onResume();
        }
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The small video widget sees each key first; the activity handles the key only when the
        // widget does not consume it. mVideoWidget is created before any early return in onCreate.
        if (!mVideoWidget.onKeyDown(keyCode, event)) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    public void onChannelClicked() {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        isToast = true;

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Fires on the last page when it rests at offset 0 after a scroll-state change; flipping
        // isToast stops later callbacks from repeating the toast.
        if (position == (mRadioGroup.getChildCount() - 1)
                && positionOffsetPixels == 0 && isToast) {
            isToast = !isToast;
            showToast(R.string.last_channel);

        }
    }

    /**
     * Called by the pager and also directly by gotoSeclectTab; checking the matching radio button
     * leads back into onCheckedChanged, which leaves the pager alone because it is already on this
     * position.
     */
    @Override
    public void onPageSelected(int index) {
        Log.d("onPageSelected", index + "..");
        isToast = false;

        if (mRadioGroup.getChildCount() > index) {
            RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(index);
            radioButton.setChecked(true);

            Log.d("mRadioGroup", mRadioGroup.getWidth() + "");
            int buttonLeft = radioButton.getLeft();
            int barLeft = channelTabsBar.getScrollX();
            int barWidth = channelTabsBar.getMeasuredWidth();
            Log.d("channelTabsBar", channelTabsBar.getScrollX() + "getMaxScrollAmount:" + channelTabsBar.getMaxScrollAmount() + "width: " + channelTabsBar.getMeasuredWidth());
            Log.d("channelTabsBar", "buttonLeft = " + buttonLeft + ", barLeft = " + barLeft + ", barWidth = " + barWidth);
            // Scrolls the tab bar when the button's left edge is past the bar's middle or closer
            // than 120 px to its left edge. For example, buttonLeft 600, barLeft 0 and barWidth
            // 720 give 600 > 360, so the bar scrolls to 240.
            if (buttonLeft - barLeft > barWidth / 2 ||
                    buttonLeft - barLeft < 120) {
                Log.d("channelTabsBar", "buttonLeft");
                channelTabsBar.smoothScrollTo(buttonLeft - barWidth / 2, channelTabsBar.getTop());
            }
        }
        // loadIndex is the first tab's page (1 with the filter panel, 0 without). That page and
        // earlier ones are skipped because OnRecivedData already queried the first tab.
        int loadIndex = hasFilter ? 1 : 0;
        // Loads the selected page and its neighbours. Pages past position 0 are always list
        // widgets, so the casts in loadTvListWidget hold for index - 1 and index + 1.
        if (viewList.get(index) instanceof TVListWidget && index > loadIndex) {
            loadTvListWidget(index);

            if (viewList.size() > index + 1) {
                loadTvListWidget(index + 1);
            }

            if (index - 1 > loadIndex) {
                loadTvListWidget(index - 1);
            }
        }
        Log.i("xwcd", "setCallback onReceiver onPage Selected");

        // On the filter panel page the cast throws; the exception is caught and the previous
        // callback stays in place.
        try {
            TVListWidget tvlw = (TVListWidget) viewList.get(index);
            if (mVideoWidget != null) {
                mVideoWidget.setCallback(tvlw.getAdapter());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries only a widget that is still empty, so selecting a page again does not fetch its list
     * again.
     */
    private void loadTvListWidget(int index) {
        TVListWidget widget = (TVListWidget) viewList.get(index);
        if (widget.isEmpty()) {
            widget.excuteQuery(null, null);
        }
    }


    /**
     * Finds the position of the checked button. The pager is moved, and a tab click event logged,
     * only when it is not already there, which stops an endless loop with onPageSelected. The
     * checked list gets compensateAdd and every other list page is paused.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (button.getId() == checkedId) {
                if (mViewPager.getCurrentItem() != i) {
                    mViewPager.setCurrentItem(i, true);
                    ActionMarkerInfoMap map = new ActionMarkerInfoMap();
                    map.addPage("channel_page");
                    map.addChannelBType(mTitle);
                    map.addChannelSType(button.getText().toString());
                    ActionMarkerManager.onEvent(mContext, "channel_page_tab_click", map);
                }
                if (viewList.get(i) instanceof TVListWidget) {
                    ((TVListWidget) viewList.get(i)).compensateAdd();
                }
            } else {
                if (viewList.get(i) instanceof TVListWidget) {
                    ((TVListWidget) viewList.get(i)).onPause();
                }
            }
        }

    }

    /**
     * A null value means the request failed, and the network-unreachable state is shown. A value
     * that is not a ChannelTabs, or has no tabs, closes the screen with a toast. A non-zero
     * errCode shows an error and closes the screen after one second.
     */
    @Override
    public void OnRecivedData(AsyncRequest request, Object value) {
        Log.d("channelTabs", "channelTabs .OnRecivedData.");
        if (value != null) {
            Log.d("channelTabs", "value recieved...");
            if (value instanceof ChannelTabs && ((ChannelTabs) value).channelTabs != null
                    && ((ChannelTabs) value).channelTabs.length > 0) {
                ChannelTabs tabs = (ChannelTabs) value;
                if (tabs.errCode == 0) {
                    // A filter definition adds a choose button and a filter panel as the first
                    // page, before any tab.
                    if (!TextUtils.isEmpty(tabs.filterJson)) {
                        hasFilter = true;
                        SegmentItem radioButton = new SegmentItem(this);
                        radioButton.setText(R.string.choose);
                        radioButton.setPadding(padding, padding_y, padding, padding_y);
                        mRadioGroup.addView(radioButton);

                        mFilterPannel = new TVFilterPannel(this);
                        mFilterPannel.buildSelectMenu(filterCat, mTitle, cat, filter, tabs.filterJson);
                        viewList.add(mFilterPannel);
                    }
                    ChannelTab[] itemInfos = ((ChannelTabs) value).channelTabs;
                    loadingFinished();
                    // False when the filter panel was added, so tab i then sits at pager position
                    // i + 1.
                    boolean isListEmpty = viewList.isEmpty();
                    // Caps the preload at LOAD_COUNT. With 5 tabs, tabs 0 to 2 are queried now and
                    // the rest when a neighbour is selected; tab 0 is the only one that shows the
                    // loading tips.
                    int minLoadCount = itemInfos.length >= LOAD_COUNT ? LOAD_COUNT : itemInfos.length;
                    for (int i = 0; i < itemInfos.length; i++) {
                        ChannelTab itemInfo = itemInfos[i];
                        SegmentItem radioButton = new SegmentItem(this);
                        radioButton.setPadding(padding, padding_y, padding, padding_y);
                        radioButton.setText(itemInfo.title);
                        mRadioGroup.addView(radioButton);
                        TVListWidget widget = new TVListWidget(this);

                        // The last argument is true only for the tab whose tid was requested.
                        widget.setCatAndTid(cat, mTitle, itemInfo, mIsVerticalAd, tid == itemInfo.tid ? true : false);
                        widget.setSmallVideoWidget(mVideoWidget);
                        Log.i("xwcd", "setCallback onReceiver");
                        widget.setOnTvListOnScrollListener(this);
                        if (i == 0) {
                            widget.excuteQuery(getString(R.string.loading_title), getString(R.string.loading_content));
                        } else if (i < minLoadCount) {
                            widget.excuteQuery(null, null);
                        }
                        viewList.add(widget);
                        if (tid == itemInfo.tid) {
                            // Example: with the filter panel present and the requested tid on tab
                            // 2, index becomes 3.
                            index = isListEmpty ? i : i + 1;
                        }
                    }
                    pagerAdapter = new ChannelPagerAdapter(viewList);
                    mViewPager.setAdapter(pagerAdapter);
                    // With saved history and a filter panel, the panel is opened at page 0 with
                    // the saved search and button 0 is checked directly. Without history, a filter
                    // panel makes page 1, the first tab, the start page. Otherwise page 0 is used.
                    if (mInfo != null && mFilterPannel != null) {
                        mFilterPannel.initSearch(mInfo);
                        mViewPager.setCurrentItem(0);
                        ((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
                        setFirstButtonDrawable(R.drawable.filter_button_selector, getString(R.string.choose));
                    } else if (hasFilter) {
                        mViewPager.setCurrentItem(1);
                        setFirstButtonDrawable(R.drawable.filter_button_selector, getString(R.string.choose));
                    } else if (viewList.size() > 0) {
                        mViewPager.setCurrentItem(0);
                        ((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
                    }
                    // Runs after 100 ms so the bar and the group have measured widths. Spare bar
                    // width is spread over both sides of every button. For example, a bar of 720,
                    // a group of 600 and 4 buttons add 120 / 8 = 15 px to each side.
                    MainThreadHandlerUtil.getMainThreadHandler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            int padding_x = (int) mContext.getResources().getDimension(R.dimen.button_padding_tabs);
                            int padding_y = (int) mContext.getResources().getDimension(R.dimen.button_padding_y_tabs);
                            // The child count is at least 1 here because the tab array was
                            // non-empty.
                            int padding = padding_x + (channelTabsBar.getMeasuredWidth() - mRadioGroup.getWidth()) / (2 * mRadioGroup.getChildCount());
                            Log.d("padding", padding + "");
                            if (mRadioGroup.getWidth() < channelTabsBar.getMeasuredWidth()) {
                                for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
                                    SegmentItem radioButton = (SegmentItem) mRadioGroup.getChildAt(i);
                                    Log.d("for in ", padding + "");
                                    radioButton.setPadding(padding, padding_y, padding, padding_y);
                                }
                            }
                            if (mRadioGroup.getChildCount() > 1) {
                                mRadioGroup.setVisibility(View.VISIBLE);
                            } else {
                                mRadioGroup.setVisibility(View.GONE);
                            }
                        }
                    }, 100);
                } else {
                    showToast(R.string.data_error);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((Activity) mContext).finish();
                        }
                     }, 1000);
                }
                // Also reached in the errCode branch, where index is still -1 and nothing happens.
                gotoSeclectTab();
            } else {
                showToast(R.string.loading_end);
                finish();
            }
        } else {
            netWorkUnreachable();
        }
        // Clearing the request lets OnReLoad send a new one after a failure.
        this.request = null;
    }

    private void showToast(int resourceId) {
        // Ids that are zero or negative are ignored.
        if (resourceId > 0) {
            Toast.makeText(mContext, getResources().getString(resourceId), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFirstButtonClick() {
        // Page 0 is the filter panel when one exists; otherwise it is the first tab.
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void onSecondButtonClick() {
        // Opens search and then stops any small video: its container is removed, and the current
        // page's player is stopped if that page is a list.
        Intent i = new Intent(this, SearchActivity.class);
        startActivity(i);

        if (mVideoWidget != null) {
            mVideoWidget.removeContainer();
            if (
                    viewList != null
                            && viewList.size() > 0
                            && viewList.get(mViewPager.getCurrentItem()) instanceof TVListWidget) {
                ((TVListWidget) viewList.get(mViewPager.getCurrentItem())).stopSmallVideoWidget();
            }
        }
    }

    @Override
    public void OnReLoad() {
        // The null check keeps a second request from starting while one is pending. Offline, only
        // the unreachable state is shown.
        if (NetWorkState.isNetworkAvailable(this)) {
            if (request == null) {
                String tips = getResources().getString(R.string.loading_content);
                String tipstitle = getResources().getString(R.string.loading_title);
                request = new ChannelTabRequest(this, tipstitle, tips);
                request.setOnRecivedDataListener(this);
                request.executeOnPoolExecutor(cat);
                startLoading();
            }
        } else {
            netWorkUnreachable();
        }
    }

    /**
     * Waits 20 ms after the adapter is set and then selects the requested tab through
     * onPageSelected, which checks its button and moves the pager through onCheckedChanged.
     */
    private void gotoSeclectTab() {
        if (index >= 0) {
            MainThreadHandlerUtil.getMainThreadHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onPageSelected(index);
                }
            }, 20);
        }
    }

    /**
     * Uses tid 0, so the tab with tid 0 is preselected if one exists.
     */
    public static void startChannelActivity(Context context, String title, int catalog, int filter) {
        startChannelActivity(context, title, catalog, filter, 0);
    }


    public static void startChannelActivity(Context context, String title, int catalog, int filter, int tid) {
        if (context == null) return;
        Intent intent = new Intent(context, ChannelTvActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("cat", catalog);
        bundle.putInt("tid", tid);
        bundle.putInt("filter", filter);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    /**
     * Takes the title, category and filter from the saved history and passes the history along, so
     * onCreate restores that search in the filter panel.
     */
    public static void startChannelActivity(Context context, int tid, ChannelHistoryInfo history) {

        if (context == null || history == null) return;
        Intent intent = new Intent(context, ChannelTvActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", history.channelName);
        bundle.putInt("cat", history.channelId);
        bundle.putInt("tid", tid);
        bundle.putInt("filter", history.filterId);
        bundle.putSerializable("historyInfo", history);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Releases the video container and calls onDestory on every list page. viewList is null when
     * onCreate closed the screen early.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoWidget != null) {
            mVideoWidget.removeContainer();
        }
        if (viewList == null) {
            return;
        }
        for (int i = 0; i < viewList.size(); i++) {
            View view = viewList.get(i);
            if (view instanceof TVListWidget) {
                TVListWidget tvListWidget = (TVListWidget) view;
                tvListWidget.onDestory();
            }
        }
    }


    /**
     * Reacts only to scrolls of the current page's list, and only while a small video is playing
     * (index other than -1).
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, TVListWidget tvListWidget) {
        int currentItem = mViewPager.getCurrentItem();
        if (viewList == null || viewList.size() <= currentItem) {
            return;
        }
        View currentTvListWidget = viewList.get(currentItem);
        if (currentTvListWidget == null || !(currentTvListWidget instanceof TVListWidget) || mVideoWidget == null) {
            return;
        }

        if (tvListWidget != currentTvListWidget) {
            return;
        }
        int currentIndex = mVideoWidget.getCurrentInfoIndex();
        if (currentIndex == -1) {
            return;
        }
      // Looks at the first visible row that holds short-video content; the return below means no
      // later row is examined.
      for(int i=0;i<view.getChildCount();i++){
          View childView = view.getChildAt(i);
          if (childView.getTag() instanceof TvListViewAdapter.ViewHolderShort && ((TvListViewAdapter.ViewHolderShort) childView.getTag()).contentLayout.getChildCount() > 0) {

              Rect r = new Rect(0, 0, childView.getWidth(), childView.getHeight());
              // r is reduced to the part of the row that is visible inside the list.
              view.getChildVisibleRect(childView, r, null);

              int dHeight = 2 * r.height();
              Log.e("wlc", "r.top：" + r.top + ";r.bottom:" + r.bottom + ";childView.getHeight():" + childView.getHeight() + ";r.height():" + r.height() + ";currentIndex:"
                      + currentIndex + ";childView:" + childView);
              int contentHeight = ((TvListViewAdapter.ViewHolderShort) childView.getTag()).contentLayout.getHeight();

              // stop the small video when less than half of the content shows in the first or last visible row
              if ((((r.height() - (childView.getHeight() - contentHeight)) * 2) < contentHeight) && i == 0) {

                  ((TVListWidget) currentTvListWidget).stopSmallVideoWidget();
                  return;
              }
              // For the last visible row the whole visible height is doubled: 150 visible gives
              // 300, below a content of 400, so the video stops.
              if (dHeight < contentHeight && i == view.getChildCount() - 1) {

                  ((TVListWidget) currentTvListWidget).stopSmallVideoWidget();
              }
              return;
          }
      }
    }
}
