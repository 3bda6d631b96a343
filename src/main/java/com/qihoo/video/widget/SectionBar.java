/*
 * Shows a header row for a VideoTab: a title, a row of radio-button sub-tabs filled from the tab's
 * subTabs, and a "more" image. setContentData binds the tab. It reuses or adds buttons, then
 * shrinks their side margins when the estimated label widths don't fit beside the title and image.
 * Clicks on the image and changes of the checked button go to the listener set by
 * setOnSectionBarListener, using the button id as the sub-tab position. The checked position is
 * also written back into the tab.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.model.VideoSubTab;
import com.qihoo.video.model.VideoTab;
import com.qihoo.video.utils.AppSettings;
import com.qihoo.video.utils.DateUtil;

import java.util.ArrayList;

public class SectionBar extends RelativeLayout {
	/**
	 * Size in sp; dip2px converts it with scaledDensity into textSize, which setRadioButtonWidth
	 * uses as an estimated pixel width per character.
	 */
	private static final int TEXT_SIZE = 15;
	private OnSectionBarListener listener;
	private VideoTab mVideoTab;
	private RadioGroup mRadioGroup;
	private int textSize;
	/**
	 * Total characters across the visible sub-tab labels; reset and rebuilt on every
	 * setContentData call, then read by setRadioButtonWidth.
	 */
	private int textLength;
	private int mTabPadding;
	private Context mContext;
	private int mSreenWidth;
	private HomeItemTableLayout mTableLayout;
	private TextView mTitleText;
	private ImageView mMoreImage;
	
	public SectionBar(Context context) {
		super(context);
		init(context);
	}
	
	public SectionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context ctx) {
		mContext = ctx;
		// Screen width, not this view's measured width, is the budget that setRadioButtonWidth
		// shares out among the buttons.
		mSreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		LayoutInflater.from(mContext).inflate(R.layout.section_bar, this);
		textSize = dip2px(mContext, TEXT_SIZE);
		mTabPadding = (int) getResources().getDimension(R.dimen.section_bar_tab_padding);
		mMoreImage = (ImageView) findViewById(R.id.section_bar_more);
		mRadioGroup = (RadioGroup) findViewById(R.id.section_bar_radio_group);
		mTitleText = (TextView) findViewById(R.id.section_bar_title);
		
		mMoreImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checked id doubles as the sub-tab index because createRadioButton numbers
				// buttons by position; -1 means nothing is checked, and then no click is reported.
				int pos = mRadioGroup.getCheckedRadioButtonId();
				if(listener != null && mVideoTab != null){
					// With the group hidden (zero or one sub-tab), position 0 is reported whatever
					// button is checked.
					if (mRadioGroup.getVisibility() != View.VISIBLE) {
						listener.onMoreClick(mVideoTab, 0);
					}else if(pos != -1){
						listener.onMoreClick(mVideoTab, pos);
					}
				}
			}
		});
		
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				Log.d("meng", "checkid: " + checkedId);

				// Item clicks also need the table layout, so nothing is reported until
				// setOnSectionBarListener has been given a non-null one.
				if (listener != null && mVideoTab != null && mTableLayout != null) {
					listener.onItemClick(mVideoTab, mTableLayout, checkedId);
				}
				if (mVideoTab != null) {
					mVideoTab.checkSubTabPos = checkedId;
				}

				// button ids equal their index in the group
				if (mRadioGroup.getChildAt(checkedId) instanceof CustomRadioButton) {
					CustomRadioButton radioButton = (CustomRadioButton) mRadioGroup.getChildAt(checkedId);
					// Clearing a dot stores the current time, so createRadioButton shows no dot on
					// buttons it creates later the same day.
					if (radioButton.isShowDot()) {
						radioButton.setShowDot(false);
						AppSettings.getInstance().setLastShowDotTime(System.currentTimeMillis());
					}
				}
			}


		});
	}
	
	public void setMoreViewImageId(int ImageId){
    	mMoreImage.setImageResource(ImageId);
    }
    
    public void setMoreViewVisibility(int visibility){
    	mMoreImage.setVisibility(visibility);
    }
    
    public void setTitle(String title){
    	mTitleText.setText(title);
    }
	
	/**
	 * Buttons are reused across calls, so the group never shrinks: surplus children are hidden and
	 * missing ones inflated. For example, with 5 existing buttons and 3 sub-tabs, buttons 0 to 2
	 * are relabelled and 3 to 4 set GONE. Each sub-tab's tag must be non-null.
	 */
	public void setContentData(VideoTab tab) {
		mVideoTab = tab;
		mTitleText.setText(tab.title);
		ArrayList<VideoSubTab> list = tab.subTabs;
		// One sub-tab or none hides the whole group instead of showing a strip.
		if (list != null && list.size() > 1) {
			mRadioGroup.setVisibility(VISIBLE);
			int viewCount = mRadioGroup.getChildCount();
			int dataCount = list.size();
			int size = viewCount > dataCount ? viewCount : dataCount;
			textLength = 0;
			
			for(int i = 0;i < size;i++){
				if(i >= viewCount){
					// The new button is created while the child count still equals i, so its id
					// equals its index.
					mRadioGroup.addView(createRadioButton(list.get(i).isShowDot), new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
				}else if(i >= dataCount){
					mRadioGroup.getChildAt(i).setVisibility(View.GONE);
					continue;
				}
				RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(i);
				radioButton.setVisibility(VISIBLE);
				String text = list.get(i).tag;
				textLength += text.length();
				radioButton.setText(text);
				// Margins go back to the default tab padding first; setRadioButtonWidth may then
				// replace them.
				setRadioButtonPadding(radioButton, mTabPadding);
			}

			setRadioButtonWidth(tab.subTabs);
			// Restores the saved selection. setChecked on a button that wasn't checked fires the
			// group listener, which reports onItemClick and may clear that button's dot.
			if(list.size() > 1 && tab.checkSubTabPos < mRadioGroup.getChildCount()){
				((RadioButton)mRadioGroup.getChildAt(tab.checkSubTabPos)).setChecked(true);
			}
			
		} else {
			mRadioGroup.setVisibility(GONE);
		}
	}
	
	/**
	 * Each label's width is estimated as textSize times its character count, and compared with an
	 * equal share of the space beside the title and image. Example: screen 1080, title 200, image
	 * 80 gives a group of 800. With 4 buttons each share is 200. At textSize 45 and 10 characters
	 * in total, the shared margin is (800 - 450 - 2) / 8 = 43.
	 */
	private void setRadioButtonWidth(ArrayList<VideoSubTab> list) {
		// An UNSPECIFIED measure gives the natural widths of the title and image even before any
		// layout pass.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mTitleText.measure(spec, spec);
		mMoreImage.measure(spec, spec);
        int count = list.size();
        int radioGroupWidth = mSreenWidth - mTitleText.getMeasuredWidth() - mMoreImage.getMeasuredWidth();
        int width = radioGroupWidth/ count;
        int totalTextWidth = textSize * textLength;
        int padding = (radioGroupWidth - totalTextWidth - 2) / (count * 2);
        boolean isOnly = true;
        CustomRadioButton radioButton = null;
        // once one button doesn't fit, restart and give every button the shared padding
        for (int i = 0; i < count; i++) {
        	radioButton = (CustomRadioButton) mRadioGroup.getChildAt(i);
        	int textWidth = textSize * radioButton.getText().length();
        	int buttonWidth = textWidth + mTabPadding * 2;
        	if(buttonWidth <= width && isOnly){
        		continue;
        	}else{
        		if(isOnly){
        			isOnly = false;
        			// The same iteration pads button 0 at once, so the loop's increment carries on
        			// from 1 and every button is padded exactly once with the shared margin.
        			i = 0;
        		}
        		radioButton = (CustomRadioButton) mRadioGroup.getChildAt(i);
        		setRadioButtonPadding(radioButton, padding);
        	}
        }
	}
	
	/**
	 * The table layout is passed along with every item click.
	 */
	public void setOnSectionBarListener(OnSectionBarListener listener,HomeItemTableLayout tableLayout) {
		this.listener = listener;
		mTableLayout = tableLayout;
	}

	public static interface OnSectionBarListener {
		public void onMoreClick(VideoTab video,int checkPos);
		public void onItemClick(VideoTab video,HomeItemTableLayout tableLayout,int Pos);
	}

	/**
	 * The id is the child count before adding, so the caller must add the button to the group
	 * straight away to keep ids equal to positions. A dot shows only when the flag is 1 and the
	 * last dot-clearing time falls on a different day.
	 */
	public RadioButton createRadioButton(int isShowDot) {
		CustomRadioButton radioButton;
		radioButton = (CustomRadioButton) LayoutInflater.from(mContext).inflate(
				R.layout.custom_radio_button, null);
		radioButton.setId(mRadioGroup.getChildCount());

		if (isShowDot == 1) {
			long nowTime = System.currentTimeMillis();
			if (!DateUtil.isSameDay(AppSettings.getInstance().getLastShowDotTime(), nowTime)) {
				radioButton.setShowDot(true);
			}else {
				radioButton.setShowDot(false);
			}
		}else {
			radioButton.setShowDot(false);
		}
		return radioButton;
	}
	
	private int dip2px(Context contex, float dipValue) {
		final float scale = contex.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 rounds to the nearest pixel: 15 sp at scale 2.0 gives 30.5, cast to 30.
		return (int) (dipValue * scale + 0.5f);
	}
	
	private void setRadioButtonPadding(RadioButton radioButton,int padding){
		// RadioGroup lays out as a LinearLayout, so its children carry LinearLayout params; they
		// are null only for a button not yet attached.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) radioButton.getLayoutParams();
		if(params == null){
			params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			radioButton.setLayoutParams(params);
		}
		// Weight 0 keeps buttons at content width, so the margins alone set the spacing.
		params.weight = 0;
		// The value is applied as left and right margins, not as view padding.
		params.setMargins(padding, 0, padding, 0);
	}
	
}
