/*
 * Shows a variety show's detail page, where the episode list is fetched 20 at a time through
 * EpisodeMultiRequest. Each reply comes back through OnRecivedData, which adds the rows to the
 * adapter and moves the paging offset forward. A non-null episodeRequest marks a fetch in flight.
 * updateListView restarts paging from zero, and onLoadMore fetches the next page only when the
 * list reports a load-more visibility of 0. Tapping a row plays that episode, and the offline
 * button opens VarityShowOffLineSelectorActivity with the selected website, catalog and video
 * data.
 */
package com.qihoo.video;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.video.adapter.VarityShowListAdapter;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.EpisodeMultiRequest;
import com.qihoo.video.model.DetailInfo;
import com.qihoo.video.model.EpisodeSerial;
import com.qihoo.video.model.EpisodeZyInfo;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.model.WebsiteInfo;
import com.qihoo.video.player.PlayerStarter;
import com.qihoo.video.utils.ZhuShouUtils;
import com.qihoo.video.widget.LoadMoreListView;

public class VarietyDetailActivity extends BaseVideoDetailPageActivity
    implements VarityShowListAdapter.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {
    private VarityShowListAdapter varityShowAdapter = null;
    /**
     * Non-null only while a fetch is in flight; OnRecivedData compares replies to it by identity,
     * so a reply to a request dropped by updateListView is ignored.
     */
    private EpisodeMultiRequest episodeRequest = null;
    /**
     * Offset of the next page, taken from the adapter's real row count after each reply rather
     * than added up from page lengths.
     */
    private int index = 0;
    /**
     * Page size; a reply with fewer rows than this hides the load-more footer.
     */
    private final int count = 20;
    private RelativeLayout mLoadMoreFooter = null;
    private TextView mLoadMoreTextView = null;
    private ProgressBar mLoadMoreProgressBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadMoreTextView = (TextView) findViewById(R.id.load_more_txt);
        mLoadMoreFooter = (RelativeLayout) findViewById(R.id.load_more);
        mLoadMoreProgressBar = (ProgressBar) findViewById(R.id.load_progress);
        varityShowAdapter = new VarityShowListAdapter(this);
        varityShowAdapter.setOnItemClickListener(this);
        // The adapter gets the list view, and the list's load-more callbacks go to onLoadMore
        // below.
        varityShowAdapter.setListView(mDetailListView);
        mDetailListView.setAdapter(varityShowAdapter);
        mDetailListView.setOnLoadMoreListener(this);
        mDetailListView.setDividerHeight(0);
        TextView tv = (TextView) findViewById(R.id.detail_selection_tag);
        tv.setText(R.string.detail_varity_show_list_tag);
        Drawable drawable = getResources().getDrawable(R.drawable.seleted_episode_icon);
        // setCompoundDrawables draws a drawable at its current bounds, so they are set to the
        // intrinsic size first; without this the icon would have zero size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        tv.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void updateListView() {
        // Restart paging from offset 0; a page still in flight is dropped, so only this reply is
        // handled, and it sees index 0 and clears the rows already shown before adding the new page.
        index = 0;
        episodeRequest = null;
        loadVarityInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (varityShowAdapter != null) {
            // The listener is attached on resume and removed on pause, so row taps are not handled
            // while the page is paused.
            varityShowAdapter.setOnItemClickListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (varityShowAdapter != null) {
            varityShowAdapter.setOnItemClickListener(null);
        }
    }

    @Override
    public void OnItemClick(int position, EpisodeZyInfo info) {
        // Null rows are ignored; the episode's xstm, url and pubdate go to the inherited playVideo
        // overload.
        if (info != null) {
            this.playVideo(info.xstm, info.url, info.pubdate);
        }
    }

    /**
     * Starts a request only when none is in flight and detail data exists; returns false
     * otherwise, so a second load-more during a fetch is ignored.
     */
    private boolean loadVarityInfo() {
        if (episodeRequest == null && this.detailinfo != null) {
            episodeRequest = new EpisodeMultiRequest(this, null, null);
            episodeRequest.setOnRecivedDataListener(this);
            // With no website selected the key stays null and the request is sent without one.
            String website = null;
            if (websiteInfo != null) {
                website = websiteInfo.getWebsiteKey();
            }
            // The catalog byte is sent as its decimal string, with "play" as the mode, where the
            // offline selector sends "download".
            episodeRequest.executeOnPoolExecutor(this.detailinfo.id, Byte.toString(detailinfo.catalog), index, count,
                    website, "play", launchFromStr, zsParams);
            return true;
        }
        return false;
    }

    @Override
    public void OnRecivedData(AsyncRequest request, Object value) {
        // The base class handles every reply first; only the one from this page's episode request
        // is processed below.
        super.OnRecivedData(request, value);

        if (request == episodeRequest) {
            if (value != null && value instanceof EpisodeSerial) {
                EpisodeSerial episode = (EpisodeSerial) value;
                if (varityShowAdapter != null) {
                    // 第一次加载完毕后，需要重置
                    if (index == 0 && varityShowAdapter.getRealCount() != 0) {
                        varityShowAdapter.reset();
                    }

                    varityShowAdapter.addItems(episode.episodeList);

                    // Example: index 0 and a page of 20 rows gives a real count of 20, so index
                    // becomes 20; a next page of 13 gives 33 and hides the footer because 13 < 20.
                    index = varityShowAdapter.getRealCount();
                    // Clamps a negative count to 0, so the next request never starts below offset
                    // 0.
                    index = index > 0 ? index : 0;
                    // A null episode list leaves the footer visibility as it was.
                    if (episode.episodeList != null) {
                        if (episode.episodeList.length < count) {
                            mDetailListView.setLoadMoreVisibility(false);
                        } else {
                            mDetailListView.setLoadMoreVisibility(true);
                        }
                    }
                }
            } else {
                // A null or non-EpisodeSerial reply shows the network-unreachable text in the
                // footer and hides its progress bar.
                loadMoreNetWorkError();
            }

            // Runs on success and on failure, so the list leaves its loading state and the
            // in-flight marker is cleared for the next load-more.
            mDetailListView.onLoadMoreComplete();
            episodeRequest = null;
        }
    }

    private void loadMoreNetWorkError() {
        if (mLoadMoreFooter != null) {
            mLoadMoreFooter.setVisibility(View.VISIBLE);
        }
        if (mLoadMoreTextView != null) {
            mLoadMoreTextView.setVisibility(View.VISIBLE);
            mLoadMoreTextView.setText(R.string.net_work_unreachable);
        }
        if (mLoadMoreProgressBar != null) {
            mLoadMoreProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void playVideo(PlayerInfo info) {
        // The variety index is mLastIndex when set; otherwise it is the selected website's
        // pubdate.
        info.setVarietyIndex(mLastIndex == null ? websiteInfo.getPubdate() : mLastIndex);
        PlayerStarter.getInstance(this).startPlayer(info);
    }

    @Override
    public void setOfflineButtonState() {
        // The button stays Normal unless a selected website exists and its disable-offline flag is
        // set.
        if (this.detailinfo == null || this.detailinfo.websiteInfos == null
            || this.detailinfo.websiteInfos.getSelectedWebsiteInfo() == null
            || !this.detailinfo.websiteInfos.getSelectedWebsiteInfo().getDisableOffline()) {
            setOfflineButtonStatus(Offline_Status.Normal);
        } else {
            setOfflineButtonStatus(Offline_Status.Disable);
            Log.i("xwc", "setOffline true");
        }
    }

    @Override
    protected void updateHeaderView() {
        super.updateHeaderView();
        // Fills four header rows: the detail's string arrays are joined with StringArray2String,
        // and the year is used as is.
        this.setHeaderText(videoTextView1, getString(R.string.type1),
            DetailInfo.StringArray2String(detailinfo.director));
        this.setHeaderText(videoTextView2, getString(R.string.type2),
            DetailInfo.StringArray2String(detailinfo.type));
        this.setHeaderText(videoTextView3, getString(R.string.type3),
            DetailInfo.StringArray2String(detailinfo.area));
        this.setHeaderText(videoTextView4, getString(R.string.type4), detailinfo.year);
    }

    @Override
    public void updatePager() {
    }

    @Override
    public void clickOfflineButton() {
        // Reads the selected website from the detail info, with no null check here, and passes it
        // whole as the "website" extra.
        WebsiteInfo websiteInfo = this.detailinfo.websiteInfos.getSelectedWebsiteInfo();
        Intent i = new Intent(this, VarityShowOffLineSelectorActivity.class);
        i.putExtra("website", websiteInfo);
        i.putExtra("cat", catlog);
        i.putExtra("videoId", mVideoId);
        i.putExtra("posterImageUrl", detailinfo.coverUrl);
        i.putExtra("title", detailinfo.title);
        i.putExtra("startfrom", launchFrom);
        // With launchFrom 1, the selector builds its own WebsiteInfo from these separate
        // websiteKey and qualityKey extras instead.
        if (launchFrom == 1) {
            i.putExtra("websiteKey", websiteInfo.getWebsiteKey());
            i.putExtra("qualityKey", websiteInfo.getQualityKey());
            i.putExtra("zhushouParams",
                ZhuShouUtils.getInstance().getDownloadZsParams(zsParams));
        }
        this.startActivity(i);
    }

    @Override
    public void onLoadMore() {
        // A fetch starts only when the footer reports 0; the status is set to 0 first, and
        // loadVarityInfo does nothing if a fetch is already running.
        int ret = mDetailListView.loadMoreVisibility();
        if (ret == 0) {
            mDetailListView.setLoadMoreStatus(0);
            loadVarityInfo();
        }
    }
}
