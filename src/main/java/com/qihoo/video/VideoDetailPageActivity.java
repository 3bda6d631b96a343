/*
 * Shows the detail page for one video. It reads a category and video id from the launch data,
 * fetches the detail record with DetailRequest, and fills the poster, text rows, tab lists, source
 * popup and the play and offline buttons from it. The category in catlog decides which adapters
 * exist and what each tab and text row shows; categories 2 and 4 share most paths, and category 3
 * also pages episodes through EpisodeMultiRequest. Watch history sets playIndex and playTimeStamp,
 * which choose the episode and start time given to the player. Favorite clicks are written to the
 * store only by saveFavorite.
 */
package com.qihoo.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.dynamic.DotCount;
import com.qihoo.video.adapter.DramaAdapter;
import com.qihoo.video.adapter.MovieReviewsAdapter;
import com.qihoo.video.adapter.VarityShowListAdapter;
import com.qihoo.video.adapter.VideoSimilarAdapter;
import com.qihoo.video.adapter.VideoSourceAdapter;
import com.qihoo.video.adapter.VideoSummaryAdapter;
import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.download.DownloadKey;
import com.qihoo.video.downloadutils.DownloadUtilsl;
import com.qihoo.video.downloadutils.EpisodeDownloadUtils;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.DetailRequest;
import com.qihoo.video.httpservices.EpisodeMultiRequest;
import com.qihoo.video.manager.CacheDataManager;
import com.qihoo.video.manager.HistoryManager;
import com.qihoo.video.model.DetailInfo;
import com.qihoo.video.model.EpisodeSerial;
import com.qihoo.video.model.EpisodeZyInfo;
import com.qihoo.video.model.FavoriteInfo;
import com.qihoo.video.model.FavouriteInfo;
import com.qihoo.video.model.GameInfo;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.model.WatchHistory;
import com.qihoo.video.model.WebsiteInfo;
import com.qihoo.video.model.WebsiteStatus;
import com.qihoo.video.player.PlayerStarter;
import com.qihoo.video.playertool.NetWorkChecker;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.BitmapUtils;
import com.qihoo.video.utils.CustomTips;
import com.qihoo.video.utils.DownloadCheckedSDCardUtil;
import com.qihoo.video.utils.IntentParser;
import com.qihoo.video.utils.MainThreadHandlerUtil;
import com.qihoo.video.utils.MessagePool;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.utils.ShowScoreInList;
import com.qihoo.video.utils.SupportCheckUtils;
import com.qihoo.video.utils.VideoSourceUtil;
import com.qihoo.video.utils.ZhuShouUtils;
import com.qihoo.video.widget.CustomScrollView;
import com.qihoo.video.widget.LoadMoreListView;

import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

public class VideoDetailPageActivity extends NetWokUnReachableActivity
    implements RadioGroup.OnCheckedChangeListener,AsyncRequest.OnRecivedDataListener,View.OnClickListener,CustomScrollView.ScrollViewListener, CustomActivity.OnRightButtonClickListener,CustomActivity.OnRightButtonCheckedListener, PopupWindow.OnDismissListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener,DownloadUtilsl.DownloadStatusListener, AbsListView.OnScrollListener, LoadMoreListView.OnLoadMoreListener, VarityShowListAdapter.OnItemClickListener, AsyncRequest.OnDialogCanceledListener
{
    /**
     * Category of the video, -1 until onCreate reads it. Nearly every switch in this class
     * branches on 1, on 2 and 4 together, or on 3; any other value matches none of the cases, so
     * those steps do nothing.
     */
    private byte catlog = -1;
    /**
     * Episode index taken from watch history, -1 when no history was found. playVideo compares it
     * with the index it picks to decide whether the saved start time still applies, and the drama
     * adapter uses it to mark the current episode.
     */
    private int playIndex = -1;
    /**
     * Saved watch position from history, passed to the player. synPlayHistory zeroes it for
     * category 3, and playVideo sends zero instead whenever a different episode than playIndex is
     * chosen.
     */
    private long playTimeStamp = 0;
    /**
     * The launch intent, kept so that with launchFrom 1 the same intent and its extras can be sent
     * on to another activity.
     */
    private Intent intent = null;
    /**
     * Video id used for the detail request, the favorites lookup, the offline selectors and
     * downloads; the URI path in onCreate turns a missing value into an empty string.
     */
    private String mVideoId = null;
    private ImageView mPoster = null;
    private Button playButton = null;
    private Button offLineButton = null;
    private TextView videoTextView1=null;
    private TextView videoTextView2=null;
    private TextView videoTextView3=null;
    private TextView videoTextView4=null;
    private TextView videoTextView5=null;
    /**
     * Main tab group; mDockRadioGroup is a copy of it that showDock displays while the main tabs
     * are scrolled away. Both groups report to onCheckedChanged, which keeps their checked buttons
     * matched.
     */
    private RadioGroup mRadioGroup=null;
    private RadioGroup mDockRadioGroup= null;
    /**
     * Main list; it carries the header view and, through setAdapter, whichever adapter the checked
     * tab and the category call for.
     */
    private LoadMoreListView mDetailListView;
    /**
     * Detail request in progress. While it is non-null, requestDetailPage starts nothing, and
     * OnRecivedData clears it once a usable response or an invalid record arrives.
     */
    private DetailRequest request=null;
    /**
     * Detail record from the last response; null until then, so click, resume and save paths check
     * it before use.
     */
    private DetailInfo detailinfo=null;
    /**
     * radioButton1 to radioButton3 are the main tabs and radioButton4 to radioButton6 their dock
     * copies at the same positions, which is why visibility and checked state are set in pairs.
     */
    private RadioButton radioButton1=null;
    private RadioButton radioButton2=null;
    private RadioButton radioButton3=null;
    private RadioButton radioButton4=null;
    private RadioButton radioButton5=null;
    private RadioButton radioButton6=null;
    /**
     * Full-screen popup listing the sources; updateDetailPage builds it only when the detail has
     * at least one website, so it stays null otherwise.
     */
    private PopupWindow popupWindow=null;
    /**
     * Favorite state as found when the detail loaded or last written by saveFavorite, used to detect a change.
     */
    private boolean isFavorite = false;
    /**
     * Shows the selected source name and icon; checking it opens the popup and onDismiss unchecks
     * it. setSourceOnlyOne disables it when there is nothing to choose.
     */
    private CheckBox sourceSelect= null;
    private HistoryManager historyManager=null;
    private Toast toastToHome = null;
    private Toast mFavoriteToast = null;
    private FrameLayout frameLayout=null;
    /**
     * Offset of the next category 3 episode page, set from the adapter's real count after each
     * page and reset to 0 by updatePager when the source changes.
     */
    private int index = 0;
    /**
     * Page size for episode requests, also used by OnRecivedData to judge whether the last page
     * was full.
     */
    private final int count = 20;
    /**
     * Episode page request in progress, or null. loadVarityInfo starts a request only while this
     * is null, and a response counts only if it comes from the request stored here.
     */
    private EpisodeMultiRequest episodeRequest = null;
    /**
     * True once the episode list seems complete; it keeps the load-more footer hidden when the
     * first tab is shown for category 3.
     */
    private boolean isAll = false;
    private DramaAdapter dramaAdapter= null;
    private RelativeLayout mLoadMoreFooter = null;
    private TextView mLoadMoreTextView = null;
    private ProgressBar  mLoadMoreProgressBar = null;
    private VideoSimilarAdapter videoSimilarAdapter = null;
    private VideoSummaryAdapter videoSummaryAdapter = null;
    private MovieReviewsAdapter movieReviewsAdapter = null;
    private VarityShowListAdapter varityShowAdapter = null;
    /**
     * Currently selected website, read again from detailinfo.websiteInfos by several methods; it
     * can be null when the list gives no selection.
     */
    private WebsiteInfo websiteInfo = null;
    private TextView sourceHeaderViewTextView;
    private VideoSourceAdapter videoSourceAdapter = null;
    private boolean isShowToast = false;
    /**
     * SD card checker made on the first offline download and kept for later ones.
     */
    private DownloadCheckedSDCardUtil checkedSDCardUtil= null;
    /**
     * Single toast reused by showToast(Context, int), so quick repeated messages replace each
     * other instead of queuing.
     */
    private Toast mToast;
    /**
     * Footer row of the source popup list that opens the more-sources link; it sits outside the
     * adapter's count, so onItemClick ignores it and its own click listener handles it.
     */
    private View searchMoreSourceView;
    /**
     * Container for the promotion rows; mGamePromotionLayer is the header part that holds it and
     * is shown once rows exist.
     */
    private LinearLayout mGamePromotionLayout = null;
	private View mGamePromotionLayer = null;
    /**
     * Values of the from and cid extras, passed unchanged to DetailRequest.
     */
    private String mFrom;
    private String mCid;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // launchFrom comes from the int extra startfrom, 0 when absent. A value of 1 redirects
        // below and elsewhere adds support checks and toasts before playing or downloading.
        intent = getIntent();
		launchFrom = IntentParser.getIntExtra("startfrom", 0, intent);
       
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity_detailpage);
        mDetailListView = (LoadMoreListView)findViewById(R.id.detail_main_listview);
        
        MessagePool.getInstance().get("com.qihoo.video.manager.PushMessageManager.KEY_DATA");
        mTitle = null;
		// Two launch forms are accepted: a data URI with query parameters, or plain extras.
		Uri uri = intent.getData();

		if (uri != null)
		{
			mTitle = uri.getQueryParameter("title");
			String cat = uri.getQueryParameter("cat");

			if (cat != null)
			{
			    // A "cat" of 0 is read as category 1, any other value is kept as parsed.
			    // A non-numeric or out-of-range value such as "300" keeps the category unset.
			    try
			    {
			        catlog = 0 == Byte.parseByte(cat) ? (byte) 1 : Byte.parseByte(cat);
			    }
			    catch (NumberFormatException e)
			    {
			        e.printStackTrace();
			    }
			}

			mVideoId = uri.getQueryParameter("videoid");
			// An absent videoid query becomes an empty string, so later string use of the id does
			// not meet null.
			mVideoId = (null == mVideoId ? "" : mVideoId);
			String from = uri.getQueryParameter("startfrom");


            // Any startfrom query other than "inside", including none at all, makes this activity
            // ask for a launch after it finishes.
            if (from != null && from.equals("inside")) {
            	// do nothing.
            } else {
				setLaunchAfterFinish(true);
            }
		}
		else
		{
		    // Without a URI the category defaults to 1, and id and title come straight from the
		    // extras.
		    catlog = IntentParser.getByteExtra("cat", (byte) 1, intent);
		    mVideoId = IntentParser.getStringExtra("videoid", intent);
		    mTitle = IntentParser.getStringExtra("title", intent);
		}

        // With launchFrom 1 the intent, extras included, goes to a category page: 1 to
        // MovieDetailActivity, 2 and 4 to TVDetailActivity, 3 to VarietyDetailActivity. Any other
        // category simply finishes. Returning here skips all view setup and the detail request.
        if(launchFrom == 1){
            switch(catlog){
            case 1:
                intent.setClass(this, MovieDetailActivity.class);
                break;
            case 2:
                intent.setClass(this, TVDetailActivity.class);
                break;
            case 4:
                intent.setClass(this, TVDetailActivity.class);
                break;
            case 3:
                intent.setClass(this, VarietyDetailActivity.class);
                break;
            default:
                finish();
                return;
        }
        startActivity(intent);
        finish();
        return;
    }
	mFrom = IntentParser.getStringExtra("from", intent);
	mCid = IntentParser.getStringExtra("cid", intent);

        Log.i("test", "category = "+catlog+", videoId = "+mVideoId+",  title = "+mTitle);
        // A null title shows an empty bar until the detail response sets detailinfo.title.
        if(mTitle != null)
        {
            setTitle(mTitle);
        }
        else
        {
            setTitle("");
        }
