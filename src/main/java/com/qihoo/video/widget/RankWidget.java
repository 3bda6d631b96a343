/*
 * A ranking panel with a row of radio tabs above a flipper of four ChannelRankWidget pages.
 * Checking a tab shows the page at the same index, calls compensateAd on it, and logs a
 * "rank_tab_click" event labelled by the page's catlog. A reload or a restored network goes
 * through requestRankData, which reloads every page once the network is up. Only the first page
 * reports its network status back, and that report either ends loading or shows the unreachable
 * state. OnAddView force-refreshes only the first page, and onDestory forwards to every page.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.qihoo.video.manager.ActionMarkerManager;
import com.qihoo.video.model.ActionMarkerInfoMap;
import com.qihoo.video.user.R;
import com.qihoo.video.utils.NetWorkState;

public class RankWidget extends ViewPagerWidget implements RadioGroup.OnCheckedChangeListener, ChannelRankWidget.onNetWordStatusListener {

    private RadioGroup mRadioGroup = null;
    private ViewFlipper mViewFlipper = null;
    private Context mContext = null;

    public RankWidget(Context context) {
        this(context, null);

        mContext = context;
    }

    public RankWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.rank_widget, this);

        mRadioGroup = (RadioGroup)findViewById(R.id.rank_button_group);
        mViewFlipper = (ViewFlipper)findViewById(R.id.rankflipper);
        // The listener is attached before the pages exist, so a check event fired at this point
        // finds no flipper child to show.
        mRadioGroup.setOnCheckedChangeListener(this);

        // Flipper order must follow the radio buttons' child order, because onCheckedChanged maps
        // button index i to flipper child i. The pages here carry catlogs 2, 1, 3 and 4 in that
        // order.
        ChannelRankWidget r;

        r = new ChannelRankWidget(context);
        r.setCatLog(2);
        // Only this first page reports network status, so its result alone decides whether loading
        // ends or the unreachable state is shown.
        r.setOnNetWordStatusListener(this);
        mViewFlipper.addView(r);

        r = new ChannelRankWidget(context);
        r.setCatLog(1);
        mViewFlipper.addView(r);

        r = new ChannelRankWidget(context);
        r.setCatLog(3);
        mViewFlipper.addView(r);

        r = new ChannelRankWidget(context);
        r.setCatLog(4);
        mViewFlipper.addView(r);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every child of the group must be a RadioButton, or the cast below throws. If no button
        // has checkedId, for example -1 after the group is cleared, the displayed page is left
        // unchanged.
        int radioButtonCount = group.getChildCount();
        for (int i = 0; i < radioButtonCount; i++) {
            RadioButton btn = (RadioButton) group.getChildAt(i);
            if (btn.getId() == checkedId) {
                mViewFlipper.setDisplayedChild(i);
                View v = mViewFlipper.getChildAt(i);
                if (v instanceof ChannelRankWidget) {
                    ChannelRankWidget w = (ChannelRankWidget)v;
                    w.compensateAd();
                    ActionMarkerInfoMap actionMarkerInfoMap = new ActionMarkerInfoMap();
                    actionMarkerInfoMap.addPage("rank_widget");
                    // A catlog outside 1 to 4 logs the event with an empty type.
                    String type = "";
                    switch (((ChannelRankWidget)v).getCatlog()) {
                        case 1:
                            type = mContext.getString(R.string.rank_tab_movie);
                            break;

                        case 2:
                            type = mContext.getString(R.string.rank_tab_tv);
                            break;

                        case 3:
                            type = mContext.getString(R.string.rank_tab_variety);
                            break;

                        case 4:
                            type = mContext.getString(R.string.rank_tab_cartoon);
                            break;

                        default:
                            break;
                    }
                    actionMarkerInfoMap.addType(type);
                    ActionMarkerManager.onEvent(mContext, "rank_tab_click", actionMarkerInfoMap);
                }
                break;
            }
        }
    }

    @Override
    public void OnAddView() {
        // Child 0 is cast without a check, so the flipper must already hold a ChannelRankWidget at
        // index 0.
        ChannelRankWidget w = (ChannelRankWidget)mViewFlipper.getChildAt(0);
        w.froceRefresh();
    }

    @Override
    public void OnRemoveView() {
    }

    private void requestRankData() {
        // Without a network, no page is reloaded and the unreachable state is shown at once.
        if (NetWorkState.isNetworkAvailable(mContext)) {
            startLoading();
            int count = mViewFlipper.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = mViewFlipper.getChildAt(i);
                if (null != v && v instanceof ChannelRankWidget) {
                    ChannelRankWidget w = (ChannelRankWidget)v;
                    w.reload();
                }
            }
        } else {
            netWorkUnreachable();
        }
    }

    @Override
    public void OnReLoad() {
        requestRankData();
    }

    @Override
    public void onNetWordStatus(boolean statust) {
        // True ends the loading indicator. False switches to the unreachable state.
        if (statust) {
            loadingFinished();
        } else {
            netWorkUnreachable();
        }
    }

    @Override
    public void onNetWorkContected() {
        // A restored connection takes the same path as a manual reload.
        this.OnReLoad();
    }

    @Override
    public void refresh() {

    }

    public void onDestory() {
        if (null != mViewFlipper) {
            for (int i = 0; i < mViewFlipper.getChildCount(); i++) {
                View view = mViewFlipper.getChildAt(i);
                if (view != null && view instanceof ChannelRankWidget) {
                    ChannelRankWidget channelRankWidget = (ChannelRankWidget)view;
                    channelRankWidget.onDestory();
                }
            }
        }
    }

}
