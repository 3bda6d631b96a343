/*
 * Shows the detail of one web search result: it reads a page URL from the launching intent, sends
 * a detail request for it, and fills a header (poster, title, description, link) and an item list
 * from the returned bean. The title bar's second button turns on an edit mode in which items can
 * be selected and their titles sent in a report request. Play and download events from the adapter
 * look up items by position in the bean's list, so they rely on loadView having stored mBean
 * first. Both the detail and report requests answer through OnRecivedData, which tells them apart
 * by request type.
 */
package com.qihoo.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.download.impl.VideoTaskFactory;
import com.qihoo.download.impl.video.VideoDownloadTask;
import com.qihoo.video.adapter.WebSearchDetailAdapter;
import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadKey;
import com.qihoo.video.download.DownloadTaskType;
import com.qihoo.video.download.DownloadType;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.ReportRequest;
import com.qihoo.video.httpservices.WebSearchDetailRequest;
import com.qihoo.video.manager.CacheDataManager;
import com.qihoo.video.manager.HistoryManager;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.model.WatchHistory;
import com.qihoo.video.model.WebSearchDetailBean;
import com.qihoo.video.model.WebSearchDetailItem;
import com.qihoo.video.player.PlayerStarter;
import com.qihoo.video.utils.DownloadCheckedSDCardUtil;
import com.qihoo.video.utils.IntentParser;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.utils.Utils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity listens to its own views, both title-bar buttons, both async request types and the
 * adapter's play and download events, so every callback arrives on this one instance.
 */
