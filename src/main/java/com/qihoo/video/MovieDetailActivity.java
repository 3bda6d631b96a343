/*
 * Shows a movie's detail page on top of the shared detail base class. It fills the header with
 * score, actors, type, area/year and source, lists similar titles, and plays through the selected
 * source. It also drives an offline download button, and the download path runs
 * clickOfflineButton, then the network-check callback, then offLineVideo's storage check, then
 * downloadVideo, which queues the job and sends a count event. The button state is rebuilt from
 * CommonProvider in setOfflineButtonState and onResume, and onDownloadError resets it. The
 * activity is the singleton's download status listener from onResume (once detail data exists)
 * until onPause.
 */
package com.qihoo.video;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.AdapterView;

import com.qihoo.dynamic.DotCount;
import com.qihoo.video.adapter.VideoSimilarAdapter;
import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.download.DownloadKey;
import com.qihoo.video.downloadutils.DownloadUtilsl;
import com.qihoo.video.downloadutils.EpisodeDownloadUtils;
import com.qihoo.video.model.DetailInfo;
import com.qihoo.video.model.FavouriteInfo;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.model.WebsiteInfo;
import com.qihoo.video.player.PlayerStarter;
import com.qihoo.video.playertool.NetWorkChecker;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.DownloadCheckedSDCardUtil;
import com.qihoo.video.utils.ShowScoreInList;
import com.qihoo.video.utils.ZhuShouUtils;

import java.util.HashMap;

public class MovieDetailActivity extends BaseVideoDetailPageActivity implements DownloadUtilsl.DownloadStatusListener {

