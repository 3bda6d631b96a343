/*
 * Shows the episode picker and the related-video list for a series detail page. updateListView
 * (called, among other places, from onResume once detailinfo exists) sets the pager height and
 * splits the episode count into pages of fifteen. For each page it builds a RadioButton tab in the
 * shared list and a matching DramaBean range in mDramaDataList, passes the ranges to the pager
 * adapter and selects the page holding playIndex. Tabs and pager follow each other through
 * onPageSelected and onClick. updateTVPage writes header text that differs for catlog 2, and
 * playVideo picks the starting episode from mLastIndex, playIndex or the first episode past a
 * leading run of lost ones.
 */
package com.qihoo.video;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.qihoo.video.adapter.DramaAdapter;
import com.qihoo.video.adapter.VideoSimilarAdapter;
import com.qihoo.video.model.DetailInfo;
import com.qihoo.video.model.FavouriteInfo;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.model.WebsiteInfo;
import com.qihoo.video.player.PlayerStarter;
import com.qihoo.video.utils.ShowScoreInList;
import com.qihoo.video.utils.ZhuShouUtils;
import com.qihoo.video.widget.HorizontalRadioGroup;
import com.qihoo.video.widget.RankSegmentItem;

import java.util.ArrayList;

/**
 * 电视剧详情页面
 */
