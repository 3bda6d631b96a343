/*
 * Shows one video's detail page. On creation it reads the video id, catalog and title from either
 * a link URI or intent extras, reports a browse event, then starts one asynchronous detail
 * request. The reply fills the header, the play and offline buttons, the source picker popup and
 * the list. Subclasses supply list content, pager, offline logic and the player launch through the
 * abstract methods, which this class calls after a reply, a source change or a resume. The shared
 * detailinfo and websiteInfo fields carry the chosen source between the popup, the play path and
 * the watch-history sync. Favourite state lives in the second title-bar button and reaches the
 * favourites cache only in onPause.
 */
package com.qihoo.video;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.dynamic.DotCount;
import com.qihoo.video.adapter.VideoSourceAdapter;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.DetailRequest;
import com.qihoo.video.manager.ActionMarkerManager;
import com.qihoo.video.manager.CacheDataManager;
import com.qihoo.video.manager.HistoryManager;
import com.qihoo.video.model.ActionMarkerInfoMap;
import com.qihoo.video.model.DetailInfo;
import com.qihoo.video.model.FavoriteInfo;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.model.WatchHistory;
import com.qihoo.video.model.WebsiteInfo;
import com.qihoo.video.model.WebsiteStatus;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.BitmapUtils;
import com.qihoo.video.utils.CustomTips;
import com.qihoo.video.utils.IntentParser;
import com.qihoo.video.utils.MainThreadHandlerUtil;
import com.qihoo.video.utils.MessagePool;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.utils.SupportCheckUtils;
import com.qihoo.video.utils.VideoSourceUtil;
import com.qihoo.video.utils.ZhuShouUtils;
import com.qihoo.video.widget.LoadMoreListView;

import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

/**
 * One instance handles its own button clicks, the source checkbox, both title-bar buttons, request
 * replies and cancels, taps on the source list and popup dismissal.
 */