    /**
     * Created in onCreate; updateListView and onItemClick dereference it without a null check.
     */
    private VideoSimilarAdapter videoSimilarAdapter = null;
    /**
     * Built on the first offline download and then reused, so its callback keeps the is3G value
     * from the call that created it.
     */
    private DownloadCheckedSDCardUtil checkedSDCardUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoSimilarAdapter = new VideoSimilarAdapter(this);
    }

    @Override
    public void updatePager() {
    }

    @Override
    public void updateListView() {
        // Items are added only while the adapter is empty, so repeated refreshes don't append the
        // favorites again; category and adapter are still reapplied every time.
        if (videoSimilarAdapter.getCount() == 0) {
            videoSimilarAdapter.addItems(detailinfo.favorites);
        }
        videoSimilarAdapter.setCategory(catlog);
        mDetailListView.setAdapter(videoSimilarAdapter);
    }

    @Override
    public void playVideo(PlayerInfo player) {
        // Without a selected source there is nothing to play, so a one-button dialog asks the user
        // to choose a source instead.
        if (websiteInfo != null) {
            player.setXstmUrl(websiteInfo.getXstm());
            player.setRefUrl(websiteInfo.getDefaultPlaylink());
            PlayerStarter.getInstance(this).startPlayer(player);
        } else {
            String tipMessage = getResources().getString(R.string.select_source_tip);
            String string_ok = getResources().getString(com.qihoo.video.user.R.string.common_ok);
            String string_tips = getResources().getString(R.string.tips_title);
            new AlertDialog.Builder(this)
                    .setTitle(string_tips)
                    .setMessage(tipMessage)
                    .setPositiveButton(string_ok, null)
                    .show();
        }
    }

    @Override
    protected void updateHeaderView() {
        super.updateHeaderView();
        String dataNull = getResources().getString(R.string.data_null);
        String scoreString = detailinfo.score;
        // A null or empty score shows the data_null text; otherwise the score is shown coloured,
        // with an icon and 10 px padding when one is returned for it.
        if (scoreString != null && scoreString.length() > 0) {

            videoTextView1.setText(ShowScoreInList.getColorFromScore(this, scoreString));
            Drawable drawable = ShowScoreInList.getDrawableFromScore(this, scoreString);
            if (drawable != null) {
                videoTextView1.setCompoundDrawablePadding(10);
                videoTextView1.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            videoTextView1.setText(dataNull);
        }
        setHeaderText(videoTextView2, getString(R.string.movie_actor_prefix), DetailInfo.StringArray2String(detailinfo.actor));
        setHeaderText(videoTextView3, getString(R.string.movie_type_prefix), DetailInfo.StringArray2String(detailinfo.type));
        String info4 = getResources().getString(R.string.movie_area_prefix);
        // Only the first area is used, then "/year" if present; area {"USA","UK"} with year "2010"
        // gives prefix + "USA/2010", and no area with no year gives prefix + data_null.
        if (detailinfo.area != null && detailinfo.area.length > 0) {
            info4 += detailinfo.area[0];
        } else {
            info4 += dataNull;
        }
        if (detailinfo.year != null && detailinfo.year.length() > 0) {
            info4 += "/" + detailinfo.year;
        }
        SpannableStringBuilder ssbinfo4 = getForegroundColorSpan(info4);
        // getForegroundColorSpan may return null, in which case the plain string is shown.
        videoTextView4.setText(ssbinfo4 != null ? ssbinfo4 : info4);
        String info5 = getResources().getString(com.letv.sdk.qihu.video.R.string.video_source);
        SpannableStringBuilder ssbinfo5 = getForegroundColorSpan(info5);
        videoTextView5.setText(ssbinfo5 != null ? ssbinfo5 : info5);
    }

    @Override
    public void setOfflineButtonState() {
        // Checked in priority order: a finished download wins over a queued offline entry, and
        // only when neither exists does source availability choose Normal or Disable.
        boolean isFinish = CommonProvider.getInstance().hasDownloaded(detailinfo.id, catlog);
        if (isFinish) {
            setOfflineButtonStatus(Offline_Status.Downloaded);
        } else {
            boolean isOffline = CommonProvider.getInstance().hasInOffline(detailinfo.id, catlog);
            if (isOffline) {
                setOfflineButtonStatus(Offline_Status.Downloading);
            } else {
                if (isThereWebsiteCanDownload()) {
                    setOfflineButtonStatus(Offline_Status.Normal);
                } else {
                    setOfflineButtonStatus(Offline_Status.Disable);
                }
            }
        }
    }

    @Override
    public void clickOfflineButton() {
        final WebsiteInfo websiteInfo = detailinfo.websiteInfos.getSelectedWebsiteInfo();

        // The download starts only from onNetWorkOk, and the is3G flag reported by the checker is
        // carried into the download key.
        NetWorkChecker.checkNetWorkDownload(this, new NetWorkChecker.NetWorkCheckListener() {
            @Override
            public void onNetWorkOk(boolean is3G) {
                offLineVideo(websiteInfo, is3G);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If details haven't loaded yet, neither the button nor the listener is set. Unlike
        // setOfflineButtonState, this path never picks Disable: it shows Normal whenever nothing
        // is finished or queued.
        if (detailinfo != null) {
            boolean isFinish = CommonProvider.getInstance().hasDownloaded(detailinfo.id, catlog);
            if (isFinish) {
                setOfflineButtonStatus(Offline_Status.Downloaded);
            } else {
                boolean isOffline = CommonProvider.getInstance().hasInOffline(detailinfo.id, catlog);
                setOfflineButtonStatus(isOffline ? Offline_Status.Downloading : Offline_Status.Normal);
            }

            EpisodeDownloadUtils.getInstance_2().setDownloadStatusListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the listener stops the download singleton from calling back into this activity
        // while it is paused.
        EpisodeDownloadUtils.getInstance_2().setDownloadStatusListener(null);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // Only clicks on the similar-titles list are handled here; other views are left to the
        // base class.
        if (parent == mDetailListView) {
            // The item is fetched by the id argument rather than position, and anything that isn't
            // a FavouriteInfo is ignored.
            if (!(videoSimilarAdapter.getItem((int) id) instanceof FavouriteInfo)) {
                return;
            }
            FavouriteInfo favourite = (FavouriteInfo) videoSimilarAdapter.getItem((int) id);
            if (favourite != null) {
                Intent intent = null;
                // Categories 2 and 4 both open TVDetailActivity. Any other cat is ignored.
                switch (favourite.cat) {
                    case 1:
                        intent = new Intent(this, MovieDetailActivity.class);
                        break;
                    case 2:
                        intent = new Intent(this, TVDetailActivity.class);
                        break;
                    case 3:
                        intent = new Intent(this, VarietyDetailActivity.class);
                        break;
                    case 4:
                        intent = new Intent(this, TVDetailActivity.class);
                        break;
                    default:
                        return;
                }
                // The target detail page gets title, id, cat and from="other" in the bundle, and
                // the current launchFrom as "startfrom", so the launch origin carries over.
                Bundle bundle = new Bundle();
                bundle.putString("title", favourite.title);
                bundle.putString("videoid", favourite.id);
                bundle.putByte("cat", favourite.cat);
                bundle.putString("from", "other");
                intent.putExtra("startfrom", launchFrom);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    private void offLineVideo(final WebsiteInfo websiteInfo, final boolean is3G) {
        // The utility calls downloadVideo through its listener as well as directly below, so both
        // paths reach the same download code.
        if (checkedSDCardUtil == null) {
            checkedSDCardUtil = new DownloadCheckedSDCardUtil(this);
            checkedSDCardUtil.setonDownloadCheckedSDCardUtilListener(new DownloadCheckedSDCardUtil.onDownloadCheckedSDCardUtilListener() {
                @Override
                public void onDownloadingVideo() {
                    downloadVideo(is3G);
                }
            });
        }
        // When the default storage check fails, return here; any download then comes only through
        // the listener's onDownloadingVideo callback.
        if (!checkedSDCardUtil.getCheckedDefaultSDCard()) {
            return;
        }
        downloadVideo(is3G);
    }

    private void downloadVideo(boolean is3G) {
        EpisodeDownloadUtils mLeTvDownloadUtils = EpisodeDownloadUtils.getInstance_2();
        // This writes the shared websiteInfo field, so playVideo afterwards uses the same source
        // the download was queued from.
        websiteInfo = detailinfo.websiteInfos.getSelectedWebsiteInfo();
        DownloadKey downloadKey = DownloadKey.initDownloadKey(mVideoId, catlog, 0, websiteInfo, detailinfo.coverUrl, is3G, launchFromStr, ZhuShouUtils.getInstance().getDownloadZsParams(zsParams));
        downloadKey.title = detailinfo.title;
        // The movie title serves as both title and subtitle, since a movie has no separate episode
        // name.
        downloadKey.subTitle = detailinfo.title;
        mLeTvDownloadUtils.downloadVideo(downloadKey);
        // The button shows Downloading right after queuing, without waiting for a callback;
        // onDownloadError is what reverts it.
        setOfflineButtonStatus(Offline_Status.Downloading);

        // The count event carries actionType=download plus catalog and vid converted to strings,
        // and is encoded by AppInfo.getAntiCheatString before being sent.
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("actionType", "download");
        args.put("catalog", catlog + "");
        args.put("vid", mVideoId + "");
        DotCount.sendCount(this, AppInfo.getAntiCheatString(args));
    }

    @Override
    public void onDownloadError(String refUrl, int dowloadError, Object userData) {
        // Any error returns the button to Normal, whatever the refUrl or error code.
        setOfflineButtonStatus(Offline_Status.Normal);
    }

}
