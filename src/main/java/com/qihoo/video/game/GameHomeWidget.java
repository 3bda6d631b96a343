/*
 * Shows a paged list of games below a sliding banner and keeps each row's download state in step
 * with the game download manager. Loading is triggered by onNetWorkContected or OnReLoad, not by
 * onCreate. Each path calls requestData at most once until didReload is cleared again, by onCreate
 * or by a failed response while the list is still empty. The list and banner requests run
 * asynchronously and both answer through OnRecivedData. A non-null request field means that
 * request is in flight, and the field is set back to null when its result arrives. Download
 * progress, status and package install or uninstall callbacks find the matching row by package
 * name, change its GameItemInfo, and refresh the adapter.
 */
package com.qihoo.video.game;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.qihoo.download.base.AbsDownloadTask;
import com.qihoo.download.impl.update.AppDownloadInfo;
import com.qihoo.download.impl.update.AppDownloadTask;
import com.qihoo.video.R;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.widget.LoadMoreListView;

import java.util.List;

public class GameHomeWidget extends GameBaseWidget implements AsyncRequest.OnRecivedDataListener,
	LoadMoreListView.OnLoadMoreListener {

    private Context mContext;
    private LoadMoreListView mListView;
    private GameAdapter mGameAdapter;
    private GameBannerView mGameBannerView;

    /**
     * List scroll state saved by OnRemoveView and reapplied by OnAddView.
     */
    private Parcelable mListViewParcelable;

    /**
     * Next page to request. It advances only after a page loads, so it stays 1 until the first
     * page succeeds.
     */
    private int curPage = 1;
    private final int COUNT = 20;
    private final String TYPE = "best";
    /**
     * Set once a load has been started, so repeated network or reload callbacks start no second
     * load.
     */
    private Boolean didReload = false;

    private GameListDataRequest mGameListDataRequest;

    private GameBannerRequest mGameBannerRequest;

    public GameHomeWidget(Context context) {
	this(context, null);
    }

    public GameHomeWidget(Context context, AttributeSet attrs) {
	super(context, attrs);
	LayoutInflater.from(context).inflate(R.layout.game_home_layout, this);
	mContext = context;
	init(context);
    }

    private void init(Context context) {
	mListView = (LoadMoreListView) findViewById(R.id.game_list);
	mGameBannerView = new GameBannerView(context);
	mGameBannerView.initLayoutParams();
	// The header is added before setAdapter, which older ListView versions require.
	mListView.addHeaderView(mGameBannerView);
	startBannerSlide();
	mGameAdapter = new GameAdapter(context);
	mListView.setAdapter(mGameAdapter);
	mListView.setOnLoadMoreListener(this);
    }

    private void requestData() {
	// The list request here is made only while the adapter is still empty, so it fetches the first
	// page only. Later pages come from onLoadMore.
	if (mGameListDataRequest == null && mGameAdapter != null && mGameAdapter.getCount() == 0) {
	    mGameListDataRequest = new GameListDataRequest(((Activity) mContext), null, null);
	    mGameListDataRequest.setOnRecivedDataListener(this);
	    mGameListDataRequest.executeOnPoolExecutor(TYPE, curPage, COUNT);
	}
	if (mGameBannerRequest == null) {
	    mGameBannerRequest = new GameBannerRequest(((Activity) mContext), null, null);
	    mGameBannerRequest.setOnRecivedDataListener(this);
	    mGameBannerRequest.executeOnPoolExecutor();
	}
    }

    @Override
    public void OnAddView() {
	// Restores only when OnRemoveView has saved a state earlier.
	if (mListView != null && mListViewParcelable != null)
	    mListView.onRestoreInstanceState(mListViewParcelable);
    }

    @Override
    public void OnRemoveView() {
	if (mListView != null)
	    mListViewParcelable = mListView.onSaveInstanceState();
	else
	    mListViewParcelable = null;
    }

    @Override
    public void onNetWorkContected() {
	if (NetWorkState.isNetworkAvailable(mContext)) {
	    synchronized (didReload) {
			if (!didReload) {
			    startLoading();
			    requestData();
			    didReload = true;
			}
	    }
	} else {
	    // Without a network the unreachable view is shown. OnReLoad does nothing in that case.
	    netWorkUnreachable();
	}
    }

    @Override
    public void refresh() {

    }

    @Override
    public void OnReLoad() {
	if (NetWorkState.isNetworkAvailable(mContext)) {
	    synchronized (didReload) {
			if (!didReload) {
			    startLoading();
			    requestData();
			    didReload = true;
			}
	    }
	}
    }

    private void stopBannerSlide() {
	if (mGameBannerView != null)
	    mGameBannerView.stopAutoSlide();
    }

    private void startBannerSlide() {
	if (mGameBannerView != null)
	    mGameBannerView.startAutoSlide();
    }

    @Override
    public void onCreate() {
	super.onCreate();
	startBannerSlide();
	if (NetWorkState.isNetworkAvailable(mContext)) {
	    startLoading();
	} else {
	    netWorkUnreachable();
	}
	// Clearing the flag lets the next network or reload callback start a load.
	didReload = false;
    }

    @Override
    public void onDestory() {
	super.onDestory();
	stopBannerSlide();
    }

    @Override
    public void onDownloadSizeChanged(AbsDownloadTask task) {
	super.onDownloadSizeChanged(task);
	if (task instanceof AppDownloadTask) {
	    AppDownloadTask appTask = (AppDownloadTask) task;
	    AppDownloadInfo info = appTask.mAppInfo;
	    // Only the first row with the task's package gets the progress value. The adapter is
	    // refreshed even when no row matches, and info.mPackageName must be non-null.
	    for (int i = 0; i < mGameAdapter.getCount(); i++) {
			if (info.mPackageName.equals(((GameItemInfo) mGameAdapter.getItem(i)).mPackageName)) {
			    ((GameItemInfo) mGameAdapter.getItem(i)).mPercent = appTask.mCurrProgress;
			    Log.d("xwc", "GameHomeWidget" + info.mPackageName + " onDownloadSizeChanged to: "
				    + appTask.mCurrProgress);
			    break;
			}
	    }
	    mGameAdapter.notifyDataSetChanged();
	}
    }

    @Override
    public void onDownloadStatusChanged(AbsDownloadTask task) {
	super.onDownloadStatusChanged(task);
	if (task instanceof AppDownloadTask) {
	    AppDownloadTask appTask = (AppDownloadTask) task;
	    AppDownloadInfo info = appTask.mAppInfo;
	    for (int i = 0; i < mGameAdapter.getCount(); i++) {
			if (info.mPackageName.equals(((GameItemInfo) mGameAdapter.getItem(i)).mPackageName)) {
			    Log.d("xwc", "GameHomeWidget" + info.mPackageName + " DownloadStatusChanged to: "
				    + task.getDownloadStatus());
			    // Status 10 maps to waiting, 20 to downloading, and 60 to install. Status 30, 50,
			    // 80 and any other value map to pause.
			    switch (task.getDownloadStatus()) {
				case 10:
					((GameItemInfo) mGameAdapter.getItem(i)).mGameState = GameItemInfo.GameState.STATE_WAITING;
					break;
				case 20:
					((GameItemInfo) mGameAdapter.getItem(i)).mGameState = GameItemInfo.GameState.STATE_DOWNLOADING;
					break;
				case 30:
					((GameItemInfo) mGameAdapter.getItem(i)).mGameState = GameItemInfo.GameState.STATE_PAUSE;
					break;
				case 50:
					((GameItemInfo) mGameAdapter.getItem(i)).mGameState = GameItemInfo.GameState.STATE_PAUSE;
					// A failure with error code 5 also shows the toask_no_space toast.
					if (task.getDownloadErrorCode() == 5) {
					    Toast.makeText(mContext, mContext.getString(R.string.toask_no_space), Toast.LENGTH_SHORT)
						    .show();
					}
					break;
				case 60:
					((GameItemInfo) mGameAdapter.getItem(i)).mGameState = GameItemInfo.GameState.STATE_INSTALL;
					break;
				case 80:
					((GameItemInfo) mGameAdapter.getItem(i)).mGameState = GameItemInfo.GameState.STATE_PAUSE;
					break;
				default:
					((GameItemInfo) mGameAdapter.getItem(i)).mGameState = GameItemInfo.GameState.STATE_PAUSE;
					break;
			    }
			    break;
			}
	    }
	    mGameAdapter.notifyDataSetChanged();
	}
    }
    @Override
	public void onInstalled(String pkg) {
		if (TextUtils.isEmpty(pkg))
		    return;
		for (int i = 0; i < mGameAdapter.getCount(); i++) {
		    if (pkg.equals(((GameItemInfo) mGameAdapter.getItem(i)).mPackageName)) {
		    	AppDownloadInfo mDownloadInfo = GameDownloadDataUtils.getInstance().isThisAppAlreadyDownloaded(pkg);
		    	GameItemInfo item = (GameItemInfo) mGameAdapter.getItem(i);
		    	// A row that has a download record and shows install or update becomes open at
		    	// once. The check below may override this.
		    	if (mDownloadInfo != null) {
		    		if (item.mGameState == GameItemInfo.GameState.STATE_INSTALL || item.mGameState == GameItemInfo.GameState.STATE_UPDATE) {
		    		    ((GameItemInfo) mGameAdapter.getItem(i)).mGameState = GameItemInfo.GameState.STATE_OPEN;
						mGameAdapter.notifyDataSetChanged();
		    		}
		    	}
		    	try {
	                // Skips the version check while this item's URL is still downloading.
	                // getPackageInfo throws for a package that is not installed, and the catch
	                // below absorbs that.
	                if (GameDownloadManager.getInstance().isDownloading(item.mDownloadUrl) ==  false) {
	                        PackageManager pm = mContext.getPackageManager();
	                        PackageInfo pi = pm.getPackageInfo(pkg,0);
	                        if (pi != null) {
	                                // For example, listed version 12 against installed version 11
	                                // gives update, while 11 against 11 gives open.
	                                if(item.mVersionCode <= pi.versionCode){
	                                    ((GameItemInfo) mGameAdapter.getItem(i)).mGameState = GameItemInfo.GameState.STATE_OPEN;
		    		    		} else {
		    		    			((GameItemInfo) mGameAdapter.getItem(i)).mGameState = GameItemInfo.GameState.STATE_UPDATE;
		    		    		}
	                            mGameAdapter.notifyDataSetChanged();
	                        }
	                }
			} catch(Exception e) {
			    e.printStackTrace();
			}
		    break;
		}
	    }
	}

    @Override
    public void onUninstalled(String pkg) {
	if (TextUtils.isEmpty(pkg))
	    return;
	for (int i = 0; i < mGameAdapter.getCount(); i++) {
	    if (pkg.equals(((GameItemInfo) mGameAdapter.getItem(i)).mPackageName)) {
		// Only rows showing open go back to the initial state with zero progress. Rows in any
		// other state, such as downloading, are left as they are.
		if (((GameItemInfo) mGameAdapter.getItem(i)).mGameState == GameItemInfo.GameState.STATE_OPEN) {
		    ((GameItemInfo) mGameAdapter.getItem(i)).mGameState = GameItemInfo.GameState.STATE_INIT;
		    ((GameItemInfo) mGameAdapter.getItem(i)).mPercent = 0;
		    mGameAdapter.notifyDataSetChanged();
		}
		break;
	    }
	}
    }

    @Override
    public void OnRecivedData(AsyncRequest request, Object result) {
	if (request instanceof GameListDataRequest) {
	    if (result != null && result instanceof GameItemInfos) {
		GameItemInfos infos = (GameItemInfos) result;
		if (infos.errorCode == 0 && infos.gameIteminfos != null) {
		    List<GameItemInfo> list = infos.gameIteminfos;
		    mGameAdapter.addListItems(list);
		    // 处理下载状态
		    GameDataProcessUtils.getInstance().processData(list, mGameAdapter);
		    // The comparison uses the page just requested, before curPage moves on. Page 1 of 3
		    // leaves load-more shown and sets curPage to 2, while page 3 of 3 hides it.
		    if (curPage == infos.totalPage) {
			mListView.setLoadMoreVisibility(false);
		    } else {
			mListView.setLoadMoreVisibility(true);
		    }
		    curPage = infos.curPage + 1;
		} else {
		    setLoadMoreByerrorCode(((GameItemInfos) result).errorCode);
		    // While nothing has loaded, clearing didReload lets a later network or reload callback
		    // retry.
		    if (mGameAdapter.getCount() == 0)
			didReload = false;
		}
	    } else {
		if (mGameAdapter.getCount() == 0)
		    didReload = false;
		// A null result or one of the wrong type is reported with status 2.
		setLoadMoreByerrorCode(2);
	    }
	    loadingFinished();
	    mListView.onLoadMoreComplete();
	    mGameListDataRequest = null;
	    // An empty list after any response closes the hosting activity and shows the network error
	    // toast.
	    if (mGameAdapter.getCount() == 0) {
		if (mContext != null && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
				((Activity) mContext).finish();
				Toast.makeText((Activity)mContext, mContext.getString(R.string.game_network_error_to_home), Toast.LENGTH_SHORT).show();;
		}
	    }
	} else if (request instanceof GameBannerRequest) {
	    if (result != null && result instanceof GameBannerInfos && ((GameBannerInfos) result).bannerInfos != null) {
		mGameBannerView.setDataList(((GameBannerInfos) result).bannerInfos);
	    } else {
		didReload = false;
	    }
	    // The loading view is dismissed here only when list rows exist, so a banner arriving first
	    // does not hide it.
	    if (mGameAdapter != null && mGameAdapter.getCount() > 0)
		loadingFinished();
	    mGameBannerRequest = null;
	}
    }

    private void setLoadMoreByerrorCode(int errorcode) {
	// On the first page the footer is hidden. After a page has loaded, the footer stays visible
	// and shows the error code as its status.
	if (curPage == 1) {
	    mListView.setLoadMoreVisibility(false);
	    Log.i("xwc", "第一页，直接设置不显示");
	} else {
	    Log.i("xwc", "不是第一页");
	    mListView.setLoadMoreStatus(errorcode);
	    mListView.setLoadMoreVisibility(true);
	}
    }

    @Override
    public void onLoadMore() {
	Log.i("xwc", "onLoadMore");
	int ret = mListView.loadMoreVisibility();
	// Acts only when loadMoreVisibility returns 0. No new request starts while one is still in
	// flight.
	if (ret == 0) {
	    mListView.setLoadMoreStatus(0);
	    if (mGameListDataRequest == null) {
		mGameListDataRequest = new GameListDataRequest(((Activity) mContext), null, null);
		mGameListDataRequest.setOnRecivedDataListener(this);
		mGameListDataRequest.executeOnPoolExecutor(TYPE, curPage, COUNT);
	    }
	    Log.i("xwc", "onLoadMore visibility == 0");
	}
    }
}
