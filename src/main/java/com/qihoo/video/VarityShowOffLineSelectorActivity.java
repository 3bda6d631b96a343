/*
 * Lists a variety show's episodes for download, fetched 20 at a time through EpisodeMultiRequest
 * in "download" mode. onCreate builds the website info from the intent extras: it comes from
 * "website", or from "webKey" when the "downloaded" extra equals "downloaded", or is rebuilt from
 * websiteKey and qualityKey when launchFrom is 1; without website info the activity finishes. A
 * row tap runs a network check and then an SD-card check before gotoDownloadVideo starts the
 * download and disables the row's name. mInfo and mObject carry the tapped row across the SD-card
 * callback. onResume registers the SD-card, download-store and download-status listeners and
 * refreshes the adapter's downloaded URLs, and onPause removes the listeners.
 */
package com.qihoo.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.qihoo.dynamic.DotCount;
import com.qihoo.video.adapter.VarityShowOffLineAdapter;
import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.downloadutils.DownloadUtilsl;
import com.qihoo.video.downloadutils.SingleVideoDownloadUtils;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.EpisodeMultiRequest;
import com.qihoo.video.manager.SDCardManager;
import com.qihoo.video.model.EpisodeSerial;
import com.qihoo.video.model.EpisodeZyInfo;
import com.qihoo.video.model.WebsiteInfo;
import com.qihoo.video.playertool.NetWorkChecker;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.DownloadCheckedSDCardUtil;
import com.qihoo.video.utils.IntentParser;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.widget.LoadMoreListView;
import com.qihoo.video.widget.StorageStateBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class VarityShowOffLineSelectorActivity extends NetWokUnReachableActivity implements
    SDCardManager.OnSDCardChangeListener, AsyncRequest.OnRecivedDataListener, AdapterView.OnItemClickListener,
    Observer, DownloadUtilsl.DownloadStatusListener, CustomActivity.OnRightButtonCheckedListener {
    /**
     * Offset of the next page; it grows by the page length only when a full page arrives.
     */
    private int index = 0;
    private byte catlog = 0;
    private int count = 20;
    private String videoId = null;
    private LoadMoreListView mListView = null;
    private WebsiteInfo websiteInfo = null;
    private String imagePosterUrl = null;
    private EpisodeMultiRequest episodeRequest = null;
    private VarityShowOffLineAdapter adapter = null;
    private StorageStateBar sdcardState = null;
    private LinearLayout bottomPanelLayout = null;
    private String downKey = null;
    private String title = "";
    /**
     * The tapped episode and its row holder are stored here because the SD-card check may start
     * the download later from its callback; a second tap before that callback overwrites them.
     */
    private EpisodeZyInfo mInfo = null;
    private Object mObject = null;
    /**
     * Created on the first download tap and reused for later ones, together with the listener
     * attached at that time.
     */
    private DownloadCheckedSDCardUtil checkedSDCardUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the extras are parsed, since launchFrom 1 changes where the website info
        // comes from.
        launchFrom = IntentParser.getIntExtra("startfrom", 0, getIntent());
        setContentView(R.layout.download_select);
        setTitle(R.string.download_list_title);
        mListView = (LoadMoreListView) findViewById(R.id.episode_list);
        mListView.setOnItemClickListener(this);
        adapter = new VarityShowOffLineAdapter(this);
        bottomPanelLayout = (LinearLayout) findViewById(R.id.bottom_panel);
        sdcardState = new StorageStateBar(this);
        bottomPanelLayout.addView(sdcardState.getView());
        Bundle bundleData = getIntent().getExtras();
        if (bundleData != null) {
            downKey = IntentParser.BundleParser.getString("downloaded", bundleData);
            if (TextUtils.isEmpty(downKey)) {
                websiteInfo = (WebsiteInfo) IntentParser.BundleParser.get("website", bundleData);
            } else if (downKey.equals("downloaded")) {
                websiteInfo = (WebsiteInfo) IntentParser.BundleParser.get("webKey", bundleData);
            }
            // With launchFrom 1, this replaces any website info read from "website" or "webKey"
            // above.
            if (launchFrom == 1) {
                websiteInfo = new WebsiteInfo();
                websiteInfo.setWebsiteKey(IntentParser.BundleParser.getString("websiteKey",
                    bundleData));
                websiteInfo.setQualityKey(IntentParser.BundleParser.getString("qualityKey",
                    bundleData));
            }
            if (websiteInfo != null) {
                title = IntentParser.BundleParser.getString("title", bundleData);
                catlog = IntentParser.BundleParser.getByte("cat", bundleData);
                videoId = IntentParser.BundleParser.getString("videoId", bundleData);
                imagePosterUrl = IntentParser.BundleParser.getString("posterImageUrl",
                    bundleData);
                mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        int ret = mListView.loadMoreVisibility();
                        if (ret == 0) {
                            mListView.setLoadMoreStatus(0);
                            loadVarityItem();
                        }
                    }
                });
                mListView.setAdapter(adapter);
                // URLs already downloaded for this catalog and video are handed to the adapter
                // before the first page loads.
                ArrayList<String> downloadrefUrls = CommonProvider.getInstance().findDownloadRefUrls(catlog, videoId);
                adapter.setDownloadRefUrls(downloadrefUrls);
                // Loads the first page, or shows the unreachable view when there is no network.
                OnReLoad();
                // Sends the title bar's button checks to onFirstButtonChecked and
                // onSecondButtonChecked here.
                checkedListener = this;
                setSecondButtonDrawable(R.drawable.download_tab_selector);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void OnReLoad() {
        if (NetWorkState.isNetworkAvailable(this)) {
            loadVarityItem();
        } else {
            netWorkUnreachable();
        }
    }

    private void loadVarityItem() {
        // Only the first page passes title and tip strings to the request; later pages pass null
        // for both.
        if (index == 0) {
            String tips = this.getResources().getString(R.string.detail_wait_download_load_tips);
            String title = this.getResources().getString(R.string.detail_title_download_collection);
            episodeRequest = new EpisodeMultiRequest(this, title, tips);
        } else {
            episodeRequest = new EpisodeMultiRequest(this, null, null);
        }
        Log.i("zyl", "websiteInfo  " + websiteInfo);
        episodeRequest.setOnRecivedDataListener(this);
        episodeRequest.executeOnPoolExecutor(videoId, Byte.toString(catlog), index, count, websiteInfo.getWebsiteKey(),
            "download", launchFromStr, zsParams);
    }

    private void setLoadMoreByerrorCode(int errorcode) {
        // An error on the first page hides the footer; on a later page the footer stays visible
        // and shows the error code as its status.
        if (index == 0) {
            mListView.setLoadMoreVisibility(false);
        } else {
            mListView.setLoadMoreStatus(errorcode);
            mListView.setLoadMoreVisibility(true);
        }
    }

    @Override
    public void onBackClick() {
        this.finish();
    }

    @Override
    public void OnRecivedData(AsyncRequest request, Object data) {
        // A null or non-EpisodeSerial reply is treated as error code 2.
        if (data != null && data instanceof EpisodeSerial) {
            EpisodeSerial episode = (EpisodeSerial) data;
            if (episode == null || episode.errorCode != 0) {
                setLoadMoreByerrorCode(episode.errorCode);
            } else {
                // The second button becomes usable once any page has loaded.
                setSecondButtonEnabled(true);
                // Example: index 0 and a page of 20 move index to 20 and keep the footer; a page
                // of 7 leaves index at 20, hides the footer, and its rows are still added.
                if (episode.episodeList == null || episode.episodeList.length < count) {
                    mListView.setLoadMoreVisibility(false);
                } else {
                    index += episode.episodeList.length;
                    mListView.setLoadMoreVisibility(true);
                }
                if (adapter != null) {
                    adapter.addItems(episode.episodeList);
                }
            }
        } else {
            setLoadMoreByerrorCode(2);
        }
        // Runs after success and after every error branch, so the list always leaves its loading
        // state.
        mListView.onLoadMoreComplete();
        episodeRequest = null;
    }

    private void offLineVideo(EpisodeZyInfo info, Object object, final boolean is3G) {
        mInfo = info;
        mObject = object;
        if (checkedSDCardUtil == null) {
            checkedSDCardUtil = new DownloadCheckedSDCardUtil(this);
            checkedSDCardUtil.setonDownloadCheckedSDCardUtilListener(
                new DownloadCheckedSDCardUtil.onDownloadCheckedSDCardUtilListener() {
                @Override
                public void onDownloadingVideo() {
                    gotoDownloadVideo(is3G);
                }

            });
        }
        // A false result stops here; the listener's onDownloadingVideo may still start the
        // download once the SD card is dealt with.
        if (!checkedSDCardUtil.getCheckedDefaultSDCard()) {
            return;
        }
        gotoDownloadVideo(is3G);
    }

    private void gotoDownloadVideo(boolean is3G) {
        if (adapter != null) {
            // The URL is added to the adapter before the download starts, so the row is marked
            // while the request is being set up.
            adapter.addDownloadUrl(mInfo.url);
        }
        SingleVideoDownloadUtils downloadUtils = SingleVideoDownloadUtils.getInstance_2();
        // The saved episode, the video's catalog and id, the selected website and quality keys,
        // the poster and a display name from getUniqueName go to the download.
        downloadUtils.downloadVideo(mInfo.xstm, videoId, catlog, mInfo.url, websiteInfo.getWebsiteKey(), imagePosterUrl,
            title, getUniqueName(), websiteInfo.getQualityKey(), mInfo.playSDk, launchFromStr, zsParams, is3G, mInfo.tracename);
        // mObject is the row holder saved in onItemClick; its name view is disabled so the same
        // row shows as taken.
        VarityShowOffLineAdapter.ViewHolder holder = (VarityShowOffLineAdapter.ViewHolder) mObject;
        holder.nameTextView.setClickable(true);
        holder.nameTextView.setEnabled(false); 
        // Records a download event with the catalog and video id through DotCount.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("actionType", "download");
        hashMap.put("catalog", catlog + "");
        hashMap.put("vid", videoId);
        DotCount.sendCount(this, AppInfo.getAntiCheatString(hashMap));
    }

    private String getUniqueName() {
        // Example: desc "Ep 3" and episode title "Guest" give "Ep 3(Guest)"; with an empty episode
        // title the show title is appended instead.
        return mInfo.desc + (TextUtils.isEmpty(mInfo.title) ? title : "(" + mInfo.title + ")");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = view.getTag();
        // Only rows tagged with a ViewHolder count; the episode is taken from the adapter at the
        // clicked position.
        if (object != null && object instanceof VarityShowOffLineAdapter.ViewHolder) {
            final EpisodeZyInfo info = (EpisodeZyInfo) adapter.getItem(position);
            final Object object_ = object;
            // The download starts only from the network check's onNetWorkOk callback, which passes
            // whether the connection is 3G.
            NetWorkChecker.checkNetWorkDownload(this, new NetWorkChecker.NetWorkCheckListener() {

                @Override
                public void onNetWorkOk(boolean is3G) {
                    offLineVideo(info, object_, is3G);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDCardManager.getInstance().addOnSDCardChangeListener(this);
        CommonProvider.getInstance().addObserver(this);
        SingleVideoDownloadUtils.getInstance_2().setDownloadStatusListener(this);
        if (adapter != null) {
            // Refreshed on every resume, so downloads started or removed elsewhere show up in the
            // rows.
            ArrayList<String> downloadrefUrls = CommonProvider.getInstance().findDownloadRefUrls(catlog, videoId);
            adapter.setDownloadRefUrls(downloadrefUrls);
            adapter.notifyDataSetChanged();
        }
        sdcardState.update();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes what onResume registered, so no callbacks reach this activity while it is
        // paused.
        SDCardManager.getInstance().removeSDCardChangeListener(this);
        CommonProvider.getInstance().deleteObserver(this);
        SingleVideoDownloadUtils.getInstance_2().setDownloadStatusListener(null);
        SDCardManager.getInstance().removeSDCardChangeListener(this);
    }

    @Override
    public void update(Observable observable, Object object) {
    }

    @Override
    public void onDownloadError(String refUrl, int index, Object userInfo) {
        // A failed download's URL is dropped from the adapter's downloaded set.
        if (refUrl != null && adapter != null) {
            adapter.deleteDownloadUrl(refUrl);
        }
    }

    @Override
    public void onFirstButtonChecked(boolean isChecked) {
    }

    @Override
    public void onSecondButtonChecked(boolean isChecked) {
        Intent intent = new Intent();
        // launchFrom 1 opens MiniOffLineActivity, otherwise OffLineActivity; both get index 1, and
        // CLEAR_TOP removes activities above an existing instance.
        if (launchFrom == 1) {
            intent.setClass(this, MiniOffLineActivity.class);
        } else {
            intent.setClass(this, OffLineActivity.class);
        }
        intent.putExtra("index", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onChangeSDCard(com.qihoo.video.manager.SDCardManager.OnSDCardChangeListener.SDCardChangeType type) {
        // The storage bar is refreshed on each SD-card change as well as on resume.
        sdcardState.update();
    }
}