public abstract class BaseVideoDetailPageActivity extends NetWokUnReachableActivity
	implements CompoundButton.OnCheckedChangeListener,View.OnClickListener,CustomActivity.OnRightButtonClickListener,
	AsyncRequest.OnRecivedDataListener,AsyncRequest.OnDialogCanceledListener,AdapterView.OnItemClickListener,PopupWindow.OnDismissListener{
	/**
	 * @Fields mDetailListView: 内容列表
	 */
	protected LoadMoreListView mDetailListView;
	/**
	 * A link without a videoid parameter leaves this as an empty string, not null.
	 */
	protected String mVideoId = null;
	/**
	 * Stays -1 until initData runs. Intent launches default to 1, and it is sent as a decimal
	 * string with the request. Catalog 3 makes synPlayHistory zero the resume time and forces the
	 * single-source look in setSelectedSource.
	 */
	protected byte catlog = -1;
	protected String mTitle;
	/**
	 * mFrom and mCid are read from intent extras for both launch kinds and only passed on to the
	 * detail request.
	 */
	private String mFrom;
	private String mCid;
	private HistoryManager historyManager = null;
	private LinearLayout mGamePromotionLayout = null;
	private View mGamePromotionLayer = null;
	private ImageView mPoster = null;
	
	/**
	 * @Fields playButton: 播放按钮
	 */
	private Button playButton = null;
	
	/**
	 * @Fields offLineButton: 离线下载
	 */
	private Button offLineButton = null;
	protected TextView videoTextView1 = null;
	protected TextView videoTextView2 = null;
	protected TextView videoTextView3 = null;
	protected TextView videoTextView4 = null;
	protected TextView videoTextView5 = null;
	
	/**
	 * @Fields sourceSelect: 电影来源
	 */
	private CheckBox sourceSelect = null;
	private FrameLayout frameLayout = null;
	/**
	 * Non-null only while a detail request is pending.
	 */
	private DetailRequest request = null;
	/**
	 * 提示文字
	 */
	private Toast toastToHome = null;
	private Toast mFavoriteToast = null;
	/**
	 * Null until the first DetailInfo reply. It is assigned before the reply is validated, so it
	 * can also hold a reply that was rejected.
	 */
	protected DetailInfo detailinfo = null;
	private TextView mInfoText;
	
	private TextView mUpdateText;
	private VideoSourceAdapter videoSourceAdapter = null;
	private PopupWindow popupWindow = null;
	/**
	 * Resume position copied from watch history by synPlayHistory and handed to the player; forced
	 * to 0 for catalog 3.
	 */
	private long playTimeStamp = 0;
	/**
	 * Number of lines the collapsed synopsis must fit in; measureText's width budget is the view
	 * width times this.
	 */
	public final static int  LINE_COUNT = 2;
	/**
	 * mLastXstm, mLastUrl and mLastIndex keep the last playVideo arguments, so a retry after a
	 * failed source replays the same episode.
	 */
	private String mLastXstm = null;
	private String mLastUrl = null;
	protected String mLastIndex;
	private boolean isPlayerProcessed = false;
	/**
	 * Episode index from watch history; stays -1 when no history was found.
	 */
	protected int playIndex = -1;
	/**
	 * Source currently chosen in the popup; refreshed by setSelectedSource, OnRecivedData and
	 * playVideo.
	 */
	protected WebsiteInfo websiteInfo = null;
	/**
	 * Truncated synopsis with a trailing "..."; empty when the full text fits in LINE_COUNT lines.
	 */
	private String mInfoTextShort;
	
	/**
	 * Order matters here: initData sets mVideoId and catlog, which both the request and the views
	 * depend on, and initView must finish before the reply arrives and updates those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_page_layout_new);
		
		initData();
		initView();
		
		requestDetailPage(mVideoId,Byte.toString(catlog));
		
	}
	
	/**
	 * Only one request runs at a time. The field is cleared in OnRecivedData once its reply
	 * arrives, so a reload while a request is pending does nothing. Without a network the
	 * unreachable view is shown instead.
	 */
	private void requestDetailPage(String id,String cat){
		if(NetWorkState.isNetworkAvailable(this)){
			if(request == null){
				request = new DetailRequest(this,null,null);
				request.setOnRecivedDataListener(this);
				request.setOnDialogCanceledListener(this);
				// launchFromStr and zsParams are not declared in this class; they come from the
				// superclass.
				request.executeOnPoolExecutor(id,cat,launchFromStr,zsParams,mFrom,mCid);
				// The loading state lasts until OnRecivedData calls loadingFinished or switches to
				// the unreachable view.
				startLoading();
			}
			
		}else{
			netWorkUnreachable();
		}
	}
	
	private void initView(){
        // Uses the title passed at launch for now; updateHeaderView replaces it with the server
        // title.
        setTitle(TextUtils.isEmpty(mTitle) ? "" : mTitle);
		mDetailListView = (LoadMoreListView)findViewById(R.id.detail_list);
		// The header is inflated with no parent and added as a list header, so it scrolls together
		// with the rows.
		View headerView = LayoutInflater.from(this).inflate(R.layout.detailpage_header_layout, null);
		mGamePromotionLayer = headerView.findViewById(R.id.layer_game_promotion);
		mGamePromotionLayout = (LinearLayout)mGamePromotionLayer.findViewById(R.id.game_promotion_item_container);
		mPoster = (ImageView)findViewById(R.id.video_image);
		mDetailListView.addHeaderView(headerView);
		mDetailListView.setOnItemClickListener(this);
        mPoster = (ImageView)findViewById(R.id.video_image);

		// Placeholder poster shown until FinalBitmap loads the cover in updateHeaderView; if
		// decoding returns null the image view is left as it is.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.bg_default, BitmapUtils.getRgb565Option());
		if(bm != null){
			mPoster.setImageBitmap(bm);
		}

        playButton = (Button)findViewById(R.id.play_button);
        offLineButton = (Button)findViewById(R.id.offline_button);
        // Both buttons stay hidden until a valid reply makes them visible.
        playButton.setVisibility(View.GONE);
        offLineButton.setVisibility(View.GONE);
        videoTextView1 = (TextView)findViewById(R.id.series_tv_videoTextView1);
        videoTextView2 = (TextView)findViewById(R.id.series_tv_videoTextView2);
        videoTextView3 = (TextView)findViewById(R.id.series_tv_videoTextView3);
        videoTextView4 = (TextView)findViewById(R.id.series_tv_videoTextView4);
        videoTextView5 = (TextView)findViewById(R.id.series_tv_videoTextView5);
        mInfoText = (TextView)findViewById(R.id.series_info);
        
        mUpdateText = (TextView)findViewById(R.id.series_update);
        sourceSelect = (CheckBox)findViewById(R.id.series_tv_videoTextView6);
        frameLayout = (FrameLayout)findViewById(R.id.word_layout_frame2);
        // A tap on this frame takes the same path as the play button in onClick.
        frameLayout.setOnClickListener(this);
        playButton.setOnClickListener(this);
        offLineButton.setOnClickListener(this);
        sourceSelect.setOnCheckedChangeListener(this);
        setOnRightButtonClickListener(this);
        mInfoText.setOnClickListener(this);
	}
	
	
	private void initData(){
		MessagePool.getInstance().get("com.qihoo.video.manager.PushMessageManager.KEY_DATA");
		Intent intent = getIntent();
		// launchFrom is inherited. A value of 1 adds device-support checks and extra toasts before
		// play or offline, and 0 enables the favourite drawable after a reply.
		launchFrom = IntentParser.getIntExtra("startfrom", 0, intent);
		mTitle = null;
		Uri uri = intent.getData();
		// A launch from a link takes its values from URI query parameters instead of extras.
		if(uri != null){//外联
			mTitle = uri.getQueryParameter("title");
			String cat = uri.getQueryParameter("cat");
			
			if(cat != null){
				// A cat value of 0 maps to catalog 1, so an external link never yields catalog 0.
				// A non-numeric or out-of-range value keeps the catalog unset, as with no cat.
				try {
					catlog = Byte.parseByte(cat) == 0 ? 1 : Byte.parseByte(cat);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			mVideoId = uri.getQueryParameter("videoid");
			mVideoId = mVideoId == null ? "" : mVideoId;
			String from = uri.getQueryParameter("startfrom"); 
			// Unless the link carries startfrom=inside, the page is treated as opened from outside
			// the app and asks the superclass to launch something after finishing.
			if( from == null || !from.equals("inside")){  //非应用内打开
				setLaunchAfterFinish(true);
			}
		}else{	//内联
			// An intent without a "cat" extra defaults to catalog 1.
			catlog = IntentParser.getByteExtra("cat", (byte)1,intent);
			mVideoId = IntentParser.getStringExtra("videoid", intent);
			mTitle = IntentParser.getStringExtra("title", intent);
		}
		
		mFrom = IntentParser.getStringExtra("from", intent);
		mCid = IntentParser.getStringExtra("cid", intent);
		
		historyManager = CacheDataManager.getInstance().getHistoryManager();

		// Browse statistics event: the map of action, page, vid and catalog is turned into a
		// signed string by AppInfo before DotCount sends it.
		HashMap<String,String> hashMap = new HashMap<String, String>();
		hashMap.put("actionType", "browse");
		hashMap.put("page", "videoDetail");
		hashMap.put("vid",mVideoId);
		hashMap.put("catalog", Byte.toString(catlog));
		DotCount.sendCount(this, AppInfo.getAntiCheatString(hashMap));
		
		ActionMarkerInfoMap markerInfo = new ActionMarkerInfoMap();
		markerInfo.addPage("detail_page");
		markerInfo.addType(Byte.toString(catlog));
		markerInfo.addTitle(mTitle);
		ActionMarkerManager.onEvent(this, "detail_page_event",markerInfo);

	}
	
	@Override
	public void OnReLoad() {
		requestDetailPage(mVideoId,Byte.toString(catlog));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.series_info:
			if (detailinfo == null) {
				return;
			}
			// Index 3 is the bottom compound drawable. updateHeaderView sets it only when the
			// synopsis was truncated, so short text never toggles.
			if (mInfoText.getCompoundDrawables()[3] != null) {
				clickMovieInfoTextView();
			}
			break;
		case R.id.play_button:
		case R.id.word_layout_frame2:
			if(detailinfo != null){
				// A non-empty searchInfo marks a search-only result, so the URL opens in a web
				// view instead of playing.
				if (!TextUtils.isEmpty(detailinfo.searchInfo)) {
					Intent intent = new Intent(this, VideoWebViewActivity.class);
					intent.putExtra("url", detailinfo.searchInfo);
					startActivity(intent);
				} else {
					if (!AppInfo.isDevicePlay(BaseVideoDetailPageActivity.this)) {
						Toast.makeText(getApplicationContext(), R.string.data_tips, Toast.LENGTH_SHORT).show();
					} else {
						// Null arguments make playVideo fall back to the selected source's xstm
						// and default play link.
						playVideo(null,null,null);
					}
				}
			}		
			break;
		// This is the close control inside the source popup header built in updateHeaderView.
		case R.id.source_header_view_close_layout:
			if(popupWindow == null){
				return;
			}
			popupWindow.dismiss();
			break;
		case R.id.offline_button:
			if(detailinfo != null && detailinfo.websiteInfos != null){
				// For launchFrom 1 an unsupported phone or CPU shows a dialog and stops here.
				// Otherwise the success toast comes before the subclass handles the download.
				if (launchFrom == 1) {
					if(!isSupportedByPhoneOrRom()){
						return;
					}
				}
				if (launchFrom == 1) {
					showToast(R.string.Download_offline_success);
				}
				clickOfflineButton();
			}	
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a check opens the popup. The uncheck done by onDismiss falls through, so closing
		// never reopens it.
		if (isChecked) {
			if(buttonView == sourceSelect){
				showAnthologyWindow();
			}
		}
		
	}
	
    private void showAnthologyWindow(){ 
		// Needs popupWindow, which updateHeaderView creates only when the reply lists at least one
		// source.
		if(popupWindow.isShowing()){
			popupWindow.dismiss();
		}else{
			popupWindow.showAtLocation( videoTextView5, Gravity.CENTER, 0, 0);
		}
	}
    
	@Override
	public void onFirstButtonClick() {
		// When launchFrom is 1 the button just closes the page; otherwise it shows a tip toast,
		// created once and reused, then goes to the main activity.
		if (launchFrom == 1) {
			finish();
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			int mWidth = (dm.widthPixels / 2);

			if (null == toastToHome) {
				toastToHome = CustomTips
						.showCustomImageToast(
								BaseVideoDetailPageActivity.this,
								getString(R.string.nav_color_icon_tips), 0,
								mWidth);
			} else {
				CustomTips.showCustomImageToast(
						BaseVideoDetailPageActivity.this,
						getString(R.string.nav_color_icon_tips),
						0, mWidth);
			}
			toastToHome.show();
			toMainActivity();
		}
	}

	@Override
	public void onSecondButtonClick() {
		// Once 40 favourites are stored, any click leaves the button unchecked, so saveFavorite
		// can still remove but never add.
		if (CacheDataManager.getInstance().getFavorites().getCount() >= 40) {
			setSecondButtonChecked(false);
			Toast.makeText(this, R.string.toast_favorite_overflow, Toast.LENGTH_SHORT).show();
		} else {

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int mWidth = (dm.widthPixels / 2);
			if (null == mFavoriteToast) {
				mFavoriteToast = CustomTips.showCustomImageToast(
						BaseVideoDetailPageActivity.this, getString(R.string.startcolect), R.drawable.tips_kowledge, mWidth);
			}

			// Only the in-memory flag and the toast change here; the cache is written by
			// saveFavorite when the page pauses.
			if (getSecondButtonIsChecked()) {
				detailinfo.isFavorite = true;
				CustomTips.setText(mFavoriteToast, R.string.startcolect);
			} else {
				detailinfo.isFavorite = false;
				CustomTips.setText(mFavoriteToast, R.string.cancelcolect);
			}
	
			mFavoriteToast.show();
		}
	}
	
	private void saveFavorite() {
		FavoriteInfo favoriteInfo;
		if (detailinfo != null) {
			favoriteInfo = new FavoriteInfo(detailinfo);
			// This reads as (stored != null) != checked, so the cache changes only when it
			// disagrees with the button. For example, a stored favourite with the button unchecked
			// gives true != false, which deletes it.
			if(CacheDataManager.getInstance().getFavorites().getFavoriteInfoByDetailId(mVideoId, catlog) != null != getSecondButtonIsChecked()){
				favoriteInfo.setIsModified(getSecondButtonIsChecked());
				favoriteInfo.setSelected(getSecondButtonIsChecked());
				if (getSecondButtonIsChecked()) {
					CacheDataManager.getInstance().getFavorites().addItem(favoriteInfo);
				} else {
					CacheDataManager.getInstance().getFavorites().deleteItem(favoriteInfo);
				}
			}
		}
	}
	
	
	
	@Override
	public void OnRecivedData(AsyncRequest request, Object value) {
		// Replies from a request that is no longer current are ignored and leave this.request
		// untouched.
		if(request != this.request){
			return ;
		}
		
		if(value != null){
			if(value instanceof DetailInfo){
				
				detailinfo = (DetailInfo)value;
				// A reply with an empty id or a catalog below 1 counts as a failed load and shows
				// the unreachable view.
				if(detailinfo.id == null || detailinfo.id.length() == 0  || detailinfo.catalog < 1){
					netWorkUnreachable();
				}else{
				
					loadingFinished();		
					frameLayout.setClickable(true);
					playButton.setVisibility(View.VISIBLE);
					offLineButton.setVisibility(View.VISIBLE);
					if(detailinfo.websiteInfos != null && detailinfo.websiteInfos.getCount() > 0){
						websiteInfo = detailinfo.websiteInfos.getSelectedWebsiteInfo();
					}
					// The favourite button follows the cache, not the reply's isFavorite flag.
					setSecondButtonChecked(CacheDataManager.getInstance().getFavorites().getFavoriteInfoByDetailId(mVideoId, catlog) != null);
					
					
					
					// A non-zero errCode means the video has no content: a toast is shown and the
					// page closes after 1000 ms on the main thread.
					if(detailinfo.errCode == 0){
						if(launchFrom == 0){
							setSecondButtonDrawable(R.drawable.video_navigationbar_favorite_nomal,getString(R.string.navigationbar_favorite));
						}
						// Order matters: updateHeaderView builds the popup and adapter that
						// updateDetailPage uses through setSelectedSource, and that call also runs
						// the subclass offline and pager hooks before updateListView.
						updateHeaderView();
						updateDetailPage();
						updateListView();
					}else{
						showToast(R.string.resource_none);
						MainThreadHandlerUtil.getMainThreadHandler().postDelayed(new Runnable(){
							@Override
							public void run() {
								finish();
							}
						},1000);		
					}
				}
			}else{
				showToast(R.string.network_request_error);
			}
		}else{
			netWorkUnreachable();
		}
		// Clearing the request lets OnReLoad start a fresh one, whatever the reply was.
		this.request = null;

	}
	
    /**
     * Counts how many leading characters fit in lineCount lines of the given width, e.g. width 300
     * and 2 lines gives a 600-px budget for Paint.breakText. Empty text or any exception yields 0.
     */
    private int measureLineTextMaxCount(String sourceString, 
			float textview_width, int lineCount, float TextSize){   //计算出n行不留白
		
		if(TextUtils.isEmpty(sourceString)){
			return 0;
		}
		
		int maxChar = 0;
		try {
			Paint p = new Paint();
			float wordWidth[] = new float[sourceString.length()]; 
			p.setTextSize(TextSize);
			float maxWidth = textview_width * lineCount;
			maxChar = p.breakText(sourceString, true, maxWidth, wordWidth);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return maxChar;		
	
    }	
    
    /**
     * Returns "" when the whole text fits, meaning no truncation is needed. Otherwise it drops a
     * quarter of one line's worth of characters to leave room for "...". Example: 40 of 100
     * characters fit in 2 lines, so 40/2 = 20 per line, 20*1/4 = 5 by integer division, and the
     * result is the first 35 characters plus "...". Any exception also gives "".
     */
    private String measureText(String sourceString, 
            float textview_width, int lineCount, float TextSize){
    	
    	try {
		if(TextUtils.isEmpty(sourceString)){
            return "";
        } else {
            int maxChar = 0;
            try {
                Paint p = new Paint();
                float wordWidth[] = new float[sourceString.length()]; 
                p.setTextSize(TextSize);
                float maxWidth = textview_width * lineCount;
                maxChar = p.breakText(sourceString, true, maxWidth, wordWidth);
                
                if(maxChar < 0 || maxChar >= sourceString.length()){
                    return "";
                }
                
                int charCountPerLine = maxChar / lineCount; 
                return sourceString.substring(0, maxChar - (charCountPerLine * 1/4) ) + "...";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		} catch (Exception e) {
			return "";
		}
		return "";
    }
	
	@SuppressWarnings("deprecation")
	protected void setHeaderText(TextView tv,String prefix,String content){
		if(!TextUtils.isEmpty(content)){
			prefix += content;
		}else{
			String unknow = getResources().getString(R.string.unknow);
			prefix += unknow;
		}

		SpannableStringBuilder ssb = getForegroundColorSpan(prefix);
		tv.setText(ssb != null ? ssb : prefix);
	}
	
	protected void updateHeaderView(){
		// The label text comes from a different R class than the other resources here;
		// getForegroundColorSpan colours it through its ": " separator.
		String prefix = getResources().getString(com.letv.sdk.qihu.video.R.string.video_source);
		SpannableStringBuilder ssb = getForegroundColorSpan(prefix);
		videoTextView5.setText(ssb != null ? ssb : prefix);

		FinalBitmap.getInstance().display(mPoster, detailinfo.coverUrl,null,-1,
				mPoster.getWidth(),mPoster.getHeight());
		
		// The server title replaces both the title bar and mTitle, which playVideo later passes to
		// the player.
		if(detailinfo.title != null){
			setTitle(detailinfo.title);
			mTitle = detailinfo.title;
		}
		mUpdateText.setText(detailinfo.updateStatus);

        int fontSize = getResources().getDimensionPixelSize(R.dimen.text_size_normal);
        // The synopsis width is the screen width minus one horizontal margin dimension, and
        // measureText gets LINE_COUNT times that as its budget.
        int width = getResources().getDisplayMetrics().widthPixels
            - getResources().getDimensionPixelSize(R.dimen.container_margin_horizontal);
        mInfoTextShort = measureText(detailinfo.word, width, LINE_COUNT, fontSize);   
        // A non-empty short text means it was truncated, so the down arrow marks it as expandable.
        // Otherwise the full text shows with no drawable, which onClick treats as not expandable.
        if(!TextUtils.isEmpty(mInfoTextShort)){
	        mInfoText.setText(mInfoTextShort);
    		setCompoundBottomDrawable(mInfoText,R.drawable.list_desc_ic_down);
        }else{
        	mInfoText.setText(detailinfo.word);
        	mInfoText.setCompoundDrawables(null, null, null, null);
        }
        
		// The source popup is built only when at least one source exists, and each accepted reply
		// builds a new popup and content view.
		if(detailinfo.websiteInfos != null && detailinfo.websiteInfos.getCount() > 0){
			View view = getLayoutInflater().inflate(R.layout.source_header_view, null);
			TextView sourceHeaderViewTextView = (TextView)view.findViewById(R.id.source_header_view_title_center);
			
			TextView closeImageView = ((TextView)view.findViewById(R.id.source_header_view_close_layout));
			closeImageView.setVisibility(View.VISIBLE);
			sourceHeaderViewTextView.setText(R.string.download_source);
			
			// Consuming touches on the header and its divider keeps them from reaching the content
			// view's listener below, which would close the popup.
			view.findViewById(R.id.source_header_view_layout).setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent ev) {
					return true;
				}
			});
			
			ImageView imgView = (ImageView)view.findViewById(com.qihoo.video.user.R.id.header_body_divider_img);
			imgView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent ev) {
					return true;
				}
			});

			closeImageView.setOnClickListener(this);
			
			ListView listView = (ListView) view.findViewById(R.id.source_list_id);
			listView.requestFocus();
			listView.setOnItemClickListener(this);
			// The "more sources" footer appears only when both its label and URL are present;
			// tapping it closes the popup and opens the URL in a web view.
			if (detailinfo != null && !TextUtils.isEmpty(detailinfo.websiteInfos.getMoreSourceStr())
					&& !TextUtils.isEmpty(detailinfo.websiteInfos.getMoreSourceUrl())) {
				View searchMoreSourceView = LayoutInflater.from(this).inflate(R.layout.search_more_source_view, null);
				TextView textView = (TextView)searchMoreSourceView.findViewById(R.id.search_source_textview);
				textView.setText(detailinfo.websiteInfos.getMoreSourceStr());
				listView.addFooterView(searchMoreSourceView);
				searchMoreSourceView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						Intent intent = new Intent(BaseVideoDetailPageActivity.this, VideoWebViewActivity.class);
						intent.putExtra("url", detailinfo.websiteInfos.getMoreSourceUrl());
						startActivity(intent);
					}
				});
			}
			// The adapter is created once and kept, and the new reply's websites are handed to
			// addItems.
			if (videoSourceAdapter == null) {
				videoSourceAdapter = new VideoSourceAdapter(this, false);
			}
			videoSourceAdapter.addItems(detailinfo.websiteInfos.getWebsites().toArray());
			listView.setAdapter(videoSourceAdapter);
			// The popup covers the whole screen with black at alpha 140 of 255. Being focusable
			// and outside-touchable lets it close from outside, and onDismiss then unchecks the
			// selector.
			popupWindow = new PopupWindow(view);
	        popupWindow.setAnimationStyle(R.anim.menu_fade_in);
	        DisplayMetrics dm = getResources().getDisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
			popupWindow.setWidth(dm.widthPixels);
			popupWindow.setHeight(dm.heightPixels);
			Drawable drawable = getResources().getDrawable(android.R.color.black);
			drawable.setAlpha(140);
			popupWindow.setBackgroundDrawable(drawable);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setOnDismissListener(this);
			popupWindow.setFocusable(true);
	        // Returning false lets the event carry on. Any touch that reaches the content view
	        // itself, rather than a child that consumes it, closes the popup.
	        popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					popupWindow.dismiss();
					return false;
				}
			});
	        popupWindow.update();
		}
	
	}

	/**
	 * setCompoundDrawables draws nothing without bounds, so the drawable is given its minimum size
	 * first.
	 */
	private void setCompoundBottomDrawable(TextView tv,int drawable) {
		Drawable d = getResources().getDrawable(drawable);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		tv.setCompoundDrawables(null, null, null, d);
	}
	
	
	/**
	 * Synopsis expansion flag; it starts collapsed and flips on each tap.
	 */
	private boolean isOpen = false;
	private void clickMovieInfoTextView() {
		isOpen = !isOpen;
		if (isOpen) {//expand the text
    		mInfoText.setText(detailinfo.word);
    		setCompoundBottomDrawable(mInfoText,R.drawable.list_desc_ic_up);
		}else{
			mInfoText.setText(mInfoTextShort);
    		setCompoundBottomDrawable(mInfoText,R.drawable.list_desc_ic_down);
		}
	}
	
	/**
	 * Picks exactly one layout, in priority order: search-only result, website sources, the
	 * qvodPlaylink array, then no source at all.
	 */
	private void updateDetailPage(){
        if (!TextUtils.isEmpty(detailinfo.searchInfo)) {
            playButton.setText(R.string.search);
            playButton.setBackgroundResource(R.drawable.player_red_button_selector);
            Drawable drawable = getResources().getDrawable(R.drawable.detail_play_search);
            drawable.setBounds(0, 0, drawable
                .getMinimumWidth(), drawable.getMinimumHeight());
            playButton.setCompoundDrawables(drawable, null,
                null, null);
            LinearLayout.LayoutParams popupWindowParams = (LinearLayout.LayoutParams) playButton
                .getLayoutParams();
            // Both buttons' layout weights are set to 0 in place while the offline button becomes
            // invisible and the line3 divider is removed.
            popupWindowParams.weight = 0;
            popupWindowParams = (LinearLayout.LayoutParams) offLineButton
                .getLayoutParams();
            popupWindowParams.weight = 0;
            offLineButton.setVisibility(View.INVISIBLE);
            findViewById(R.id.line3).setVisibility(View.GONE);
            setSourceOnlyOne(getString(R.string.search_source_only));
        } else if (detailinfo.websiteInfos != null
            && detailinfo.websiteInfos.getCount() > 0) {
            // Applies the server's chosen index, which also refreshes the selector label and runs
            // the subclass offline and pager hooks.
            setSelectedSource(detailinfo.websiteInfos.getSelectedIndex());
            playButton.setVisibility(View.VISIBLE);
            offLineButton.setVisibility(View.VISIBLE);
        } else if (detailinfo.qvodPlaylink != null
            && detailinfo.qvodPlaylink.length > 0) {
            setSourceOnlyOne(getString(R.string.common_qvod));
            playButton.setVisibility(View.VISIBLE);
            offLineButton.setVisibility(View.INVISIBLE);
        } else {
            // With no source at all, the frame stops responding to taps and both buttons are
            // hidden.
            frameLayout.setClickable(false);
            playButton.setVisibility(View.INVISIBLE);
            offLineButton.setVisibility(View.INVISIBLE);
            setSourceOnlyOne(getString(R.string.videoTextView1_no_recource));
            findViewById(R.id.line3).setVisibility(View.GONE);
        }
	}
	
	/**
	 * Shows a single fixed source. The label is set only if it is still empty, and the checkbox is
	 * disabled so the popup cannot open.
	 */
	private void setSourceOnlyOne(String sourceName){
		
		if (sourceSelect.getVisibility() != View.VISIBLE) sourceSelect.setVisibility(View.VISIBLE);
		if (sourceSelect.getText().length() == 0) {
			sourceSelect.setText(sourceName);
		}
		
    	// A result of 0 or less means no icon exists for this name, so the checkbox keeps its
    	// current drawables.
    	int resouceId = VideoSourceUtil.getVideoSourceResouceId(sourceName);
		if(resouceId > 0){
	           Drawable drawable = getResources().getDrawable(resouceId);
	           // The source icon is drawn 8 px narrower and 8 px shorter than its minimum size.
	           drawable.setBounds(0, 0, drawable.getMinimumWidth() - 8, drawable.getMinimumHeight() - 8);
	           sourceSelect.setCompoundDrawables(drawable, null,
	           null, null);
		}
        sourceSelect.setEnabled(false);
	}
	
	@SuppressWarnings("deprecation")
	protected SpannableStringBuilder getForegroundColorSpan(String str){
		try {
			int index = str.indexOf(": ");
			if(index > 0 && index < str.length() ){
				SpannableStringBuilder ssb = new SpannableStringBuilder(str);
				int colorId = getResources().getColor(R.color.highlight_type);
				ssb.setSpan(new ForegroundColorSpan(colorId), 0, index + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				return ssb;
			}			
		} catch (Exception e) {
			return null;
		}


		return null;
	}
	
	@Override
	public void onCanceled() {
		
	}
	
	/**
	 * update listview
	 */
	public abstract void updateListView();
	
	/**
	 * update detail pager
	 */
	public abstract void updatePager();
	
	public abstract void setOfflineButtonState();

	public abstract void clickOfflineButton();
	
	/**
	 * Subclasses launch the player with the PlayerInfo assembled by the three-argument playVideo.
	 */
	public abstract void playVideo(PlayerInfo playerInfo);
	
	private void showToast(int id){
		// Non-positive ids are ignored, so callers can pass an unset id without a check.
		if(id <= 0){
			return;
		}
		
		String msg = this.getResources().getString(id);
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	

	@Override
	public void onDismiss() {
		// Unchecking the selector is what lets the next check reopen the popup.
		mDetailListView.setFocusable(true);
		sourceSelect.setChecked(false);
	}
	
	/**
	 * The arguments are stored before any checks, so even a refused attempt leaves them ready for
	 * a retry from onItemClick.
	 */
	public void playVideo(String xstm,String realUrl,String index) {
		Log.d("request", "playVideo " + zsParams);
		mLastXstm = xstm;
		mLastUrl = realUrl;
		mLastIndex = index;

		if (!AppInfo.isDevicePlay(BaseVideoDetailPageActivity.this)) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.data_tips), Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (launchFrom == 1) {
			if(!isSupportedByPhoneOrRom()){
				return;
			}
			// Launch-from-1 toast: a non-empty clone info string chooses the app-clone tip,
			// otherwise the settings tip.
			if(!TextUtils.isEmpty(AppInfo.getAppCloneInfo())) {	//应用双开
				showToast(R.string.app_clone_tip);
			} else {
				showToast(R.string.Play_in_descending_setting_The_current);
			}
		}
		
		isPlayerProcessed = true;
		// Needs a loaded reply with sources and errCode 0. Each null argument falls back to the
		// selected source, e.g. xstm null uses websiteInfo.getXstm(), or null when no source is
		// selected.
		if(detailinfo != null && detailinfo.websiteInfos != null && detailinfo.errCode == 0){
			websiteInfo = detailinfo.websiteInfos.getSelectedWebsiteInfo();
			PlayerInfo playerInfo = new PlayerInfo();
			playerInfo.setFromPage(WatchHistory.GOINGTO_DETAILPAGE);
			playerInfo.setVideoTitle(mTitle);
			playerInfo.setVideoId(detailinfo.id);
			playerInfo.setCatlog(detailinfo.catalog);
			playerInfo.setPlayTimeStamp(playTimeStamp);
			playerInfo.setVideoWebSite(detailinfo.websiteInfos);
			playerInfo.setCoverUrl(detailinfo.coverUrl);
			playerInfo.setExtraData(detailinfo);
			playerInfo.setXstmUrl(xstm == null ? (websiteInfo == null ? null : websiteInfo.getXstm()) : xstm);
			playerInfo.setRefUrl(realUrl == null ? (websiteInfo == null ? null : websiteInfo.getDefaultPlaylink()) : realUrl);
			playerInfo.setRequestSource(launchFromStr);
			playerInfo.setZsParams(ZhuShouUtils.getInstance()
					.getPlayZsParams(zsParams));
			playVideo(playerInfo);
		}
	}
	
	
	/**
	 * Checks the phone first, then the CPU. Either failure shows a one-button dialog and returns
	 * false.
	 */
	private boolean isSupportedByPhoneOrRom() {
		if(SupportCheckUtils.isPhoneSupport()) {
			if(!SupportCheckUtils.isCpuSupport()) {
				new AlertDialog.Builder(this).
					setMessage(R.string.phone_type_notSuport).
					setPositiveButton(com.qihoo.video.user.R.string.common_ok, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
				}).show();
				return false;
			}
		} else {
			//弹框不支持提示
			new AlertDialog.Builder(this).
			setMessage(R.string.rom_not_suport).
			setPositiveButton(com.qihoo.video.user.R.string.common_ok, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
			}).show();
			return false;
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Taps on the main detail list are ignored; only the popup's source list is handled.
		if(parent == mDetailListView){
			return;
		}
		
		// Positions past the adapter, such as the "more sources" footer that has its own click
		// listener, are ignored.
		if(videoSourceAdapter == null || videoSourceAdapter.getCount() <= position){
			return;
		}
		WebsiteInfo tmpWebsiteInfo = (WebsiteInfo) videoSourceAdapter.getItem(position);
		// Tapping a failed source selects it, marks it loading and retries the last play with the
		// stored arguments while the popup stays open. Any other source closes the popup and
		// refreshes the list.
		if(tmpWebsiteInfo.getStatus() == WebsiteStatus.STATUS_FAILED){
			websiteInfo = tmpWebsiteInfo;
			setSelectedSource(position);
			tmpWebsiteInfo.setStatus(WebsiteStatus.STATUS_LOADING);
			videoSourceAdapter.notifyDataSetChanged();
			playVideo(mLastXstm,mLastUrl,mLastIndex);
		} else {
			if(popupWindow != null && popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			setSelectedSource(position);
			updateListView();
		}
		
	}
	
	
	/**
	 * When the index yields no source, this returns before any UI update or subclass hook runs.
	 */
	private void setSelectedSource(int nSelected){
		detailinfo.websiteInfos.setSelectedIndex(nSelected);
		websiteInfo = detailinfo.websiteInfos.getSelectedWebsiteInfo();
		if(websiteInfo == null){
			return;
		}

		if(videoSourceAdapter != null){
			videoSourceAdapter.notifyDataSetChanged();
		}
		sourceSelect.setText(websiteInfo.getWebsiteNameAndQuality());
    	// With fewer than 2 sources the selector is locked unless both the more-source label and
    	// URL exist and the catalog is not 3. For example, one source in catalog 3 is locked even
    	// when a more-source link exists.
    	if (detailinfo.websiteInfos.getCount() < 2
	    		&&(TextUtils.isEmpty(detailinfo.websiteInfos.getMoreSourceStr())
	    	    		|| TextUtils.isEmpty(detailinfo.websiteInfos.getMoreSourceUrl()) || (catlog == 3))) {
	    	//如果只有一个网站的时候默认更多影视与来源不显示
    		setSourceOnlyOne(websiteInfo.getWebsiteKey());
		} else {
			if (sourceSelect.getVisibility() != View.VISIBLE) sourceSelect.setVisibility(View.VISIBLE);
			int resouceId = VideoSourceUtil.getVideoSourceResouceId(websiteInfo.getWebsiteKey());
			if(resouceId > 0){
				Drawable drawable = getResources().getDrawable(resouceId);
				drawable.setBounds(0, 0, drawable.getMinimumWidth() - 8, drawable.getMinimumHeight() - 8);
				Drawable mDrawableRight = getResources().getDrawable(R.drawable.source_select);
				mDrawableRight.setBounds(0, 0, mDrawableRight.getMinimumWidth(), mDrawableRight.getMinimumHeight());
				sourceSelect.setCompoundDrawables(drawable, null, mDrawableRight, null);
			}
		}
		// The subclass hooks run after every successful source change.
		setOfflineButtonState();
		updatePager();
	}
	
	protected boolean isThereWebsiteCanDownload() {
		// Returns true when nothing is loaded yet, true as soon as one source allows offline, and
		// false when every source disables it or the list is empty.
		if (detailinfo == null || detailinfo.websiteInfos == null) return true;
		int count = detailinfo.websiteInfos.getCount();
		WebsiteInfo websiteInfo;
		for (int idx = 0; idx < count; idx++) {
			websiteInfo = detailinfo.websiteInfos.getWebSiteInfoByIndex(idx);
			if (websiteInfo != null) {
				if(!websiteInfo.getDisableOffline()) return true;
			}
		}

		return false;
	}
	
    /**
     * synPlayHistory also refreshes playIndex and the resume time. If the history's quality or
     * website differs from the current source, ignoring case, the source recorded in history is
     * selected instead.
     */
    private void loadHistory(DetailInfo detailinfo) {
        WatchHistory history = synPlayHistory(detailinfo);
        if (websiteInfo != null && history != null
            && history.getQuality() != null && history.getWebSite() != null) {
            if (!websiteInfo.getQualityKey().equalsIgnoreCase(
                history.getQuality())
                || !websiteInfo.getWebsiteKey().equalsIgnoreCase(
                    history.getWebSite())) {
            	detailinfo.websiteInfos.setSelectedIndexByHistory(history);
                setSelectedSource(detailinfo.websiteInfos.getSelectedIndex());
            }
        }
    }


    
	@Override
	protected void onResume() {
		super.onResume();
		// Only after a reply is loaded: history-based source choice, the favourite button and the
		// offline state are re-read from the caches on each resume.
		if(detailinfo != null){

			loadHistory(detailinfo);
			
			FavoriteInfo favoriteinfo = CacheDataManager.getInstance().getFavorites().getFavoriteInfoByDetailId(mVideoId,catlog);
	        if (favoriteinfo != null) {
	        	detailinfo.isFavorite = true;
	        	setSecondButtonChecked(true);
	        }else{
	        	detailinfo.isFavorite = false;
	        	setSecondButtonChecked(false);
	        }
	        
	        setOfflineButtonState();
		}

	}
	
	@Override
	protected void onPause() {

		super.onPause();
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		
		// Closing the popup and persisting the favourite choice both happen before the page leaves
		// the foreground.
		saveFavorite();
	}

	
	/**
	 * The four offline button states drawn by setOfflineButtonStatus.
	 */
	public enum Offline_Status{Normal, Downloading,Downloaded,Disable};
	protected WatchHistory synPlayHistory(DetailInfo detailinfo) {
		// For catalog 3 the resume time is zeroed and playIndex is left alone. Otherwise index and
		// watch time are copied only when history exists, and the history is returned in both
		// cases.
		WatchHistory history = historyManager.getPalyIndexBy(detailinfo.id, detailinfo.catalog);
		if (detailinfo.catalog == 3) {
			playTimeStamp = 0;
		} else if(history != null) {
			playIndex = history.getPlayIndex();
			playTimeStamp = history.getWatchTime();
		}
		return history;
    }
	protected void setOfflineButtonStatus(Offline_Status status) {
        switch (status) {
        // Normal is the only state that leaves the button enabled.
        case Normal:
        	offLineButton.setEnabled(true);
        	offLineButton.setText(R.string.offline);
        	offLineButton.setTextColor(getResources().getColor(R.color.video_info_text_color));
        	Drawable d  = getResources().getDrawable(R.drawable.detail_ic_add);
        	d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        	offLineButton.setCompoundDrawables(d, null, null, null);
        		
        	break;
        	
        case Downloading:
        	offLineButton.setEnabled(false);
        	offLineButton.setText(R.string.downloading);
        	offLineButton.setTextColor(getResources().getColor(com.qihoo.video.user.R.color.white));
        	Drawable downloading  = getResources().getDrawable(R.drawable.detail_ic_downloading);
        	downloading.setBounds(0, 0, downloading.getMinimumWidth(), downloading.getMinimumHeight());
        	offLineButton.setCompoundDrawables(downloading, null, null, null);
        	break;
        	
        // Downloaded reuses the add icon but leaves the button disabled with the downloaded label.
        case Downloaded:
            	offLineButton.setEnabled(false);
            	offLineButton.setText(R.string.downloaded);
            	offLineButton.setTextColor(getResources().getColor(R.color.video_info_text_color));
            	Drawable downloaded = getResources().getDrawable(R.drawable.detail_ic_add);
            	downloaded.setBounds(0, 0, downloaded.getMinimumWidth(), downloaded.getMinimumHeight());
            	offLineButton.setCompoundDrawables(downloaded, null, null, null);
        	
        	break;
        
        case Disable:
        	offLineButton.setEnabled(false);
        	offLineButton.setText(R.string.offline);
        	offLineButton.setTextColor(getResources().getColor(R.color.video_info_text_color));
        	Drawable disabled  = getResources().getDrawable(R.drawable.detail_ic_add_disabled);
        	disabled.setBounds(0, 0, disabled.getMinimumWidth(), disabled.getMinimumHeight());
        	offLineButton.setCompoundDrawables(disabled, null, null, null);
        	break;
        default:
        	break;
        }
        
        // Forces a redraw so the new text, colour and icon appear at once.
        offLineButton.invalidate();
    }

}