//加载历史记录
        historyManager = CacheDataManager.getInstance().getHistoryManager();

        // The header is added before any adapter is set, which older ListView versions require.
        // Once a header exists, ListView wraps each adapter in HeaderViewListAdapter, which
        // getDetailListAdapter undoes before adapters are compared.
        View view =  LayoutInflater.from(this).inflate(R.layout.video_list_header_view, null);
        mGamePromotionLayer = view.findViewById(R.id.layout_game_promotion_bar);
        mGamePromotionLayout = (LinearLayout) mGamePromotionLayer.findViewById(R.id.layout_game_promotion);

        mDetailListView.addHeaderView(view);

        mDetailListView.setOnScrollListener(this);
        mDetailListView.setOnItemClickListener(this);
        mDetailListView.setOnLoadMoreListener(this);
        mPoster = (ImageView)findViewById(R.id.video_poster_info_img);

        // Default poster shown until updateDetailPage loads the cover; a failed decode leaves the
        // ImageView as it was.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.video_default_img, BitmapUtils.getRgb565Option());
        if(bm != null)
        {
            mPoster.setImageBitmap(bm);
        }

        mRadioGroup =(RadioGroup)findViewById(R.id.video_tabs_radiogroup);
        mDockRadioGroup = (RadioGroup)findViewById(R.id.dock_tabs_radiogroup);
        playButton = (Button)findViewById(R.id.btn1);
        offLineButton = (Button)findViewById(R.id.btn2);
        // Play and offline buttons stay hidden until OnRecivedData has a valid detail, so neither
        // can act on a null detailinfo.
        playButton.setVisibility(View.GONE);
        offLineButton.setVisibility(View.GONE);
        videoTextView1 =(TextView)findViewById(R.id.movie_text1);
        videoTextView2 =(TextView)findViewById(R.id.movie_text2);
        videoTextView3 =(TextView)findViewById(R.id.movie_roles);
        videoTextView4 =(TextView)findViewById(R.id.movie_type);
        videoTextView5 =(TextView)findViewById(R.id.movie_area);
        radioButton1=(RadioButton)findViewById(R.id.radiobutton1);
        radioButton2=(RadioButton)findViewById(R.id.radiobutton2);
        radioButton3=(RadioButton)findViewById(R.id.radiobutton3);
        radioButton4=(RadioButton)findViewById(R.id.dock_radiobutton1);
        radioButton5=(RadioButton)findViewById(R.id.dock_radiobutton2);
        radioButton6=(RadioButton)findViewById(R.id.dock_radiobutton3);
        sourceSelect=(CheckBox)findViewById(R.id.btn_source);
        mLoadMoreTextView = (TextView)findViewById(R.id.list_foot_info_textv);
        mLoadMoreFooter = (RelativeLayout)findViewById(R.id.list_foot_layout);
        mLoadMoreProgressBar = (ProgressBar)findViewById(R.id.list_foot_progress);


        frameLayout = (FrameLayout)findViewById(R.id.poster_framelayout_id);
        // The poster frame acts as a second play button; onClick treats it like btn1.
        frameLayout.setOnClickListener(this);

        playButton.setOnClickListener(this);
        offLineButton.setOnClickListener(this);
        sourceSelect.setOnCheckedChangeListener(this);
        mRadioGroup.setOnCheckedChangeListener(this);
        mDockRadioGroup.setOnCheckedChangeListener(this);
        checkedListener = this;
        if(launchFrom != 1){
            setFirstButtonDrawable(R.drawable.common_home_button,getString(R.string.navigationbar_home));
        }
        clickListener = this;
        // No adapter is shown until a tab is chosen or an update method sets one for the checked
        // tab.
        mDetailListView.setAdapter(null);
        // Adapters made per category: 1 gets similar, summary and reviews; 2 and 4 get drama,
        // similar and summary; 3 gets similar, summary and the paged variety list. Adapters not
        // made here stay null, and the tab and update methods only use the ones that match the
        // category.
        switch(catlog)
        {
            case 1:
                setRadioButtonName(getResources().getStringArray(R.array.moviedetailpagetitle));
                videoSimilarAdapter = new VideoSimilarAdapter(this);
                videoSummaryAdapter = new VideoSummaryAdapter(this);
                movieReviewsAdapter = new MovieReviewsAdapter(this);
                
                break;
            case 2:
            case 4:
                setRadioButtonName(getResources().getStringArray(R.array.tvdetailpagetitle));
                dramaAdapter = new DramaAdapter(this);
                videoSimilarAdapter = new VideoSimilarAdapter(this);
                videoSummaryAdapter = new VideoSummaryAdapter(this);

                break;
            case 3:
                setRadioButtonName(getResources().getStringArray(R.array.tvdetailpagetitle));
                videoSimilarAdapter = new VideoSimilarAdapter(this);
                videoSummaryAdapter = new VideoSummaryAdapter(this);
                varityShowAdapter = new VarityShowListAdapter(this);
                varityShowAdapter.setOnItemClickListener(this);
                varityShowAdapter.setListView(mDetailListView);
                break;
        }
        // The category is sent as a decimal string, so category 2 requests with "2".
        requestDetailPage(mVideoId, Byte.toString(catlog));
        // Sends a browse event for this video and category, built through
        // AppInfo.getAntiCheatString.
        HashMap<String,String> hashMap = new HashMap<String,String>();
        hashMap.put("actionType", "browse");
        hashMap.put("page", "videoDetail");
        hashMap.put("vid", mVideoId);
        hashMap.put("catalog", Byte.toString(catlog));
        DotCount.sendCount(VideoDetailPageActivity.this, AppInfo.getAntiCheatString(hashMap));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Pending push data is read from MessagePool on each start. Page type 2 opens another copy
        // of this activity and 3 opens VideoWebSiteActivity; in both cases the bundle is passed on
        // as extras.
        Bundle bundle = MessagePool.getInstance().get("com.qihoo.video.manager.PushMessageManager.KEY_DATA");
        if (bundle != null)
        {
            int pageType = bundle.getInt("com.qihoo.video.manager.PushMessageManager.KEY_PAGETYPE");
            Intent intent = new Intent();

            switch (pageType)
            {
                case 2:
                    intent.setClass(this, this.getClass());
                    break;
                case 3:
                    intent.setClass(this, VideoWebSiteActivity.class);
                    break;
                default:
                    break;
            }

            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Needs at least three titles. Titles 0 to 2 go to the main tab and its dock copy at the same
     * position, so both rows read alike.
     */
    private void setRadioButtonName(String[]n)
    {
        radioButton1.setText(n[0]);
        radioButton2.setText(n[1]);
        radioButton3.setText(n[2]);
        radioButton4.setText(n[0]);
        radioButton5.setText(n[1]);
        radioButton6.setText(n[2]);
    }
    /**
     * Starts a request only when none is in progress; with no network the unreachable state is
     * shown instead, and OnReLoad comes back here to retry.
     */
    private void requestDetailPage(String id,String cat)
    {
        if(NetWorkState.isNetworkAvailable(this))
        {
            if(request==null)
            {
                String tips= getResources().getString(R.string.loadingdetailpage);
                String title=getResources().getString(R.string.loadingdetailpagetitle);
                request=new DetailRequest(this,title, tips);
                request.setOnRecivedDataListener(this);
                request.setOnDialogCanceledListener(this);
                // The response goes to OnRecivedData; cancelling the loading dialog goes to
                // onCanceled, which closes the page.
                request.executeOnPoolExecutor(id, cat, launchFromStr, zsParams, mFrom, mCid);

            }
        }
        else
        {
            netWorkUnreachable();
        }
    }

    /**
     * Retry hook for the unreachable state; it asks for the same id and category again.
     */
    public void OnReLoad()
    {
        Log.i("VideoDetail", "on Reload is click");
        requestDetailPage(mVideoId, Byte.toString(catlog));
    }

    public void onDownloadError(String refUrl, int errorCode ,Object userinfo)
    {
        // A failed download puts the offline button back to its normal background.
        offLineButton.setBackgroundResource(R.drawable.video_offline_normal);
    }

    private void saveFavorite()
    {
        if( null!=detailinfo)
        {
            // A new FavoriteInfo is built from the current detail on each call, so the stored
            // entry reflects the latest record.
            FavoriteInfo info=new FavoriteInfo(detailinfo);

            // isFavorite holds the state found when the detail loaded or last written here, so the store is changed
            // only when the button now differs from that. This runs from onPause, onStop and both
            // back paths, so it can run more than once per visit.
            if(isFavorite != getSecondButtonIsChecked())
            {
                info.setIsModified(getSecondButtonIsChecked());
                info.setSelected(getSecondButtonIsChecked());
                if (getSecondButtonIsChecked())
                {
                    CacheDataManager.getInstance().getFavorites().addItem(info);
                }
                else
                {
                    CacheDataManager.getInstance().getFavorites().deleteItem(info);
                }
                // Saving the new state means later calls in the same visit do nothing until the
                // button changes again.
                isFavorite = getSecondButtonIsChecked();
            }
        }
    }

    /**
     * Returns the adapter that was set, not the header wrapper around it, so callers can compare
     * it by identity with the adapter fields. It returns null before any adapter is set or when
     * the list is missing.
     */
    private ListAdapter getDetailListAdapter()
    {
        if (mDetailListView != null)
        {
            ListAdapter adapter = mDetailListView.getAdapter();

            if (adapter instanceof HeaderViewListAdapter)
            {
                HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter)adapter;
                adapter = headerAdapter.getWrappedAdapter();
            }

            return adapter;
        }
        return null;
    }

    /**
     * Shared by the main list and the source list in the popup; the parent tells them apart.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if(parent == mDetailListView)
        {
            ListAdapter adapter = getDetailListAdapter();

            if(adapter == videoSimilarAdapter)
            {
                // Only rows holding a FavouriteInfo open a page. The item is looked up by id
                // rather than position, because position in this list also counts the header row.
                if(!(videoSimilarAdapter.getItem((int) id) instanceof FavouriteInfo))
                {
                    return;
                }
                 FavouriteInfo favourite=(FavouriteInfo) videoSimilarAdapter.getItem((int) id);

                if(favourite!=null)
                {
                    // Opens another copy of this activity for the chosen video, with from set to
                    // "other" and the current launchFrom passed on as startfrom, so launchFrom 1
                    // redirects again in the new onCreate.
                    Intent intent = new Intent(this,VideoDetailPageActivity.class);
                    Bundle bundle=new Bundle();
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
        else
        {
            // Popup list path. The count check keeps out the footer row, whose position is past
            // the adapter's items.
            if (videoSourceAdapter != null && videoSourceAdapter.getCount() > position)
            {
                WebsiteInfo website = (WebsiteInfo) videoSourceAdapter.getItem(position);

                // Tapping a failed source selects it, shows it as loading and replays the last
                // play call with the same arguments. The popup stays open, so the new status is
                // visible in the list.
                if (website.getStatus() == WebsiteStatus.STATUS_FAILED)
                {
                        websiteInfo = website;
                        setSelectedSource(position, true);
                        website.setStatus(WebsiteStatus.STATUS_LOADING);
                        videoSourceAdapter.notifyDataSetChanged();
                        playVideo(mLastXstm, mLastUrl, mLastIndex);
                }
                else
                {
                    // Any other status closes the popup first, then selects the source and
                    // refreshes the tab pages.
                    if (popupWindow != null && popupWindow.isShowing())
                    {
                        popupWindow.dismiss();
                    }
                    setSelectedSource(position, true);
                }
            }
        }
    }

    /**
     * Toggles the source popup. popupWindow must already exist, which updateDetailPage ensures
     * only when there are websites.
     */
    private void showAnthologyWindow()
    {

        if (popupWindow.isShowing())
        {
            popupWindow.dismiss();
        }
        else
        {
            popupWindow.showAtLocation(videoTextView5, Gravity.CENTER, 0, 0);
        }
    }


    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Only checking opens the popup; the uncheck that onDismiss causes comes back here with
        // false and does nothing.
        if (isChecked && buttonView == sourceSelect)
        {
            showAnthologyWindow();
        }
    }

    public void onDismiss()
    {
        // Unchecking the source box after a dismiss lets the next tap open the popup again.
        mDetailListView.setFocusable(true);
        sourceSelect.setChecked(false);
    }


    public void onClick(View v)
    {
        Log.e("posterFrameLayout", "posterFrameLayout ------");
        // The play button and the poster frame share one path, and nothing happens before the
        // detail has loaded.
        if(R.id.btn1==v.getId() || R.id.poster_framelayout_id ==v.getId()) // play
        {
            if (null != detailinfo) {
                // A search link replaces playback: it opens in a web view, matching the search
                // label updateDetailPage puts on the button.
                if (!TextUtils.isEmpty(detailinfo.searchInfo)) {
                    Intent intent = new Intent(this, VideoWebViewActivity.class);
                    intent.putExtra("url", detailinfo.searchInfo);
                    startActivity(intent);
                } else {
                    if (!AppInfo.isDevicePlay(this)) {
                        Toast.makeText(getApplicationContext(), R.string.device_cannot_play, Toast.LENGTH_SHORT).show();
                    } else {
                        playVideo(null, null, null);
                    }
                }
            }
        } 

        else
        {
            if(R.id.menu_source_closed_img == v.getId())
            {
                // The close control lives inside the popup, so there is nothing to dismiss when
                // the popup was never built.
                if(popupWindow == null){
                    return;
                }
                popupWindow.dismiss();
            }
            else if (R.id.btn2 == v.getId())
            {
                // With launchFrom 1 an unsupported phone or CPU ends here, after
                // isSupportedByPhoneOrRom has shown its dialog; otherwise a toast names who will
                // handle the download.
                if (launchFrom == 1 && !isSupportedByPhoneOrRom())
                {
                    return;
                }

                if(launchFrom == 1)
                {
                    if(!TextUtils.isEmpty(AppInfo.getAppCloneInfo()))
                    {
                        showToast(this,R.string.download_byhy);
                    }
                    else
                    {
                        showToast(this,R.string.download_byself);
                    }
                }

                // Offline choice by category: 2 and 4 open the TV episode selector, 3 opens the
                // variety selector, and every other category downloads the selected source
                // directly after a network check that reports whether the connection is 3G.
                if(null != detailinfo && detailinfo.websiteInfos != null)
                {
                    final WebsiteInfo websiteInfo = detailinfo.websiteInfos.getSelectedWebsiteInfo();
                    
                    if(catlog == 2 || catlog== 4)
                    {
                        Intent i = new Intent(this, TVOffLineSelectorActivity.class);
                        i.putExtra("website", websiteInfo);
                        i.putExtra("cat", catlog);
                        i.putExtra("videoId", mVideoId);
                        i.putExtra("posterImageUrl", detailinfo.coverUrl);
                        i.putExtra("title", mTitle);
                        i.putExtra("startfrom", launchFrom);
                        ZhuShouUtils.getInstance().getClass();
                        i.putExtra("zhushouParams", ZhuShouUtils.getInstance().getDownloadZsParams(zsParams));
                        startActivity(i);
                    }
                    else if(catlog == 3)
                    {
                        Intent i = new Intent(this, VarityShowOffLineSelectorActivity.class);
                        i.putExtra("website", websiteInfo);
                        i.putExtra("cat", catlog);
                        i.putExtra("videoId", mVideoId);
                        i.putExtra("posterImageUrl", detailinfo.coverUrl);
                        i.putExtra("title", detailinfo.title);
                        i.putExtra("startfrom", launchFrom);
                        // Only launchFrom 1 passes the website and quality keys and the download
                        // parameters to the variety selector.
                        if(launchFrom == 1)
                        {
                            i.putExtra("websiteKey", websiteInfo.getWebsiteKey());
                            i.putExtra("qualityKey", websiteInfo.getQualityKey());
                            ZhuShouUtils.getInstance().getClass();
							i.putExtra("zhushouParams", ZhuShouUtils.getInstance().getDownloadZsParams(zsParams));
                        }
                        startActivity(i);
                    }
                    else
                    {
                        NetWorkChecker.checkNetWorkDownload(this, new NetWorkChecker.NetWorkCheckListener()
                        {
                            public void onNetWorkOk(boolean is3G)
                            {
                                offLineVideo(websiteInfo, is3G);
                            }
                        });
                    }
                }
            }
            else
            {
                // Promotion rows carry their GameInfo as a tag and use this listener, so their
                // clicks arrive here.
                Object o = v.getTag();

                if (null != o)
                {
                    if (o instanceof GameInfo)
                    {
                    }
                }
            }
        }
    }

    /**
     * Ignores ids of zero or below. The first call creates the shared toast; later calls change
     * its text, so a quick second message replaces the first.
     */
    private void showToast(Context context,int resourceId)
    {
        if(resourceId<=0)
        {
            return;
        }

        if(mToast==null)
        {
            mToast=Toast.makeText(context, resourceId, Toast.LENGTH_SHORT);
        }
        else
        {
            mToast.setText(resourceId);
        }

        mToast.show();
    }

    /**
     * Walks the selected site's getLost() list and counts a run of values 1, 2, 3 and so on in the
     * order they appear. For [1, 2, 4] it returns 2; for [2, 1] only the 1 matches, so it returns
     * 1; with no site or no list it returns 0. Callers use the result as a play count.
     */
    private int getTVPlayIndexWithNoLost()
    {
        int ret = 0;
        WebsiteInfo websiteInfo = detailinfo.websiteInfos.getSelectedWebsiteInfo();

        if(websiteInfo != null && websiteInfo.getLost() != null)
        {
            for(int i : websiteInfo.getLost())
            {
                if(i == ret + 1)
                {
                    ret++;
                }
            }
        }
        return ret;
    }

    /**
     * Arguments of the last playVideo call, kept so a failed source picked in the popup can be
     * retried with the same episode.
     */
    private String mLastXstm = null;
    private String mLastUrl = null;
    private String mLastIndex = null;
    private String mTitle;

    /**
     * Starts playback of the selected source. The arguments are episode-specific links and an
     * index as text, or all null to use the site's defaults and history.
     */
    public void playVideo(String xstmUrl, String defaltLink, String index)
    {
    		Log.d("request", "playVideo " + zsParams);
        	// Stored before any check, so a retry replays the last attempt even if that attempt
        	// was refused.
        	mLastXstm = xstmUrl;
        	mLastUrl = defaltLink;
        	mLastIndex = index;
        	
        	if (!AppInfo.isDevicePlay(this)) {
        		Toast.makeText(getApplicationContext(), getResources().getString(R.string.device_cannot_play), Toast.LENGTH_SHORT).show();
        		return;
        	}

            if(launchFrom == 1)
            {
                if (!isSupportedByPhoneOrRom())
                {
                    return;
                }

                if(!TextUtils.isEmpty(AppInfo.getAppCloneInfo()))
                {
                    showToast(this,R.string.play_byhy);
                }
                else
                {
                    showToast(this,R.string.play_byself);
                }
            }

            // Set before the detail checks, so onResume reloads history once after any play
            // attempt that got this far.
            isPlayerProcessed = true;

            // Nothing starts without a detail, a website list and an error code of 0.
            if(detailinfo!=null && detailinfo.websiteInfos != null && detailinfo.errCode == 0)
            {
                websiteInfo = detailinfo.websiteInfos.getSelectedWebsiteInfo();
                PlayerInfo player = new PlayerInfo();
                
                player.setFromPage(WatchHistory.GOINGTO_DETAILPAGE);
                player.setVideoTitle(mTitle);
                player.setVideoId(detailinfo.id);
                player.setCatlog(detailinfo.catalog);
                player.setPlayTimeStamp(playTimeStamp);
                player.setVideoWebSite(detailinfo.websiteInfos);
                player.setCoverUrl(detailinfo.coverUrl);
                player.setExtraData(detailinfo);
                // Passed links take priority, otherwise the selected site's links are used. For
                // example, a null xstmUrl with a selected site gives that site's getXstm().
                player.setXstmUrl(xstmUrl == null ? (websiteInfo == null ? null : websiteInfo.getXstm()) : xstmUrl);
                player.setRefUrl(defaltLink == null ? (websiteInfo == null ? null : websiteInfo.getDefaultPlaylink()) : defaltLink);
                player.setRequestSource(launchFromStr);
                player.setZsParams(ZhuShouUtils.getInstance().getPlayZsParams(zsParams));
                
                switch(catlog)
                {
                    case 1:
                        if(websiteInfo != null)
                        {
                            // For category 1 the site links override any passed links.
                            player.setXstmUrl(websiteInfo.getXstm());
                            player.setRefUrl(websiteInfo.getDefaultPlaylink());
                            PlayerStarter.getInstance(this).startPlayer(player);
                        }
                        else
                        {
                            String content = getResources().getString(R.string.play_disabled);
                            String ok = getResources().getString(com.qihoo.video.user.R.string.common_ok);
                            String title = getResources().getString(R.string.app_name);
                            new AlertDialog.Builder(this).setTitle(title).setMessage(content).setPositiveButton(ok, null).show();
                        }
                        break;
                    case 2:
                    case 4:
                        // TV categories send no xstm link, only the reference link and an episode
                        // count.
                        player.setXstmUrl(null);
                        int currentPlayIndex;
                        // An explicit index is 1-based text; "3" gives a play count of 2.
                        if(index != null)
                        {
                            currentPlayIndex = Integer.valueOf(index) - 1;
                            Log.d(getClass().toString(), "playIndex = " + playIndex + " playTimeStamp = " + playTimeStamp);
                        }
                        else
                        {
                            // Without an index, the history episode is used when it is above 0 and
                            // below the site's update count; otherwise the lost-list run is used.
                            // For example, playIndex 5 with 10 updated gives 5; playIndex -1 falls
                            // back to getTVPlayIndexWithNoLost.
                            currentPlayIndex = (websiteInfo != null && playIndex > 0 && playIndex < websiteInfo.getUpdatedInfo()) ? playIndex : getTVPlayIndexWithNoLost();

                            if(catlog == 4 && websiteInfo != null)
                            {
                                // Category 4 then defaults to the last updated entry and keeps the
                                // history episode only if it is lower. With 10 updated this gives
                                // 9, or 3 when playIndex is 3; with 1 or 0 updated it gives 0.
                                currentPlayIndex = (int)websiteInfo.getUpdatedInfo() > 1 ? (int)websiteInfo.getUpdatedInfo()-1 : 0;
                                currentPlayIndex = (playIndex >= 0 && playIndex < currentPlayIndex) ? playIndex : currentPlayIndex;
                            }

                        }

                        // The saved watch time belongs to the history episode, so any other
                        // episode starts from zero.
                        if(currentPlayIndex != playIndex)
                        {
                            player.setPlayTimeStamp(0L);
                        }

                        player.setPlayCount(currentPlayIndex);

                        if (dramaAdapter != null)
                        {
                            // The drama list marks the episode being played; onPause clears that
                            // mark with -1.
                            dramaAdapter.setDramaInfo(websiteInfo, catlog, currentPlayIndex);
                        }
                        PlayerStarter.getInstance(this).startPlayer(player);
                        break;
                    case 3:
                        // A variety episode is identified by its index text, or by the selected
                        // site's publish date when no index is given.
                        player.setVarietyIndex(index == null ? websiteInfo.getPubdate() : index);
                        PlayerStarter.getInstance(this).startPlayer(player);
                        break;
                }
            }
    }

    /**
     * Adds one row per non-null GameInfo, with its name, image and the info itself as tag for
     * onClick. The layer is shown once the list has at least one entry.
     */
    private void showGamePormotion()
    {
        if (detailinfo != null && detailinfo.gameInfos != null && detailinfo.gameInfos.size() > 0) {
            for (int i = 0; i < detailinfo.gameInfos.size(); i++) {

                View v =  LayoutInflater.from(this).inflate(R.layout.layout_game_promotion_item, null);
                GameInfo info = detailinfo.gameInfos.get(i);

                if(null != info) {

                    TextView tx = (TextView) v.findViewById(R.id.layout_game_promotion_item_name);

                    if (null != info.gameName) {
                        tx.setText(info.gameName);
                    }

                    ImageView imageView = (ImageView) v.findViewById(R.id.layout_game_promotion_item_image);

                    if (null != imageView && (null != info.imageUrl)) {
                        // The image loads through FinalBitmap with a default drawable, sized from
                        // the ImageView's current width and height.
                        FinalBitmap.getInstance().display(imageView, info.imageUrl, null, R.drawable.video_gridview_default_05__aligin_2, imageView.getWidth(), imageView.getHeight());
                    }

                    v.setTag(info);

                    v.setOnClickListener(this);

                    mGamePromotionLayout.addView(v);
                }
            }
            mGamePromotionLayer.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Both request types report here and are told apart by identity with the stored request
     * fields.
     */
    public void OnRecivedData(AsyncRequest request, Object value)
    {
        if( (request == this.request) && (value != null) )
        {
            if(value instanceof DetailInfo)
            {
                detailinfo=(DetailInfo) value;
                // A record without an id or with a catalog below 1 counts as failed: the
                // unreachable state is shown and the request is cleared so OnReLoad can try again.
                if(detailinfo.id == null || detailinfo.id.length() == 0 || detailinfo.catalog < 1)
                {
                    netWorkUnreachable();
                    this.request=null;
                    return;
                }
                loadingFinished();
                // Title-bar listeners are attached only now, so the favorite button cannot act on
                // a missing detail.
                setOnRightButtonClickListener(this);
                setOnRightButtonCheckedListener(this);

                frameLayout.setClickable(true);

                playButton.setVisibility(View.VISIBLE);
                offLineButton.setVisibility(View.VISIBLE);
                if(detailinfo.websiteInfos != null && detailinfo.websiteInfos.getCount() > 0)
                {
                    websiteInfo = detailinfo.websiteInfos.getSelectedWebsiteInfo();
                }
                
                // History is applied before the page is drawn, so the source and episode it picks
                // are already selected when updateDetailPage runs.
                loadHistory(detailinfo);
                

                // A stored favorite for this id and category sets both isFavorite and the button,
                // giving saveFavorite its starting point.
                FavoriteInfo info = CacheDataManager.getInstance().getFavorites().getFavoriteInfoByDetailId(mVideoId, catlog);

                if (null != info)
                {
                    isFavorite = true;
                    setSecondButtonChecked(isFavorite);
                }

                // Only an error code of 0 draws the page; any other code shows an error toast and
                // closes the page after 1000 ms, so the toast can be seen.
                if(detailinfo.errCode == 0)
                {
                    if(launchFrom == 0)
                    {
                        setSecondButtonDrawable(R.drawable.video_navigationbar_favorite_nomal,getString(R.string.navigationbar_favorite));
                    }
                    updateDetailPage();
                    showGamePormotion();
                }
                else
                {
                    showToast(R.string.detailpage_param_error);
                    MainThreadHandlerUtil.getMainThreadHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }

                byte catTmp = detailinfo.catalog;
                String idTmp = detailinfo.id;

                // Without a catalog or id the favorite button is hidden, since there is nothing to
                // key a favorite on.
                if (0 == catTmp || TextUtils.isEmpty(idTmp))
                {
                    //收藏不可见
                    setSecondButtonVisibility(View.GONE);
                }

                mRadioGroup.setVisibility(View.VISIBLE);
            }
            else
            {
                showToast(R.string.error_exception);
            }
            // Cleared for every non-null detail response, so a later reload is not blocked.
            this.request=null;
        }
        else if(request == episodeRequest)
       {
            // Episode pages add to the variety list, and the counters decide whether more can be
            // loaded.
            if( (value != null) && (value instanceof EpisodeSerial) )
            {
                EpisodeSerial episode = (EpisodeSerial)value;

                if (varityShowAdapter != null)
                {
                    varityShowAdapter.addItems(episode.episodeList);
                    // A real count that is not a multiple of count means the last page was short.
                    // With count 20, 45 items mark the list complete and 40 do not, unless the
                    // count did not grow since the last page, which the next check catches.
                    isAll = (varityShowAdapter.getRealCount() % count > 0) ? true : false;
                    if (varityShowAdapter.getRealCount() == index)
                    {
                        isAll = true;
                    }
                    // The new real count becomes the offset for the next page request.
                    index = varityShowAdapter.getRealCount();
                    index = (index > 0) ? index : 0;

                    // This check comes after the counters are updated, so an empty page still
                    // marks the list complete before returning. In that case the footer is
                    // completed and the request cleared here.
                    if (null == episode.episodeList)
                    {
                        mDetailListView.onLoadMoreComplete();
                        episodeRequest = null;
                        return;
                    }

                    ListAdapter adapter = getDetailListAdapter();

                    if(adapter == varityShowAdapter)
                    {
                        // A page shorter than count hides the load-more footer; a full page keeps
                        // it showing, and only when the variety list is the one on screen.
                        if (episode.episodeList.length < count)
                        {
                            mDetailListView.setLoadMoreVisibility(false);
                        }
                        else
                        {
                            mDetailListView.setLoadMoreVisibility(true);
                        }
                    }
                }
            }
            else
            {
                loadMoreNetWorkError();
            }

            // Called on every episode response, with an empty episodeList handled above, so the footer always
            // leaves its loading state after an error.
            mDetailListView.onLoadMoreComplete();
            episodeRequest = null;
        }
    }

    /**
     * Turns the footer into a network hint: text shown, spinner hidden. Each view is touched only
     * if it was found.
     */
    private void loadMoreNetWorkError()
    {
        if (mLoadMoreFooter != null)
        {
            mLoadMoreFooter.setVisibility(View.VISIBLE);
        }

        if (mLoadMoreTextView != null)
        {
            mLoadMoreTextView.setVisibility(View.VISIBLE);
            mLoadMoreTextView.setText(R.string.support_network);
        }

        if (mLoadMoreProgressBar != null)
        {
            mLoadMoreProgressBar.setVisibility(View.INVISIBLE);
        }
    }


    public void onFirstButtonChecked(boolean checked)
    {
    }


    public void onSecondButtonChecked(boolean checked)
    {
    }


    /**
     * With launchFrom 1 the home button just closes the page; otherwise a toast is shown and the
     * main activity opens. The toast is created once and reused.
     */
    public void onFirstButtonClick()
    {
        if(launchFrom == 1)
        {
            finish();
            return;
        }

        DisplayMetrics outMetrics = new DisplayMetrics();
        int width = outMetrics.widthPixels / 2;

        if(toastToHome == null)
        {
            toastToHome = CustomTips.showCustomImageToast(this, getString(R.string.detailpage_back_home), 0, width);
        }
        else
        {
            CustomTips.showCustomImageToast(this, getString(R.string.detailpage_back_home), 0, width);
        }
        toastToHome.show();
        toMainActivity();
    }


    /**
     * At 40 or more stored favorites the button is forced back to unchecked and a limit toast is
     * shown. Otherwise only detailinfo.isFavorite and the toast text change here; the store is
     * written later by saveFavorite.
     */
    public void onSecondButtonClick()
    {
        if(CacheDataManager.getInstance().getFavorites().getCount() >= 40)
        {
            setSecondButtonChecked(false);
            Toast.makeText(this, R.string.favorite_max_count, Toast.LENGTH_SHORT).show();
            return;
        }

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels / 2;

        if(mFavoriteToast == null)
        {
            // The favorite toast is created once with the added text; later clicks only swap its
            // text.
            mFavoriteToast = CustomTips.showCustomImageToast(this, getString(R.string.detailpage_favorite_added), R.drawable.custom_toast_favorite, width);
        }

        if(getSecondButtonIsChecked())
        {
            detailinfo.isFavorite = true;
            CustomTips.setText(mFavoriteToast, R.string.detailpage_favorite_added);
        }
        else
        {
            detailinfo.isFavorite = false;
            CustomTips.setText(mFavoriteToast, R.string.detailpage_favorite_removed);
        }
        mFavoriteToast.show();
    }


    public void onScrollEnded(CustomScrollView scrollView, int x, int y, int oldx, int oldy)
    {
    }


    public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy)
    {
    }


    /**
     * A dock tab checks the matching main tab, which comes back through the main branch and checks
     * the dock tab again. Checking an already checked radio button fires no event, so the loop
     * stops there.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        if (group == mDockRadioGroup)
        {
            if ( checkedId == R.id.dock_radiobutton1 )
            {
                radioButton1.setChecked(true);
            }
            else if( checkedId == R.id.dock_radiobutton2 )
            {
                radioButton2.setChecked(true);
            }
            else if( checkedId == R.id.dock_radiobutton3 )
            {
                radioButton3.setChecked(true);
            }
        }
        else
        {
            // Load-more is hidden first, and only the first tab for category 3 turns it back on.
            mDetailListView.setLoadMoreVisibility(false);

            if( checkedId == R.id.radiobutton1)
            {
                switch(catlog)
                {
                    case 1:
                        // Tab 1: category 1 shows similar titles. Categories 2 and 4 keep the
                        // current adapter and only drop dividers. Category 3 shows the episode
                        // list, with load-more unless the list is complete.
                        mDetailListView.setAdapter(videoSimilarAdapter);
                        mDetailListView.setDividerHeight(1);
                        break;
                    case 2:
                    case 4:
                        mDetailListView.setDividerHeight(0);
                        break;
                    case 3:
                        mDetailListView.setAdapter(varityShowAdapter);
                        mDetailListView.setDividerHeight(0);

                        if (!isAll)
                        {
                            mDetailListView.setLoadMoreVisibility(true);
                        }

                        break;
                }
                radioButton4.setChecked(true);
            }
            else if(checkedId == R.id.radiobutton2)
            {
                switch(catlog)
                {
                case 1:
                    // Tab 2: category 1 shows reviews and categories 2 and 4 show similar titles;
                    // category 3 changes nothing, since updateVarityShowPage hides this tab for
                    // it.
                    mDetailListView.setAdapter(movieReviewsAdapter);
                    mDetailListView.setDividerHeight(1);
                    break;
                case 2:
                case 4:
                    mDetailListView.setAdapter(videoSimilarAdapter);
                    mDetailListView.setDividerHeight(1);
                    break;
                case 3:
                	break;
                }
                radioButton5.setChecked(true);
            }
            else if(checkedId == R.id.radiobutton3)
            {
                switch(catlog)
                {
                case 1:
                case 2:
                case 4:
                    // Tab 3 shows the summary for every category; category 3 also keeps load-more
                    // hidden.
                    mDetailListView.setAdapter(videoSummaryAdapter);
                    mDetailListView.setDividerHeight(0);
                    break;
                case 3:
                    mDetailListView.setAdapter(videoSummaryAdapter);
                    mDetailListView.setDividerHeight(0);
                    mDetailListView.setLoadMoreVisibility(false);
                }
                radioButton6.setChecked(true);
            }
        }
    }

    /**
     * Unlike the other overload, this makes a new toast each time; ids of zero or below are
     * ignored.
     */
    private void showToast(int resourceId)
    {
        if(resourceId > 0)
        {
            String text = getResources().getString(resourceId);
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up history for the detail's id and catalog. Category 3 only zeroes the start time;
     * other categories copy the episode and watch time when history exists. Returns the history,
     * or null.
     */
    private WatchHistory synPlayHistory(DetailInfo detail) {
        WatchHistory history = historyManager.getPalyIndexBy(detail.id, detail.catalog);
        
        if(detail.catalog == 3) {
            playTimeStamp = 0L;
        } else if(history != null){
            playIndex = history.getPlayIndex();
            playTimeStamp = history.getWatchTime();
        }
        
        return history;
    }
    
    /**
     * Called after the detail loads and again after returning from the player.
     */
    private void loadHistory(DetailInfo detail) {
        WatchHistory history = synPlayHistory(detail);
        
        if(websiteInfo != null &&  history != null)
        {
            // When history names a quality and a site, and either differs from the current
            // selection (ignoring case), the list selects the history's source and the pages are
            // rebuilt for it.
            if(history.getQuality() != null && history.getWebSite() != null &&  (!websiteInfo.getQualityKey().equalsIgnoreCase(history.getQuality())
                    || !websiteInfo.getWebsiteKey().equalsIgnoreCase(history.getWebSite())))
            {
                detailinfo.websiteInfos.setSelectedIndexByHistory(history);
                setSelectedSource(detailinfo.websiteInfos.getSelectedIndex(), true);
            }
        }
        else
        {
            // Without a selected site or a history, the current selection is applied again when
            // isShowToast is set.
            if(detailinfo.websiteInfos != null && isShowToast == true)
            {
                //更换播放源
                setSelectedSource(detailinfo.websiteInfos.getSelectedIndex(), true);
            }
        }
    }

    /**
     * Fills the page from detailinfo: play area and source label, the category's tabs and text
     * rows, poster, title, source popup, and offline button state.
     */
    private void updateDetailPage()
    {
        if (!TextUtils.isEmpty(detailinfo.searchInfo))
        {
            // Search link case: the play button becomes a search button, and setting both weights
            // to 0 lets it size to its content while the offline button is hidden.
            playButton.setText(R.string.google_search);

            Drawable drawable = getResources().getDrawable(R.drawable.search_google);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            playButton.setCompoundDrawables(drawable, null, null, null);
            playButton.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.google_padding));

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)playButton.getLayoutParams();
            params.weight = 0.0f;

            params = (LinearLayout.LayoutParams)offLineButton.getLayoutParams();
            params.weight = 0.0f;
            offLineButton.setVisibility(View.INVISIBLE);


            setSourceOnlyOne(getString(R.string.detailpage_google_userstudent));
        }
        else if(detailinfo.websiteInfos != null && detailinfo.websiteInfos.getCount() > 0 )
        {
            // With websites, the selected source is shown without refreshing the pages, because
            // the category update below does that.
            setSelectedSource(detailinfo.websiteInfos.getSelectedIndex(), false);
            playButton.setVisibility(View.VISIBLE);
            offLineButton.setVisibility(View.VISIBLE);
        }
        else if(null != detailinfo.qvodPlaylink && detailinfo.qvodPlaylink.length > 0)
        {
            // Only other links: play stays available but offline is hidden, and the source label
            // cannot be changed.
            setSourceOnlyOne(getString(R.string.detailpage_qvodplay));
            playButton.setVisibility(View.VISIBLE);
            offLineButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            // No playable data: poster clicks and both buttons are turned off and the label says
            // the video is not supported.
            frameLayout.setClickable(false);
            playButton.setVisibility(View.INVISIBLE);
            offLineButton.setVisibility(View.INVISIBLE);
            setSourceOnlyOne(getString(R.string.detailpage_unsupport));
        }
        switch(catlog)
        {
            case 1:
                updateMoviePage();
                break;
            case 2:
            case 4:
                updateTVPage();
                break;
            case 3:
                // Category 3 also asks for its first episode page here.
                updateVarityShowPage();
                loadVarityInfo();
                mDetailListView.setDividerHeight(0);
                break;
        }
		// The cover loads over the default poster, sized to the poster's current size; -1 is
		// passed as the default drawable id.
		FinalBitmap.getInstance().display(mPoster, detailinfo.coverUrl, null, -1, mPoster.getWidth(), mPoster.getHeight());

        if(detailinfo.title!=null)
        {
            setTitle(detailinfo.title);
            mTitle = detailinfo.title;
        }

        // The source popup is built only when the detail lists websites.
        if(detailinfo.websiteInfos != null && detailinfo.websiteInfos.getCount() > 0)
        {
            View view = getLayoutInflater().inflate(R.layout.video_dock_menu, null);
            sourceHeaderViewTextView = (TextView) view.findViewById(R.id.dock_text1);
            TextView closeImageView = (TextView) view.findViewById(R.id.menu_source_closed_img);
            closeImageView.setVisibility(View.VISIBLE);

            sourceHeaderViewTextView.setText(R.string.video_source);
            View header = view.findViewById(R.id.menu_source_header_layout);

            // The header and divider consume their touches so they do not reach the content view,
            // whose touch listener below closes the popup.
            header.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent ev) {
                    return true;
                }
            });

            ImageView imgView = (ImageView) view.findViewById(com.qihoo.video.user.R.id.header_body_divider_img);

            imgView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent ev) {
                    return true;
                }
            });

            closeImageView.setOnClickListener(this);
            ListView listView = (ListView) view.findViewById(R.id.source_listview);
            listView.requestFocus();
            listView.setOnItemClickListener(this);

            // A footer row linking to more sources is added only when both its label and URL are
            // non-empty.
            if(detailinfo != null && (!TextUtils.isEmpty(detailinfo.websiteInfos.getMoreSourceStr()))
                    && (!TextUtils.isEmpty(detailinfo.websiteInfos.getMoreSourceUrl())))
            {
                searchMoreSourceView = LayoutInflater.from(this).inflate(R.layout.video_website_listitem, null);
                TextView textView = (TextView) searchMoreSourceView.findViewById(R.id.menu_item_name);
                textView.setText(detailinfo.websiteInfos.getMoreSourceStr());
                listView.addFooterView(searchMoreSourceView);

                searchMoreSourceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(popupWindow != null && popupWindow.isShowing())
                        {
                            popupWindow.dismiss();
                        }
                        Intent intent = new Intent(VideoDetailPageActivity.this, VideoWebViewActivity.class);
                        intent.putExtra("url", detailinfo.websiteInfos.getMoreSourceUrl());
                        startActivity(intent);
                    }
                });

            }

            // The adapter is made once; addItems adds this detail's websites to it.
            if(videoSourceAdapter == null)
            {
                videoSourceAdapter = new VideoSourceAdapter(this, false);
            }

            videoSourceAdapter.addItems(detailinfo.websiteInfos.getWebsites().toArray());

            listView.setAdapter(videoSourceAdapter);
            popupWindow = new PopupWindow(view);

            popupWindow.setAnimationStyle(R.style.menu_animation_fade);

            DisplayMetrics outMetrics = this.getResources().getDisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

            // The popup covers the whole display, sized from the screen's pixel metrics.
            popupWindow.setWidth(outMetrics.widthPixels);
            popupWindow.setHeight(outMetrics.heightPixels);

            Drawable drawable = getResources().getDrawable(android.R.color.background_dark);
            // The dark background gets alpha 140 of 255, so the page stays partly visible behind
            // the list.
            drawable.setAlpha(140);

            popupWindow.setBackgroundDrawable(drawable);
            popupWindow.setOutsideTouchable(true);

            popupWindow.setOnDismissListener(this);

            // A focusable popup takes key events while it is open.
            popupWindow.setFocusable(true);

            // A touch on the content view that no child consumes, for example on the dimmed area,
            // closes the popup.
            popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent ev) {
                    popupWindow.dismiss();
                    return false;
                }
            });

            popupWindow.update();
        }

        // For category 1 a finished or queued download marks the offline button before
        // setOfflineButtonState applies the full rules.
        if(catlog == 1)
        {
            boolean isFinish=CommonProvider.getInstance().hasDownloaded(detailinfo.id, catlog);
            if(isFinish)
            {
                setOfflineButtonFinishStatus();
            }
            else
            {
                boolean isOffline=CommonProvider.getInstance().hasInOffline(detailinfo.id, catlog);
                setOfflineButtonOffLine(isOffline);
            }

        }

        setOfflineButtonState();

    }

    /**
     * Chooses the offline button look. Category 1: finished, queued, downloadable, or disabled,
     * checked in that order. Category 3 follows the selected site's disableOffline flag. Other
     * categories are enabled if any site allows offline.
     */
    private void setOfflineButtonState()
    {
        if(catlog == 1)
        {
            boolean isFinish = CommonProvider.getInstance().hasDownloaded(detailinfo.id, catlog);

            if(isFinish)
            {
                setOfflineButtonFinishStatus();
            }
            else
            {
                boolean isOffline = CommonProvider.getInstance().hasInOffline(detailinfo.id, catlog);
                if (isOffline)
                {
                    this.setOfflineButtonOffLine(isOffline);
                }
                else if(isThereWebsiteCanDownload())
                {
                    this.setOfflineButtonOffLine(false);
                }
                else
                {
                    this.setOfflineButtonDisableStatus();
                }
            }
        }
        else if(catlog == 3)
        {
            if(detailinfo != null && detailinfo.websiteInfos != null && detailinfo.websiteInfos.getSelectedWebsiteInfo() != null
                    && detailinfo.websiteInfos.getSelectedWebsiteInfo().getDisableOffline())
            {
                this.setOfflineButtonDisableStatus();
                Log.i("VideoDetail", "setOffline true");
            }
            else
            {
                this.setOfflineButtonOffLine(false);
            }
        }
        else
        {
            if(isThereWebsiteCanDownload())
            {
                this.setOfflineButtonOffLine(false);
            }
            else
            {
                this.setOfflineButtonDisableStatus();
            }
        }
    }

    /**
     * True as soon as one site does not disable offline, false if none does. With no detail or no
     * website list it returns true, so the button is left enabled.
     */
    private boolean isThereWebsiteCanDownload()
    {
        if(detailinfo != null && detailinfo.websiteInfos != null)
        {
            int count = detailinfo.websiteInfos.getCount();
            for(int i = 0; i < count; i++)
            {
                WebsiteInfo websiteInfo = detailinfo.websiteInfos.getWebSiteInfoByIndex(i);
                if(websiteInfo != null && !websiteInfo.getDisableOffline())
                {
                    return true;
                }
            }
            return false;
        }
        else
        {
            return true;
        }

    }

    /**
     * Starts the next episode page at offset index with page size count and the selected site's
     * key. It returns false without sending when a page is still loading or there is no detail.
     */
    private boolean loadVarityInfo()
    {
        if (episodeRequest == null && detailinfo != null)
        {
            episodeRequest = new EpisodeMultiRequest(this, null, null);
            episodeRequest.setOnRecivedDataListener(this);
            String website = null;

            if (websiteInfo != null)
            {
                website = websiteInfo.getWebsiteKey();
            }

            episodeRequest.executeOnPoolExecutor(detailinfo.id, Byte.toString(detailinfo.catalog), index, count, website,"play",launchFromStr,zsParams);

            return true;
        }
        return false;
    }


    /**
     * Selects a source by index and updates the label and popup list. With isUpdate true it also
     * rebuilds the category pages, then refreshes the offline button. It returns early if the
     * index selects no site.
     */
    private void setSelectedSource(int index, boolean isUpdate)
    {
        detailinfo.websiteInfos.setSelectedIndex(index);
        websiteInfo = detailinfo.websiteInfos.getSelectedWebsiteInfo();
        if(websiteInfo == null){
            return;
        }
        if(videoSourceAdapter != null)
        {
            videoSourceAdapter.notifyDataSetChanged();
        }

        sourceSelect.setText(websiteInfo.getWebsiteNameAndQuality());

        // The picker is fixed when there are fewer than two sites and either no complete
        // more-sources link or category 3. For example, one site with a more-sources link keeps
        // the picker usable in category 1, so the footer can still be reached.
        if (detailinfo.websiteInfos.getCount() < 2
        		&& (TextUtils.isEmpty(detailinfo.websiteInfos.getMoreSourceStr())
        			|| TextUtils.isEmpty(detailinfo.websiteInfos.getMoreSourceUrl())
        			|| catlog == 3))
        {
            setSourceOnlyOne(websiteInfo.getWebsiteKey());
        }
        else
        {
            if(sourceSelect.getVisibility() != View.VISIBLE)
            {
                sourceSelect.setVisibility(View.VISIBLE);
            }

            int resourceId = VideoSourceUtil.getVideoSourceResouceId(websiteInfo.getWebsiteKey());

            if(resourceId > 0)
            {
                Drawable drawable = getResources().getDrawable(resourceId);
                // The site icon is drawn 8 pixels smaller in each direction than its minimum size,
                // with the dropdown arrow on the right.
                drawable.setBounds(0, 0, drawable.getMinimumWidth() - 8, drawable.getMinimumHeight() - 8);

                Drawable drawableRight = getResources().getDrawable(R.drawable.menuselector);
                drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                sourceSelect.setCompoundDrawables(drawable, null, drawableRight, null);

            }
        }

        if(isUpdate)
        {
            updatePager();
        }
        setOfflineButtonState();
    }

    /**
     * Rebuilds the pages after a source change. For category 3 the offset and pending request are
     * dropped first, so paging restarts at 0 and a late reply from the old source no longer
     * matches episodeRequest.
     */
    private void updatePager()
    {
        switch(catlog)
        {
            case 4:
            case 2:
                updateTVPage();
                break;
            case 3:
                index = 0;
                episodeRequest = null;
                updateVarityShowPage();
                loadVarityInfo();
                break;
        }
    }

    /**
     * Shows a fixed source label and disables the picker. Text is set only when the label is
     * empty, so a name set earlier by setSelectedSource stays. The icon is looked up by the given
     * text.
     */
    private void setSourceOnlyOne(String source)
    {
        if(sourceSelect.getVisibility() != View.VISIBLE)
        {
            sourceSelect.setVisibility(View.VISIBLE);
        }

        if(sourceSelect.getText().length() == 0)
        {
            sourceSelect.setText(source);
        }

        int resourceId = VideoSourceUtil.getVideoSourceResouceId(source);

        if(resourceId > 0)
        {
            Drawable drawable = getResources().getDrawable(resourceId);
            drawable.setBounds(0, 0, drawable.getMinimumWidth() - 8, drawable.getMinimumHeight() - 8);
            sourceSelect.setCompoundDrawables(drawable, null, null, null);
        }

        sourceSelect.setEnabled(false);
    }

    /**
     * Colors the label part of a "label: value" string, from the start up to and including the
     * colon. For "Type: Drama" the colon is at 4 and characters 0 to 4 are colored. Without ": ",
     * or with it at the start, it returns null and callers set the plain text.
     */
    private SpannableStringBuilder getForegroundColorSpan(String str) {
        int index = str.indexOf(": ");
        
        if(index > 0 && index < str.length()) {
            SpannableStringBuilder style = new SpannableStringBuilder(str);
            int color = getResources().getColor(R.color.details_label_color);
            style.setSpan(new ForegroundColorSpan(color), 0, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            
            return style;
        } else {
            return null;
        }
    }
    
    /**
     * Category 1 page: fills the tab adapters by position in the main group, then the score,
     * actor, type, area and year, and source label rows.
     */
    private void updateMoviePage() {
        
        int checkCount = mRadioGroup.getChildCount();
        for(int i = 0; i < checkCount; i++) {
        	
            RadioButton radioButton = (RadioButton)mRadioGroup.getChildAt(i);
            
            // Child i of the main group is treated as tab i: 0 similar titles, 1 reviews, 2
            // summary. The checked tab's adapter is put on the list right away.
            if(i == 0) {
            	
                videoSimilarAdapter.reset();
                if (detailinfo.favorites != null)
                {
                    videoSimilarAdapter.addItems(detailinfo.favorites); // 推荐
                }
                videoSimilarAdapter.setCategory(catlog);
                
                if(radioButton.isChecked()) {
                	
                    mDetailListView.setAdapter(videoSimilarAdapter);
                    mDetailListView.setDividerHeight(1);
                }
                
            } else if (i==1){
            	
                // The reviews tab and its dock copy are shown only when the detail has comments.
                if (detailinfo.doubanComment !=null && detailinfo.doubanComment.length > 0) {
                	
                    radioButton2.setVisibility(View.VISIBLE);

                    movieReviewsAdapter.reset();
                    movieReviewsAdapter.addItems(detailinfo.doubanComment);

                    radioButton5.setVisibility(View.VISIBLE);
                    if(radioButton.isChecked()) {
                        mDetailListView.setAdapter(movieReviewsAdapter);
                    }
                } else {
                    radioButton5.setVisibility(View.GONE);
                    radioButton2.setVisibility(View.GONE);
                }
            } else if (i == 2){
            	
               videoSummaryAdapter.setDetailInfo(detailinfo);
                if(radioButton.isChecked()) {
                    mDetailListView.setAdapter(videoSummaryAdapter);
                }
            }
        }

        String unknow = getResources().getString(R.string.unknow);
        
        // The score row uses ShowScoreInList's colored text and, when one exists, a drawable with
        // 10 pixels of padding; with no score it shows the unknown text.
        if(detailinfo.score != null && detailinfo.score.length() > 0) {
        	
            SpannableStringBuilder style = ShowScoreInList.getColorFromScore(this,detailinfo.score);
            videoTextView1.setText(style);
            
            Drawable drawable = ShowScoreInList.getDrawableFromScore(this,detailinfo.score);
            if(drawable != null)
            {
                videoTextView1.setCompoundDrawablePadding(10); 
                videoTextView1.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            videoTextView1.setText(unknow);
        }

        String prefix = getString(R.string.detailpage_actor);
        String star = DetailInfo.StringArray2String(detailinfo.actor);
        
        if(star.length() > 0) {
            prefix += star;
        } else {
            prefix += unknow;
        }
        
        SpannableStringBuilder style = getForegroundColorSpan(prefix);
        if(style != null) {
        	
            videoTextView2.setText(style);
        } else {
            videoTextView2.setText(prefix);
        }
        
        prefix = getString(R.string.detailpage_type);
        star = DetailInfo.StringArray2String(detailinfo.type);
        
        if(star.length() > 0) {
            prefix += star;
        } else {
            prefix += unknow;
        }
        
        style = getForegroundColorSpan(prefix);
        if(style != null) {
            videoTextView3.setText(style);
        } else {
            videoTextView3.setText(prefix);
        }
        
        prefix = getResources().getString(R.string.detailpage_area);
        // Only the first area is shown, followed by "/year" when a year exists.
        if(detailinfo.area != null && detailinfo.area.length > 0) {
            prefix += detailinfo.area[0];
        } else {
            prefix += unknow;
        }

        if(detailinfo.year != null && detailinfo.year.length() > 0) {
            prefix += "/" + detailinfo.year;
        }
        
        style = getForegroundColorSpan(prefix);
        if(style != null) {
        	
            videoTextView4.setText(style);
        } else {
        	
            videoTextView4.setText(prefix);
        }
        
        prefix = getResources().getString(com.letv.sdk.qihu.video.R.string.video_source);
        style = getForegroundColorSpan(prefix);
        if(style != null) {
        	
            videoTextView5.setText(style);
        } else {
        	
            videoTextView5.setText(prefix);
        }
    }
    


    /**
     * Category 3 page: the episode list tab, a hidden second tab, the summary, and director, type,
     * area, year and source rows.
     */
    private void updateVarityShowPage()
    {
        int checkCount = mRadioGroup.getChildCount();

        for ( int i = 0; i < checkCount; i++ )
        {
            RadioButton radioButton=( RadioButton )mRadioGroup.getChildAt(i);
            if( i == 0 )
            {
                // The episode tab shows and its adapter is emptied only when websites exist;
                // loadVarityInfo then fills it page by page.
                if(detailinfo.websiteInfos.getCount() > 0)
                {
                    radioButton1.setVisibility(View.VISIBLE);
                    varityShowAdapter.reset();
                    radioButton4.setVisibility(View.VISIBLE);
                    if(radioButton.isChecked())
                    {
                        mDetailListView.setDividerHeight(0);
                        mDetailListView.setAdapter(varityShowAdapter);
                    }
                }
            }
            else if( i == 1 )
            {
                radioButton5.setVisibility(View.GONE);
                radioButton2.setVisibility(View.GONE);
            }
            else if( i == 2 )
            {
                videoSummaryAdapter.setDetailInfo(detailinfo);
                if( radioButton.isChecked() )
                {
                    mDetailListView.setAdapter(videoSummaryAdapter);
                }
            }
        }

        String prefix = getResources().getString(R.string.detail_director);
        String unknow = getResources().getString(R.string.unknow);
        String director = DetailInfo.StringArray2String(detailinfo.director);

        if(director.length() > 0)
        {
            prefix += director;
        }
        else
        {
            prefix += unknow;
        }

        SpannableStringBuilder style = getForegroundColorSpan(prefix);
        if(style != null)
        {
            videoTextView1.setText(style);
        }
        else
        {
            videoTextView1.setText(prefix);
        }

        prefix = getResources().getString(R.string.detailpage_type);
        director = DetailInfo.StringArray2String(detailinfo.type);
        if(director.length() > 0)
        {
            prefix += director;
        }
        else
        {
            prefix += unknow;
        }

        style = getForegroundColorSpan(prefix);
        if(style != null)
        {
            videoTextView2.setText(style);
        }
        else
        {
            videoTextView2.setText(prefix);
        }

        prefix = getResources().getString(R.string.detailpage_area);
        // Unlike the other categories, every area is joined here, not just the first.
        String star = DetailInfo.StringArray2String(detailinfo.area);
        if(star.length() > 0)
        {
            prefix += star;
        }
        else
        {
            prefix += unknow;
        }


        style = getForegroundColorSpan(prefix);
        if(style != null)
        {
            videoTextView3.setText(style);
        }
        else
        {
            videoTextView3.setText(prefix);
        }


        prefix = getResources().getString(R.string.detailpage_person_year);
        if(detailinfo.year != null && detailinfo.year.length() > 0)
        {
            prefix += detailinfo.year;
        }
        else
        {
            prefix += unknow;
        }

        style = getForegroundColorSpan(prefix);
        if(style != null)
        {
            videoTextView4.setText(style);
        }
        else
        {
            videoTextView4.setText(prefix);
        }


        prefix = getResources().getString(com.letv.sdk.qihu.video.R.string.video_source);
            style = getForegroundColorSpan(prefix);
            if(style != null)
            {
                videoTextView5.setText(style);
            }
            else
            {
                videoTextView5.setText(prefix);
            }
    }

    /**
     * Called only for categories 2 and 4, the ones for which onCreate built dramaAdapter. It
     * updates the episode, similar and summary tabs and the text rows.
     */
    private void updateTVPage()
    {
        int checkCount = mRadioGroup.getChildCount();

        for( int i = 0; i < checkCount; i++)
        {
            RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(i);
            if( i == 0)
            {
                // Without a selected site, the selection is read again from the list; the first
                // tab and its dock copy are hidden and the second tab is checked, so the hidden
                // tab is not left showing.
                if(websiteInfo != null)
                {
                    radioButton1.setVisibility(View.VISIBLE);
                    radioButton4.setVisibility(View.VISIBLE);
                }
                else if(detailinfo != null && detailinfo.websiteInfos != null)
                {
                    websiteInfo = detailinfo.websiteInfos.getSelectedWebsiteInfo();
                    //防止异常
                    radioButton2.setChecked(true);
                    radioButton4.setVisibility(View.GONE);
                    radioButton1.setVisibility(View.GONE);
                }
                mDetailListView.setDividerHeight(0);
                // The drama adapter is given the site, the category and the history episode to
                // mark.
                dramaAdapter.setDramaInfo(websiteInfo, catlog, playIndex);

                if(radioButton.isChecked());
            }
            else if( i == 1)
            {
                videoSimilarAdapter.reset();
                if (detailinfo.favorites != null)
                    videoSimilarAdapter.addItems(detailinfo.favorites);
                videoSimilarAdapter.setCategory(catlog);

                if(radioButton.isChecked())
                {
                    mDetailListView.setAdapter(videoSimilarAdapter);
                    mDetailListView.setDividerHeight(1);
                }
            }
            else if( i == 2)
            {
                videoSummaryAdapter.setDetailInfo(detailinfo);
                if(radioButton.isChecked())
                {
                    mDetailListView.setAdapter(videoSummaryAdapter);
                }
            }
        }

        // Category 2 shows score, actors, area and year, and update status; category 4 shows host,
        // type, area and year.
        if (this.catlog == 2)
        {
            String unknow = getResources().getString(R.string.unknow);
            if (detailinfo.score != null && detailinfo.score.length() > 0)
            {
                SpannableStringBuilder style = ShowScoreInList.getColorFromScore(VideoDetailPageActivity.this,detailinfo.score);
                videoTextView1.setText(style);

                Drawable drawable = ShowScoreInList.getDrawableFromScore(VideoDetailPageActivity.this,detailinfo.score);
                if(drawable != null)
                {
                    videoTextView1.setCompoundDrawablePadding(10); 
                    videoTextView1.setCompoundDrawables(drawable, null, null, null);
                }
            }
            else
            {
                videoTextView1.setText(unknow);
            }

            String prefix = getResources().getString(R.string.detail_actor);
            String actor = DetailInfo.StringArray2String(detailinfo.actor);

            if(actor.length() > 0)
            {
                prefix += actor;
            }
            else
            {
                prefix += unknow;
            }

            SpannableStringBuilder style = getForegroundColorSpan(prefix);
            if(style != null)
            {
                videoTextView2.setText(style);
            }
            else
            {
                videoTextView2.setText(prefix);
            }

            prefix = getResources().getString(R.string.detailpage_area);

            if(detailinfo.area != null && detailinfo.area.length > 0)
            {
                prefix += detailinfo.area[0];
            }
            else
            {
                prefix += unknow;
            }

            if(detailinfo.year != null && detailinfo.year.length() > 0)
            {
                prefix += "/" + detailinfo.year;
            }

            style = getForegroundColorSpan(prefix);
            if(style != null)
            {
                videoTextView3.setText(style);
            }
            else
            {
                videoTextView3.setText(prefix);
            }


            prefix = getResources().getString(R.string.detail_update);
            String prefix_update = getResources().getString(R.string.detailpage_updateto);
            String postfix = getResources().getString(R.string.episodes);

            // Update status. Finished with upinfo 12 gives the finished text followed by 12 and
            // the episode word. Unfinished with total 30 adds "/", the total text and 30. An
            // upinfo of 0 or below shows the unknown text.
            if(detailinfo.upinfo > 0)
            {
                if(detailinfo.finish)
                {
                    prefix_update = getResources().getString(R.string.detailpage_finished);
                    prefix += prefix_update + detailinfo.upinfo + postfix;
                }
                else
                {
                    String all = getResources().getString(R.string.detailpage_all);
                    prefix += prefix_update + detailinfo.upinfo + postfix;
                    if (detailinfo.total > detailinfo.upinfo)
                    {
                        prefix += "/" + all + detailinfo.total +postfix;
                    }
                }

            }
            else
            {
                prefix += unknow;
            }

            style = getForegroundColorSpan(prefix);
            if(style != null)
            {
                videoTextView4.setText(style);
            }
            else
            {
                videoTextView4.setText(prefix);
            }


            prefix = getResources().getString(com.letv.sdk.qihu.video.R.string.video_source);
                style = getForegroundColorSpan(prefix);
                if(style != null)
                {
                    videoTextView5.setText(style);
                }
                else
                {
                    videoTextView5.setText(prefix);
                }
        }
        else
        {
            String prefix = getResources().getString(R.string.detailpage_hosted);
            String unknow = getResources().getString(R.string.unknow);
            String actor = DetailInfo.StringArray2String(detailinfo.actor);

            if(actor.length() > 0)
            {
                prefix += actor;
            }
            else
            {
                prefix += unknow;
            }

            SpannableStringBuilder style = getForegroundColorSpan(prefix);
            if(style != null)
            {
                videoTextView1.setText(style);
            }
            else
            {
                videoTextView1.setText(prefix);
            }

            prefix = getResources().getString(R.string.detailpage_type);
            actor = DetailInfo.StringArray2String(detailinfo.type);

            if(actor.length() > 0)
            {
                prefix += actor;
            }
            else
            {
                prefix += unknow;
            }

            style = getForegroundColorSpan(prefix);
            if(style != null)
            {
                videoTextView2.setText(style);
            }
            else
            {
                videoTextView2.setText(prefix);
            }

            prefix = getResources().getString(R.string.detailpage_area);

            if(detailinfo.area != null && detailinfo.area.length > 0)
            {
                prefix += detailinfo.area[0];
            }
            else
            {
                prefix += unknow;
            }

            style = getForegroundColorSpan(prefix);
            if(style != null)
            {
                videoTextView3.setText(style);
            }
            else
            {
                videoTextView3.setText(prefix);
            }


            prefix = getResources().getString(R.string.detailpage_person_year);
            if(detailinfo.year != null && detailinfo.year.length() > 0)
            {
                prefix += detailinfo.year;
            }
            else
            {
                prefix += unknow;
            }

            style = getForegroundColorSpan(prefix);
            if(style != null)
            {
                videoTextView4.setText(style);
            }
            else
            {
                videoTextView4.setText(prefix);
            }


            prefix = getResources().getString(com.letv.sdk.qihu.video.R.string.video_source);
                style = getForegroundColorSpan(prefix);
            if(style != null)
            {
                videoTextView5.setText(style);
            }
            else
            {
                videoTextView5.setText(prefix);
            }
        }
    }

    private void setOfflineButtonFinishStatus()
    {
    }

    private void setOfflineButtonDisableStatus()
    {

    }

    /**
     * Only false changes the look, putting back the normal background; true leaves the button as
     * it is.
     */
    private void setOfflineButtonOffLine(boolean offline)
    {
        if(!offline)
        {
            offLineButton.setBackgroundResource(R.drawable.video_offline_normal);
        }
    }

    /**
     * Shows the dock tabs when the main tab group's top on screen is above the dock group's top
     * and differs from the poster's top; otherwise the dock is hidden.
     */
    private void showDock()
    {
        if ((mRadioGroup != null) && (mDockRadioGroup != null))
        {
            int[] location = new int[2];
            int[] location2 = new int[2];
            int[] location3 = new int[2];

            mRadioGroup.getLocationOnScreen(location);
            mDockRadioGroup.getLocationOnScreen(location2);
            mPoster.getLocationOnScreen(location3);


            if ((location[1] < location2[1]) && (location3[1] != location[1]))
            {
                mDockRadioGroup.setVisibility(View.VISIBLE);
            }
            else
            {
                mDockRadioGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The check is posted to the main thread, so positions are read after the current scroll
     * callback has returned.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        MainThreadHandlerUtil.getMainThreadHandler().post(new Runnable()
        {
            public void run()
            {
                showDock();
            }
        });
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


    /**
     * Only the variety list loads more, and only when loadMoreVisibility() returns 0. The footer
     * state is set first, then the next page is requested.
     */
    public void onLoadMore()
    {
        ListAdapter adapter = getDetailListAdapter();

        if(adapter == varityShowAdapter)
        {
            int ret = mDetailListView.loadMoreVisibility();

            if(ret == 0)
            {
                mDetailListView.setLoadMoreStatus(0);
                loadVarityInfo();
            }
        }
    }


    /**
     * An episode row plays with its own links, and its publish date serves as the variety index.
     */
    public void OnItemClick(int position, EpisodeZyInfo info)
    {
        if(info != null)
        {
            playVideo(info.xstm, info.url, info.pubdate);
        }
    }

    /**
     * Set by playVideo and cleared by onResume, so history is reloaded once after each play
     * attempt.
     */
    private boolean isPlayerProcessed = false;

    /**
     * Undoes onPause: puts back the listeners it removed and brings the page in line with history,
     * favorites and downloads, which may have changed elsewhere.
     */
    protected void onResume()
    {
        super.onResume();

        if (null != detailinfo)
        {
            if(varityShowAdapter != null)
            {
                varityShowAdapter.setOnItemClickListener(this);
            }

            if (isPlayerProcessed)
            {
                isPlayerProcessed = false;
                loadHistory(detailinfo);
            }

            if ((detailinfo.catalog == 2 || detailinfo.catalog == 4) && dramaAdapter != null)
            {
                // TV categories read history again, so the drama list marks the episode last
                // watched.
                synPlayHistory(detailinfo);
                dramaAdapter.setDramaInfo(websiteInfo, catlog, playIndex);
            }

            // The favorite button follows the store again on each resume.
            FavoriteInfo info = CacheDataManager.getInstance().getFavorites().getFavoriteInfoByDetailId(mVideoId, catlog);

            if (null != info)
            {
                detailinfo.isFavorite = true;
                setSecondButtonChecked(true);
            }
            else
            {
                detailinfo.isFavorite = false;
                setSecondButtonChecked(false);
            }
            if(catlog == 1)
            {
                boolean isFinish=CommonProvider.getInstance().hasDownloaded(detailinfo.id, catlog);
                if(isFinish)
                {
                    setOfflineButtonFinishStatus();
                }
                else
                {
                    boolean isOffline=CommonProvider.getInstance().hasInOffline(detailinfo.id, catlog);
                    setOfflineButtonOffLine(isOffline);
                }
            }


            setOfflineButtonState();
            
        }
        // The download listener is set on every resume, even before the detail arrives; onPause
        // removes it.
        EpisodeDownloadUtils.getInstance_2().setDownloadStatusListener(this);
    }

    /**
     * Checks the default SD card before downloading. The checker and its listener are made on the
     * first call and reused.
     */
    private void offLineVideo(final WebsiteInfo websiteInfo, final boolean is3G)
    {
        if(checkedSDCardUtil == null)
        {
            checkedSDCardUtil = new DownloadCheckedSDCardUtil(this);
            checkedSDCardUtil.setonDownloadCheckedSDCardUtilListener(new DownloadCheckedSDCardUtil.onDownloadCheckedSDCardUtilListener()
            {
                public void onDownloadingVideo()
                {
                    downloadVideo(is3G);
                }
            });
        }

        // When getCheckedDefaultSDCard returns false nothing is downloaded here; the listener set
        // above is the other route to downloadVideo.
        if(!checkedSDCardUtil.getCheckedDefaultSDCard())
        {
            return;
        }

        downloadVideo(is3G);
    }

    private void downloadVideo(boolean is3G)
    {
        EpisodeDownloadUtils downloadUtils = EpisodeDownloadUtils.getInstance_2();
        websiteInfo = detailinfo.websiteInfos.getSelectedWebsiteInfo();
        // The key uses the selected site, cover, connection type and download parameters, with 0
        // for the third argument; the detail title serves as both title and subtitle.
        DownloadKey downloadKey = DownloadKey.initDownloadKey(mVideoId, catlog, 0, websiteInfo, detailinfo.coverUrl,is3G,
            launchFromStr,ZhuShouUtils.getInstance().getDownloadZsParams(zsParams));

        downloadKey.title = detailinfo.title;
        downloadKey.subTitle = detailinfo.title;
        downloadUtils.downloadVideo(downloadKey);
        setOfflineButtonOffLine(true);
        
        HashMap<String,String> hashMap = new HashMap<String,String>();
        hashMap.put("actionType", "download");
        hashMap.put("catalog", catlog+"");
        hashMap.put("vid", mVideoId+"");
        // Sends a download event with catalog and video id, built through
        // AppInfo.getAntiCheatString.
        DotCount.sendCount(VideoDetailPageActivity.this, AppInfo.getAntiCheatString(hashMap));
    }

    /**
     * The popup is closed and the favorite saved before the page leaves the screen. The drama mark
     * is cleared with -1 and the episode and download listeners are removed, so no callbacks reach
     * the page while it is hidden.
     */
    protected void onPause()
    {
        super.onPause();
        if (popupWindow != null && popupWindow.isShowing())
        {
            popupWindow.dismiss();
        }
        saveFavorite();

        if (dramaAdapter != null && websiteInfo != null)
        {
            dramaAdapter.setDramaInfo(websiteInfo, catlog, -1);
        }

        if(varityShowAdapter != null)
        {
            varityShowAdapter.setOnItemClickListener(null);
        }

        EpisodeDownloadUtils.getInstance_2().setDownloadStatusListener(null);
    }

    /**
     * The back button in the bar, onStop and the system back key each save the favorite too;
     * saveFavorite writes only when the state has changed, so repeated calls do nothing.
     */
    public void onBackClick()
    {
        super.onBackClick();
        saveFavorite();
    }

    protected void onStop()
    {
        super.onStop();
        saveFavorite();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        saveFavorite();
    }
    /**
     * Cancelling the detail loading dialog closes the page, since it has nothing to show.
     */
    @Override
    public void onCanceled() {

        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Returns true only when both the phone and its CPU are supported. Otherwise it shows a dialog
     * with a single OK button that only closes it, and returns false.
     */
    private boolean isSupportedByPhoneOrRom()
    {
        if (SupportCheckUtils.isPhoneSupport())
        {

            if (!SupportCheckUtils.isCpuSupport())
            {
                new AlertDialog.Builder(this).setMessage(R.string.cpu_no_support).setPositiveButton(com.qihoo.video.user.R.string.common_ok, new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int which)
                    {
                    }

                }).show();

                return false;
            }

            return true;

        }
        else
        {
            new AlertDialog.Builder(this).setMessage(R.string.device_no_support).setPositiveButton(com.qihoo.video.user.R.string.common_ok, new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface dialog, int which)
                {
                }

            }).show();
            return false;

        }
    }
}