public class TVDetailActivity extends BaseVideoDetailPageActivity implements
		ViewPager.OnPageChangeListener, HorizontalRadioGroup.IOnItemListener {
    private ViewPager mViewPager;
	private VideoSimilarAdapter videoSimilarAdapter = null;
	private DramaAdapter dramaAdapter = null;
	/**
	 * Episodes per page; the tab labels, the DramaBean ranges and the mCurrentPage arithmetic all
	 * depend on it.
	 */
	protected final int PAGE_NAMBER = 15;
	protected int mAnthologyCount = 0;
    private HorizontalRadioGroup mHorizontalListView;
    private HorizontalListAdapter mAnthologyAdapter;
	/**
	 * Number of pages, ceil(mAnthologyCount / PAGE_NAMBER), set in updateListView before either
	 * range builder reads it.
	 */
	private int pageCount;
	/**
	 * Page ranges handed to dramaAdapter; when tabs exist, entry i here is the range for tab i in
	 * list.
	 */
	private ArrayList<DramaAdapter.DramaBean> mDramaDataList = new ArrayList<DramaAdapter.DramaBean>();
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoSimilarAdapter = new VideoSimilarAdapter(this);
		dramaAdapter = new DramaAdapter(this);
		findViewById(R.id.detailContainer2).setVisibility(View.VISIBLE);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mHorizontalListView = (HorizontalRadioGroup) findViewById(R.id.anthologyRadioGroup);
        mViewPager.setAdapter(dramaAdapter);
        mViewPager.setCurrentItem(0);
        // A pager swipe and a tab tap each update the other view, through onPageSelected and
        // onClick.
        mViewPager.setOnPageChangeListener(this);
        mAnthologyAdapter = new HorizontalListAdapter();
        mHorizontalListView.setAdapter(mAnthologyAdapter);
        mHorizontalListView.setOnItemListener(this);
	}
	/**
	 * Page tabs, one per page and only when there are more than fifteen episodes; cleared and
	 * rebuilt on every updateListView so repeated refreshes do not stack tabs.
	 */
	private ArrayList<RadioButton> list = new ArrayList<RadioButton>();
    /**
     * Page to select; only the range builders set it, and in the paged branch only when playIndex
     * is positive, otherwise the earlier value stays.
     */
    private int mCurrentPage;
	/**
	 * Serves the prebuilt tabs in list directly as item views and ignores convertView, so each tab
	 * keeps its own text and checked state; the item id is the position.
	 */
	private class HorizontalListAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return list.get(position);
		}
		
	}
	 public void initLayoutParams(int line){
   	  int paddingBottom = getResources().getDimensionPixelSize(R.dimen.radio_margin_bottom);
   	  int radioSize = getResources().getDimensionPixelSize(R.dimen.anthology_text_height) * line;
   	  radioSize += paddingBottom;
   	  mViewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,radioSize));	
 	}
	/**
	 * Builds ranges that count down from the newest episode (used for catlog 4). With 40 episodes
	 * the pages are 40-26, 25-11 and 10-1, the last page taking the remainder; playIndex 20
	 * selects page (40-20+1)/15 = 1.
	 */
	protected void setListViewForAnime() {
		if(mAnthologyCount > PAGE_NAMBER){
			for (int i = 0; i < pageCount; i++) {
				RadioButton item = createCheckBox();
				if(i < pageCount - 1){
					item.setText(String.valueOf(mAnthologyCount - i * PAGE_NAMBER)
							+ "-" + String.valueOf(mAnthologyCount - i * PAGE_NAMBER - PAGE_NAMBER + 1));
					mDramaDataList.add(new DramaAdapter.DramaBean(mAnthologyCount - i * PAGE_NAMBER,mAnthologyCount - i * PAGE_NAMBER - PAGE_NAMBER + 1));
				} else {
					item.setText(String.valueOf(mAnthologyCount - i * PAGE_NAMBER)
							+ "-" + String.valueOf("1"));
					mDramaDataList.add(new DramaAdapter.DramaBean(mAnthologyCount - i * PAGE_NAMBER,1));
				}
				list.add(item);
			}
			mAnthologyAdapter.notifyDataSetChanged();
			if (playIndex > 0) {
		    	 mCurrentPage = (mAnthologyCount - playIndex + 1) / PAGE_NAMBER;
			}
		} else {
			// Fifteen or fewer episodes: one range from mAnthologyCount down to 1, and no tabs are
			// created.
			int begin = 1;
			if(mAnthologyCount > PAGE_NAMBER){
				begin = mAnthologyCount - PAGE_NAMBER;
			}
			mDramaDataList.add(new DramaAdapter.DramaBean(mAnthologyCount,begin));
			mCurrentPage = 0;
		}
	}
	/**
	 * Ascending version: 40 episodes give 1-15, 16-30 and 31-40, and playIndex 20 selects page
	 * 20/15 = 1.
	 */
	protected void setListView() {
		if(mAnthologyCount > PAGE_NAMBER){
			for (int i = 0; i < pageCount; i++) {
				RadioButton item = createCheckBox();
				if(i < pageCount - 1){
					item.setText(String.valueOf(i * PAGE_NAMBER + 1) + "-"
							+ String.valueOf((i + 1) * PAGE_NAMBER));
					mDramaDataList.add(new DramaAdapter.DramaBean(i * PAGE_NAMBER + 1,(i + 1) * PAGE_NAMBER));
				} else {
					item.setText(String.valueOf(i * PAGE_NAMBER + 1) + "-"
							+ String.valueOf(mAnthologyCount));
					mDramaDataList.add(new DramaAdapter.DramaBean(i * PAGE_NAMBER + 1,mAnthologyCount));
				}
				list.add(item);
			}
			mAnthologyAdapter.notifyDataSetChanged();
			if (playIndex > 0) {
		    	 mCurrentPage = playIndex / PAGE_NAMBER;
			}
		} else {
			// At most fifteen episodes reach this branch, so it is the single range
			// 1..mAnthologyCount, with no tab.
			mDramaDataList.add(new DramaAdapter.DramaBean(1,mAnthologyCount > PAGE_NAMBER ? PAGE_NAMBER: mAnthologyCount));
			mCurrentPage = 0;
		}
	}

	/**
	 * Builds one page tab with text colours from a state list, 13sp text and an underline inset of
	 * 15; the transparent button drawable hides the radio mark.
	 */
	private RadioButton createCheckBox() {
        RankSegmentItem rb = new RankSegmentItem(TVDetailActivity.this);
        ColorStateList csl = getResources().getColorStateList(R.drawable.selectorcolor_white_red);
        int padding = (int) this.getResources().getDimension(R.dimen.search_common_paddingleft);
        int topPadding = (int) getResources()
                .getDimension(R.dimen.small_margin);
        rb.setPadding(padding, topPadding, padding, topPadding);
        rb.setTextColor(csl);
        rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        rb.setButtonDrawable(getResources().getDrawable(com.qihoo.video.user.R.color.transparent));
        rb.setUnderLinePadding(15);
        return rb;
    }
	
	@Override
	public void updateListView() {
		// Related videos are added only while the adapter is empty, so repeated refreshes do not
		// duplicate them.
		if (videoSimilarAdapter.getCount() == 0) {
			videoSimilarAdapter.addItems(detailinfo.favorites);
		}
		mDetailListView.setAdapter(videoSimilarAdapter);
		// A positive updated count from the current site replaces mAnthologyCount; otherwise the
		// earlier value, initially 0, is kept.
		if (websiteInfo != null && websiteInfo.getUpdatedInfo() > 0) {
			mAnthologyCount = (int)websiteInfo.getUpdatedInfo();
		}
        int line = 1;
        // Rows of five episodes: a result of 1 or 2 gives that many rows and anything else gives
        // 3. For example, 7 episodes give 2 rows and 12 give 3; a count of 0 also falls to the
        // default and gives 3.
        switch ((int) Math.ceil((double)mAnthologyCount / 5)) {
            case 1:
                line = 1;
                break;
            case 2:
                line = 2;
                break;
            default:
                line = 3;
                break;
        }
       initLayoutParams(line);
		// Rounds up: 40 episodes give 2 full pages plus a partial one, so 3.
		pageCount = mAnthologyCount / PAGE_NAMBER;
		pageCount = mAnthologyCount % PAGE_NAMBER > 0 ? pageCount + 1
				: pageCount;
        list.clear();
		mDramaDataList.clear();
		if (catlog == 4) {
			setListViewForAnime();

		} else {
			setListView();
		}
		// Ranges go to the pager only when at least one was built; the adapter also receives the
		// site, the category and playIndex.
		if (mDramaDataList.size() > 0) {
			dramaAdapter.setDatas(mDramaDataList);
			dramaAdapter.setDramaInfo(websiteInfo, catlog, playIndex);
		}
		 // Selects the current page in both the tab group and the pager; an exception here is
		 // logged and swallowed, so updateTVPage still runs.
		 try{
       	 mHorizontalListView.setCurrentItem(mCurrentPage);
       	 mHorizontalListView.scrollToDelayed(mCurrentPage);
       	 mViewPager.setCurrentItem(mCurrentPage);
       	}catch(Exception e){
       		 Log.e("wlc", e.getMessage()+"");
       	 }
		updateTVPage();
	}

	/**
	 * Picks the episode index passed to the player. A stored mLastIndex wins and is used as one
	 * less than its number ("5" gives 4). Otherwise playIndex is used when it lies between 1 and
	 * the updated count minus one, else the count of leading lost episodes.
	 */
	@Override
	public void playVideo(PlayerInfo player) {
		player.setXstmUrl(null);
		int currentPlayIndex;
		if (mLastIndex != null){
			currentPlayIndex = Integer.valueOf(mLastIndex) - 1;
		} else {
			// 单集进度恢复的情况下，只播放指定的集数playIndex
			currentPlayIndex = (playIndex > 0 && playIndex < websiteInfo.getUpdatedInfo()) ? playIndex : getTVPlayIndexWithNoLost();
			// For catlog 4 the default becomes the updated count minus one, or 0 (40 gives 39).
			// playIndex replaces it only when 0 ≤ playIndex < that value.
			if (catlog == 4 && websiteInfo != null) {
				currentPlayIndex = (int)websiteInfo.getUpdatedInfo() > 1 ? (int)websiteInfo.getUpdatedInfo() - 1 : 0;
				currentPlayIndex = (playIndex >= 0 && playIndex < currentPlayIndex) ? playIndex : currentPlayIndex;
			}
		}
		// The saved timestamp belongs to playIndex, so a different episode starts from 0.
		if (currentPlayIndex != playIndex) {
			player.setPlayTimeStamp(0);
		}
		player.setPlayCount(currentPlayIndex);
		PlayerStarter.getInstance(TVDetailActivity.this).startPlayer(player);
	}
	/**
	 * Counts how many of episodes 1, 2, 3… appear in the selected site's lost list, matched in
	 * iteration order. [1,2,4] gives 2, [2,1] gives 1 because 2 comes before 1, and a null list
	 * gives 0.
	 */
	private int getTVPlayIndexWithNoLost() {
		int ret = 0;
		WebsiteInfo websiteInfo = detailinfo.websiteInfos.getSelectedWebsiteInfo();
		if (websiteInfo.getLost() != null) {
			for ( int lostIndex : websiteInfo.getLost()) {
				if (lostIndex == ret + 1) {
					++ret;
				}
			}
		}
		return ret;
	}

	@Override
	public void setOfflineButtonState() {
		// The offline button is enabled when any site offers download and disabled otherwise.
		if (isThereWebsiteCanDownload()) {
			setOfflineButtonStatus(Offline_Status.Normal);
		} else {
			setOfflineButtonStatus(Offline_Status.Disable);
		}
	}

	@Override
	public void updatePager() {
		updateTVPage();
	}
	@Override
	protected void updateHeaderView() {
		super.updateHeaderView();
	}

	/**
	 * Refreshes the pager adapter's site data and the related list, then writes four header lines.
	 * Catlog 2 shows the score (with a drawable when one exists for it), actors, area/year and
	 * update status; any other catlog shows protagonist, type, year and area.
	 */
	private void updateTVPage() {
		dramaAdapter.setDramaInfo(websiteInfo, catlog, playIndex);
		videoSimilarAdapter.setCategory(catlog);
		mDetailListView.setAdapter(videoSimilarAdapter);
		if (catlog == 2) {
			setHeaderText(videoTextView1, "", detailinfo.score);
			if (detailinfo.score != null && detailinfo.score.length() > 0) {
				Drawable drawbleScore = ShowScoreInList.getDrawableFromScore(this,
						detailinfo.score);
				if (drawbleScore != null) {
					videoTextView1.setCompoundDrawablePadding(10);
					videoTextView1.setCompoundDrawables(drawbleScore, null, null,
							null);
				}
			}
			setHeaderText(videoTextView2, getString(R.string.actor),
					DetailInfo.StringArray2String(detailinfo.actor));
			String area = getResources().getString(R.string.area);
			// Only the first area is shown; with no area the nation string is used instead.
			if (detailinfo.area != null && detailinfo.area.length > 0) {
				area += detailinfo.area[0];
			} else {
				area += getString(R.string.nation);
			}
			if (detailinfo.year != null && detailinfo.year.length() > 0) {
				area += "/" + detailinfo.year;
			}
			// getForegroundColorSpan may return null, in which case the plain text is set.
			SpannableStringBuilder builder = getForegroundColorSpan(area);
			videoTextView3.setText(builder != null ? builder : area);
			String upinfo = getResources().getString(R.string.upinfo);
			String update_tag = getResources().getString(R.string.update_tag);
			String vol_tag = getResources().getString(R.string.vol_tag);
			// Unfinished with 20 out of 40 gives upinfo + update_tag + "20" + vol_tag + "/" +
			// already + "40" + vol_tag. A finished series uses totalinfo with the count, and a
			// count of 0 or less shows the nation string.
			if (detailinfo.upinfo > 0) {
				if (detailinfo.finish) {
					String totalinfo = getResources().getString(
							R.string.totalinfo);
					upinfo += totalinfo + detailinfo.upinfo + vol_tag;
				} else {
					String already = getResources().getString(
							R.string.already);
					upinfo += update_tag + detailinfo.upinfo + vol_tag;
					if (detailinfo.total > detailinfo.upinfo) {
						upinfo += "/" + already + detailinfo.total + vol_tag;
					}
				}
			} else {
				upinfo += getString(R.string.nation);
			}
			builder = getForegroundColorSpan(upinfo);
			videoTextView4.setText(builder != null ? builder: upinfo);
		} else {
			setHeaderText(videoTextView1, getString(R.string.protagonist),
					DetailInfo.StringArray2String(detailinfo.actor));
			setHeaderText(videoTextView2, getString(R.string.type),
					DetailInfo.StringArray2String(detailinfo.type));
			setHeaderText(videoTextView4, getString(R.string.years),
					detailinfo.year);
			String area = getResources().getString(R.string.area);
			if (detailinfo.area != null && detailinfo.area.length > 0) {
				area += detailinfo.area[0];
			} else {
				area += getString(R.string.nation);
			}
			SpannableStringBuilder builder = getForegroundColorSpan(area);
			videoTextView3.setText(builder != null ? builder: area);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes only once detail data has arrived, since updateListView reads
		// detailinfo.favorites.
		if (detailinfo != null) {
			updateListView();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	   @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    {   
        super.onItemClick(parent, view, position, id);
        if(parent == mDetailListView) {
            // Items that are not FavouriteInfo are ignored; id is used as the adapter position.
            if (!(videoSimilarAdapter.getItem((int)id) instanceof FavouriteInfo)) {
                return;
            }
            FavouriteInfo favourite = (FavouriteInfo)videoSimilarAdapter.getItem((int)id);
            if (favourite != null) {
                Intent intent = null;
                // The category picks the detail screen: 1 opens a movie, 2 and 4 open this screen,
                // 3 opens variety, and any other value opens nothing.
                switch (favourite.cat) {
                    case 1:
                        intent = new Intent(TVDetailActivity.this, MovieDetailActivity.class);
                        break;
                    case 2:
                    case 4:
                        intent = new Intent(TVDetailActivity.this, TVDetailActivity.class);
                        break;
                    case 3:
                        intent = new Intent(TVDetailActivity.this, VarietyDetailActivity.class);
                        break;
                    default:
                        break;
                }
                
                if (intent == null) {
                    return;
                }
                Bundle bundleData = new Bundle();
                bundleData.putString("title", favourite.title);
                bundleData.putString("videoid", favourite.id);
                bundleData.putByte("cat", favourite.cat);
                bundleData.putString("from", "other");
                intent.putExtra("startfrom", launchFrom);
                intent.putExtras(bundleData);
                startActivity(intent);
              
            }
        } 
    }
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	/**
	 * A pager swipe moves the tab selection to the same page index.
	 */
	@Override
    public void onPageSelected(int position) {
        mHorizontalListView.setCurrentItem(position);
    }

    /**
     * A tab tap moves the pager; tab and page indexes line up because both come from the same
     * loop.
     */
    @Override
    public void onClick(int pos, View checkView) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(pos);
        }
    }

    /**
     * Opens the download picker for the selected site. No "downloaded" extra is set, so
     * TVOffLineSelectorActivity uses the passed "website" directly instead of fetching details.
     */
    @Override
    public void clickOfflineButton() {
        WebsiteInfo websiteInfo = detailinfo.websiteInfos.getSelectedWebsiteInfo(); 
        Intent i = new Intent(this, TVOffLineSelectorActivity.class);
        i.putExtra("website", websiteInfo);
        i.putExtra("cat", catlog);
        i.putExtra("videoId", mVideoId);
        i.putExtra("posterImageUrl", detailinfo.coverUrl);
        i.putExtra("title", mTitle);
        i.putExtra("startfrom", launchFrom);
        i.putExtra("zhushouParams", ZhuShouUtils.getInstance().getDownloadZsParams(zsParams));
        startActivity(i); 
    }    
    }