public class WebSearchDetailActivity extends NetWokUnReachableActivity implements View.OnClickListener,
        CustomActivity.OnRightButtonCheckedListener, AsyncRequest.OnRecivedDataListener,
        WebSearchDetailAdapter.OnVideoActListener, CustomActivity.OnRightButtonClickListener,
        AsyncRequest.OnDialogCanceledListener {

    /**
     * Extra name read only when the launching intent carries no data URI.
     */
    public static final String KEY_URL = "com.qihoo.video.WebSearchDetailActivity.KEY_URL";

    private ListView mListView;
    private WebSearchDetailAdapter mAdapter;
    private ImageView mPoster;
    private TextView mTitle;
    private TextView mDescription;
    private TextView mUrl;
    private View mReportLayer;
    private Button mReportBtn;
    private Button mSelectBtn;
    private String mReportText;
    /**
     * Stays null until a detail response with status 0 and a non-null bean reaches loadView;
     * report, onPlay and onDownload all dereference it.
     */
    private WebSearchDetailBean mBean;
    /**
     * Kept so OnReLoad can resend the same detail request after a network failure.
     */
    private String mRefUrl;
    private View netWorkErrorView;
    private HistoryManager mHistoryManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and the adapter must exist before initData starts the request, because its
        // callback writes into them.
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_websearch_detail);
        netWorkErrorView = findViewById(R.id.no_wifi_layout);
        mPoster = (ImageView) findViewById(R.id.poster);
        mTitle = (TextView) findViewById(R.id.title);
        mDescription = (TextView) findViewById(R.id.description);
        mUrl = (TextView) findViewById(R.id.url);
        mUrl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mUrl.setOnClickListener(this);
        mReportLayer = findViewById(R.id.report_layer);
        mSelectBtn = (Button) findViewById(R.id.select_btn);
        mReportBtn = (Button) findViewById(R.id.report_btn);
        mSelectBtn.setOnClickListener(this);
        mReportBtn.setOnClickListener(this);

        mAdapter = new WebSearchDetailAdapter();
        mAdapter.setOnVideoActListener(this);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setAdapter(mAdapter);

        // The first title-bar button gets a right margin; if it has no layout params yet,
        // wrap-width, match-height params are created so the margin can still be set. The cast
        // assumes its parent is a LinearLayout.
        View offlineBtn = findViewById(R.id.btn_first);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) offlineBtn.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
        }
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.button_right_margin);
        offlineBtn.setLayoutParams(params);

        setTitle(getString(R.string.websearch_detail_title));

        // The second button gets both the cancel and the edit label; its checked state drives
        // onSecondButtonChecked, which switches edit mode.
        setSecondButtonBackgroundDrawable(R.drawable.edit_cancel_hover_selector);
        setSecondButtonText(getString(com.qihoo.video.user.R.string.common_cancel),
                getString(R.string.editor_text));
        setOnRightButtonCheckedListener(this);
        setOnRightButtonClickListener(this);

        setFirstButtonBackgroundDrawable(R.drawable.titlebar_offline_selector);
        setFirstButtonText(R.string.offline_video);

        // Cached base label so onSelectedChanged can append the selected count to it.
        mReportText = getString(R.string.report);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                // A data URI takes priority over the extra; if the URI has no "url" parameter the
                // extra is not consulted, mRefUrl stays empty and the activity finishes.
                mRefUrl = uri.getQueryParameter("url");
            } else {
                mRefUrl = IntentParser.getStringExtra(KEY_URL, intent);
            }
        }

        if (TextUtils.isEmpty(mRefUrl)) {
            // With no URL no request is sent and the activity closes.
            finish();
        } else {
            Log.i("jy", "WebSearch send req: " + mRefUrl);
            String msgSniffing = getString(R.string.sniffing);
            // The same sniffing text is passed for both message arguments; cancelling its dialog
            // reaches onCanceled, which finishes the activity.
            WebSearchDetailRequest req = new WebSearchDetailRequest(this, msgSniffing, msgSniffing);
            req.setOnRecivedDataListener(this);
            req.setOnDialogCanceledListener(this);
            req.executeOnPoolExecutor(mRefUrl);
        }

        mHistoryManager = CacheDataManager.getInstance().getHistoryManager();
    }

    @Override
    protected void onResume() {
        Log.i("jy", "onResume");
        // Leaves edit mode on every resume, so coming back from the player or web view shows the
        // list without selection.
        setSecondButtonChecked(false);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.url) {
            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            // The link text itself, as a CharSequence, is passed on under the "url" extra.
            intent.putExtra("url", ((TextView) v).getText());
            startActivity(intent);
        } else if (v.getId() == R.id.select_btn) {
            // Toggles selection: when every item is selected, all are cleared, otherwise all are
            // selected. With 3 items and 2 selected, selectAll runs; an empty list has 0 == 0 and
            // takes the selectNone branch.
            if (mAdapter.getSelectedCount() == mAdapter.getCount()) {
                mAdapter.selectNone();
            } else {
                mAdapter.selectAll();
            }
        } else if (v.getId() == R.id.report_btn) {
            report();
        }
    }

    private void report() {
        // check if net is available
        if (!NetWorkState.isNetworkAvailable(getApplicationContext())) {
            showMsg("网络不可用");
            return;
        }

        List<WebSearchDetailItem> reportList = mAdapter.getSelected();
        // An empty selection just leaves edit mode without sending anything.
        if (reportList.size() == 0) {
            setSecondButtonChecked(false);
            return;
        }

        Log.i("jy", "report " + reportList);
        // Payload has the shape {"name": bean title, "url": bean url, "list": [selected item
        // titles]}; if a put throws, whatever was added so far is still sent.
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("name", mBean.getTitle());
            jObj.put("url", mBean.getUrl());
            JSONArray jArray = new JSONArray();

            for (WebSearchDetailItem item : reportList) {
                jArray.put(item.getTitle());
            }
            jObj.put("list", jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String msgReporting = getString(R.string.reporting);
        ReportRequest req = new ReportRequest(this, msgReporting, msgReporting);
        req.setOnRecivedDataListener(this);
        req.executeOnPoolExecutor(jObj.toString());
        // Edit mode is closed right after the request is queued, before its result arrives.
        setSecondButtonChecked(false);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void OnRecivedData(AsyncRequest request, final Object data) {
        if (request instanceof WebSearchDetailRequest) {
            WebSearchDetailBean data2 = (WebSearchDetailBean) data;
            // Status 0 means the request reached the server; any other value shows the network
            // error view and hides the edit button. Status 0 with a null bean is treated as a
            // parse failure: a toast is shown and the activity closes.
            int netConnectionStatus = ((WebSearchDetailRequest) request).getNetConnectionStatus();
            if (netConnectionStatus == 0) {
                if (data2 != null) {
                    loadView(data2);
                    netWorkErrorView.setVisibility(View.GONE);
                    setSecondButtonVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(this, R.string.parser_error, Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                netWorkUnreachable();
                netWorkErrorView.setVisibility(View.VISIBLE);
                setSecondButtonVisibility(View.GONE);
            }

        } else if (request instanceof ReportRequest) {
            Log.i("jy", "result: " + data);

            // Success requires a JSON object whose "data" object has "error" equal to 0. optInt
            // returns 0 for a missing key, so a "data" object without "error" also counts as
            // success; null data or a missing "data" object gives the failure message.
            String msg = null;
            if (data != null) {
                JSONObject jObj = (JSONObject) data;
                jObj = jObj.optJSONObject("data");
                if (jObj != null) {
                    int error = jObj.optInt("error");
                    if (error == 0) {// success
                        msg = getString(R.string.report_succ);
                    }
                }
            }

            if (msg == null) {
                msg = getString(R.string.report_fail);
            }

            showMsg(msg);
        }

    }

    private void showMsg(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBackKey = keyCode == KeyEvent.KEYCODE_BACK;
        // In edit mode Back only leaves edit mode and consumes the key; otherwise normal handling
        // applies.
        if (isBackKey && getSecondButtonIsChecked()) {// exit edit mode
            setSecondButtonChecked(false);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void loadView(WebSearchDetailBean bean) {
        // Stored before the list is filled, so positions from the adapter always index this bean's
        // item list.
        mBean = bean;
        mTitle.setText(bean.getTitle());
        mDescription.setText(bean.getWord());
        mUrl.setText(bean.getUrl());
        // The default poster drawable is passed for display while the cover image loads, sized
        // from the view's current width and height.
        FinalBitmap.getInstance().display(mPoster, bean.getCover(), null,
                R.drawable.default_poster_small_vertical, mPoster.getWidth(), mPoster.getHeight());
        mAdapter.setDataList(bean.getItemList());
    }

    @Override
    public void onFirstButtonClick() {
    }

    @Override
    public void onFirstButtonChecked(boolean isChecked) {
        // Runs on every check change, whatever isChecked is; CLEAR_TOP makes an existing
        // OffLineActivity in the task come to the front with the activities above it closed.
        Intent intent = new Intent(this, OffLineActivity.class);
        intent.putExtra("index", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onSecondButtonChecked(boolean isChecked) {
        // Adapter edit mode and the report bar are always switched together.
        mAdapter.setEditMode(isChecked);
        mReportLayer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSecondButtonClick() {

    }

    @Override
    public void onSelectedChanged(int selectedCount) {
        // With 3 items selected the button reads the report label followed by "(3)" and is
        // enabled; with 0 it shows the bare label and is disabled. The select button shows the
        // reselect text only when every item is selected.
        mReportBtn.setEnabled(selectedCount != 0);
        if (selectedCount > 0) {
            mReportBtn.setText(mReportText + "(" + selectedCount + ")");
        } else {
            mReportBtn.setText(mReportText);
        }

        mSelectBtn.setText(
                selectedCount == mAdapter.getCount() ? R.string.reselect : R.string.selectall);
    }

    @Override
    public void onPlay(int position) {
        // Without a network only a toast is shown.
        boolean isOnline = NetWorkState.isNetworkAvailable(getApplicationContext());
        if (isOnline) {
            WebSearchDetailItem item = mBean.getItemList().get(position);
            String refUrl = mBean.getUrl();
            // The video id is the MD5 of the bean's page URL, so every item from the same page
            // gets the same id; the cid is cast to a byte and keeps only its low 8 bits.
            String videoId = Utils.MD5Encode(refUrl);
            byte category = (byte) mBean.getCid();
            PlayerInfo info = new PlayerInfo();
            info.setVideoId(videoId);
            info.setVideoTitle(item.getTitle());
            info.setCatlog(category);
            info.setRefUrl(refUrl);
            info.setFromPage(WatchHistory.GOINGTO_PLAYERVIEW);

            // A direct-play item hands its URL to the player as the play URL, any other item as
            // the xstm URL.
            if (item.isDirectPlay()) {
                info.setPlayUrl(item.getPlayUrl());
            } else {
                info.setXstmUrl(item.getPlayUrl());
            }

            PlayerStarter.getInstance(WebSearchDetailActivity.this).startPlayer(info);
        } else {
            showMsg(getString(com.qihoo.video.user.R.string.player_network_error));
        }
    }

    @Override
    public void onDownload(int position) {
        // A fresh helper per download, so its stored item and SD card checker belong to this one
        // request.
        new DownloadHelper().download(mBean.getItemList().get(position));
    }

    private class DownloadHelper {

        /**
         * Kept because downloadVideo may run later from the SD card listener and needs to know
         * which item to add.
         */
        private WebSearchDetailItem item;
        private DownloadCheckedSDCardUtil checkedSDCardUtil;

        public void download(WebSearchDetailItem item) {
            this.item = item;

            Context context = WebSearchDetailActivity.this;
            // On Wi-Fi the download starts at once; on other connections a dialog asks first.
            // Confirm sits on the negative button and cancel on the positive one, so only the
            // negative button proceeds, with is3G set to true.
            if (NetWorkState.isNetworkAvailable(context)) {
                if (NetWorkState.isWifi(context)) {
                    offLineVideo(false);
                } else {
                    new AlertDialog.Builder(context)
                            .setMessage(R.string.download_3g_confirm)
                            .setPositiveButton(com.qihoo.video.user.R.string.cancel, null)
                            .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    offLineVideo(true);
                                }
                            }).show();
                }
            } else {
                Toast.makeText(context,
                        context.getResources().getString(com.qihoo.video.user.R.string.network_invaild),
                        Toast.LENGTH_SHORT).show();
            }
        }

        private void offLineVideo(final boolean is3G) {
            // The checker is built on first use and its listener captures the is3G of that first
            // call. When getCheckedDefaultSDCard returns false nothing is added here;
            // downloadVideo then runs only if the checker later calls onDownloadingVideo.
            if (checkedSDCardUtil == null) {
                checkedSDCardUtil = new DownloadCheckedSDCardUtil(WebSearchDetailActivity.this);
                checkedSDCardUtil.setonDownloadCheckedSDCardUtilListener(
                        new DownloadCheckedSDCardUtil.onDownloadCheckedSDCardUtilListener() {
                            @Override
                            public void onDownloadingVideo() {
                                downloadVideo(is3G);
                            }
                        });
            }
            if (!checkedSDCardUtil.getCheckedDefaultSDCard()) {
                return;
            }
            downloadVideo(is3G);
        }

        private void downloadVideo(boolean is3G) {
            // Items without a download URL are skipped with no message.
            if (TextUtils.isEmpty(item.getDownloadUrl())) {
                return;
            }
            String message = item.getTitle();
            VideoDownloadTask task;
            // Duplicates are detected by download URL; an item already in the download list only
            // gets the "already added" toast.
            if (!CommonProvider.getInstance().isExistVideoInDownload(item.getDownloadUrl())) {
                DownloadKey downloadKey = new DownloadKey();
                downloadKey.coverImage = mBean.getCover();
                downloadKey.xstm = item.getDownloadUrl();
                downloadKey.title = mBean.getTitle();
                downloadKey.subTitle = item.getTitle();
                // Unlike playback, which hashes the page URL, a download's id is the MD5 of its
                // own download URL, so each item gets its own entry.
                downloadKey.id = Utils.MD5Encode(item.getDownloadUrl());
                downloadKey.catelog = mBean.getCid();
                downloadKey.refUrl = mBean.getUrl();
                downloadKey.type = DownloadType.TYPE_NORMAL;

                DownloadInfo info = new DownloadInfo(downloadKey);
                info.setDownloadFrom(4);
                info.taskType = DownloadTaskType.CRACK_TASK;
                task = VideoTaskFactory.getInstance().buildDownloadTask(info);
                // The save path is only known once the factory has built the task, so it is
                // written back into the info afterwards.
                info.setLocalFile(task.getSavePath());
                CommonProvider.getInstance().addDownloadTask(task, is3G);
                message = message + getString(R.string.offline_add);
            } else {
                message = message + getString(R.string.offline_alreay_added);
            }
            Toast.makeText(WebSearchDetailActivity.this, message, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void OnReLoad() {
        // Unlike the first request, this one passes null as its first message argument and sets no
        // dialog-cancel listener.
        WebSearchDetailRequest req = new WebSearchDetailRequest(this, null,
                getString(R.string.sniffing));
        req.setOnRecivedDataListener(this);
        req.executeOnPoolExecutor(mRefUrl);
        startLoading();
    }

    @Override
    public void onCanceled() {
        // Cancelling the initial sniffing dialog leaves the screen, since there is nothing to show
        // without the detail data.
        finish();
    }

}
