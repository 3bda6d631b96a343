/*
 * Game centre screen that keeps the radio tabs and the view pager in step. Page index, tab index
 * and list position are the same number. Each page goes through onCreate when built,
 * onNetWorkContected when selected and onDestory when the activity ends.
 */
package com.qihoo.video.game;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qihoo.video.CustomActivity;
import com.qihoo.video.R;
import com.qihoo.video.adapter.HomeViewPagerAdapter;

import java.util.ArrayList;

/**
 * Game centre: tabs for the picks (GameHomeWidget), games and apps (GameListWidget). A page
 * starts loading when it is first shown.
 */
public class GameActivity extends CustomActivity implements RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener {
    /**
     * Order defines the tabs: 0 is the home page, 1 is games and 2 is apps. It must match the
     * radio buttons in the layout.
     */
    private final ArrayList<View> mPages = new ArrayList<View>();
    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_game_activity);
        setTitle(R.string.scr_game_title);

        mPages.add(new GameHomeWidget(this));
        mPages.add(createListWidget(GameListDataRequest.GAME));
        mPages.add(createListWidget(GameListDataRequest.APP));
        // Every page must be a GameBaseWidget; otherwise this cast throws.
        for (View page : mPages) {
            ((GameBaseWidget) page).onCreate();
        }

        mRadioGroup = (RadioGroup) findViewById(R.id.scr_game_tabs);
        mRadioGroup.setOnCheckedChangeListener(this);
        mViewPager = (ViewPager) findViewById(R.id.scr_game_pager);
        mViewPager.setAdapter(new HomeViewPagerAdapter(mPages));
        mViewPager.setOnPageChangeListener(this);
        // Setting the adapter does not fire onPageSelected, so the first page is selected by hand
        // to check its tab and start its load.
        onPageSelected(0);
    }

    private GameListWidget createListWidget(String type) {
        GameListWidget widget = new GameListWidget(this);
        widget.setType(type);
        return widget;
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (View page : mPages) {
            ((GameBaseWidget) page).onDestory();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The tab's position among the group's children becomes the page index. A radio button at
        // child 2 selects page 2.
        int index = group.indexOfChild(group.findViewById(checkedId));
        // The guard stops the loop started by setChecked in onPageSelected: once the pager is
        // already on that page, nothing is set again.
        if (index >= 0 && mViewPager.getCurrentItem() != index) {
            mViewPager.setCurrentItem(index, true);
        }
    }

    @Override
    public void onPageSelected(int position) {
        ((RadioButton) mRadioGroup.getChildAt(position)).setChecked(true);
        ((GameBaseWidget) mPages.get(position)).onNetWorkContected();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
