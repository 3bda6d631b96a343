/*
 * Shows a paged list of market games or apps and keeps each row's state in step with download and
 * install events. The first page is loaded in onCreate, or once after the network returns, through
 * requestData, which only fires while the list is empty. Later pages come from onLoadMore while
 * the footer is visible. Both paths share mGameListDataRequest as the in-flight marker and curPage
 * as the next page to fetch. OnRecivedData appends results, advances curPage, clears the marker
 * and closes the activity if no rows exist.
 */
package com.qihoo.video.game;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.qihoo.download.base.AbsDownloadTask;
import com.qihoo.download.impl.update.AppDownloadInfo;
import com.qihoo.download.impl.update.AppDownloadTask;
import com.qihoo.video.R;
import com.qihoo.video.game.GameItemInfo.GameState;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.widget.LoadMoreListView;

import java.util.List;

public class GameListWidget extends GameBaseWidget implements AsyncRequest.OnRecivedDataListener, LoadMoreListView.OnLoadMoreListener {
	private LoadMoreListView mListView;
	private Context mContext;
	private GameAdapter mGameAdapter;
	/**
	 * Next page to request, starting at 1; after each successful load OnRecivedData sets it to the
	 * server's current page plus one.
	 */
	private int curPage = 1;
	/**
	 * Page size for the first load; onLoadMore passes the same value 20 as a literal.
	 */
	private final int COUNT = 20;
	/**
	 * List scroll state saved in OnRemoveView and restored in OnAddView.
	 */
	private Parcelable mListViewParcelable;
	/**
	 * Non-null while a list request is running; both request paths skip starting another until
	 * OnRecivedData clears it.
	 */
	private GameListDataRequest mGameListDataRequest;
	// 默认为应用
	private String type = GameListDataRequest.APP;
	/**
	 * Set once a load after network recovery has started, so repeated connect or reload callbacks
	 * start no more. It is cleared in onCreate and whenever a load fails, so the next callback
	 * retries.
	 */
	private volatile Boolean didReload = false;

	public GameListWidget(Context context) {
		this(context, null);
	}

	public GameListWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.game_list_widget, this);
		mContext = context;
		init(context);
	}

	public void setType(String type) {
		this.type = type;
	}

	private void init(Context context) {
		mListView = (LoadMoreListView) findViewById(R.id.game_list);
		mGameAdapter = new GameAdapter(context);
		mListView.setAdapter(mGameAdapter);
		mListView.setOnLoadMoreListener(this);
	}

	private void requestData() {
		// Only the first page is requested here: a non-empty adapter or an in-flight request makes
		// this a no-op.
		if (mGameListDataRequest == null && (mGameAdapter == null || mGameAdapter.getCount() <= 0)) {
			// The context is cast to Activity for the request, so the widget must live in an
			// Activity.
			mGameListDataRequest = new GameListDataRequest((Activity) mContext, null, null);
			mGameListDataRequest.setOnRecivedDataListener(this);
			mGameListDataRequest.executeOnPoolExecutor(type, curPage, COUNT);
		}
	}

	@Override
	public void OnAddView() {
		if(mListView != null){
			if(mListViewParcelable != null){
				mListView.onRestoreInstanceState(mListViewParcelable);
			}
		}
	}

	@Override
	public void OnRemoveView() {
		if(mListView != null){
			mListViewParcelable = mListView.onSaveInstanceState();
		}else{
			mListViewParcelable = null;
		}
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

	@Override
	public void onCreate() {
		super.onCreate();
        if (NetWorkState.isNetworkAvailable(mContext)) {
			startLoading();
			requestData();
        } else {
        	netWorkUnreachable();
        }
        // Cleared after the first attempt so a later network-connected or reload callback may
        // still start one load.
        didReload = false;
	}
	
	@Override
	public void onDownloadSizeChanged(AbsDownloadTask downloadTask) {
		super.onDownloadSizeChanged(downloadTask);
		if (downloadTask instanceof AppDownloadTask) {
			AppDownloadTask task = (AppDownloadTask) downloadTask;
			AppDownloadInfo app = task.mAppInfo;
			// Only the first row with the task's package gets the new percent, but the adapter is
			// refreshed even when no row matches.
			for (int i = 0; i < mGameAdapter.getCount(); i++) {
				if (app.mPackageName.equals(((GameItemInfo)mGameAdapter.getItem(i)).mPackageName)) {
					((GameItemInfo)mGameAdapter.getItem(i)).mPercent = task.mCurrProgress;
					Log.d("xwc", "GameListWidget " + app.mPackageName + " onDownloadSizeChanged to: " + task.mCurrProgress);
					break;
				}
			}
			mGameAdapter.notifyDataSetChanged();
		}
	}
    
	@Override
	public void onDownloadStatusChanged(AbsDownloadTask downloadTask) {
		super.onDownloadStatusChanged(downloadTask);
		if (downloadTask instanceof AppDownloadTask) {
			AppDownloadTask task = (AppDownloadTask) downloadTask;
			AppDownloadInfo app = task.mAppInfo;
			for (int i = 0; i < mGameAdapter.getCount(); i++) {
				if (app.mPackageName.equals(((GameItemInfo)mGameAdapter.getItem(i)).mPackageName)) {
					Log.d("xwc", "GameListWidget" + app.mPackageName + " DownloadStatusChanged to: " + downloadTask.getDownloadStatus());
					// Status codes map to row states: 10 is waiting, 20 is downloading, 60 is
					// install; 30, 50, 80 and any other code show the row as paused.
					switch (downloadTask.getDownloadStatus()) {
						case 30:
							((GameItemInfo)mGameAdapter.getItem(i)).mGameState = GameState.STATE_PAUSE;
							break;
						case 10:
							((GameItemInfo)mGameAdapter.getItem(i)).mGameState = GameState.STATE_WAITING;
							break;
						case 80:
							((GameItemInfo)mGameAdapter.getItem(i)).mGameState = GameState.STATE_PAUSE;
							break;
						case 20:
							((GameItemInfo)mGameAdapter.getItem(i)).mGameState = GameState.STATE_DOWNLOADING;
							break;
						case 60:
							((GameItemInfo)mGameAdapter.getItem(i)).mGameState = GameState.STATE_INSTALL;
							break;
						case 50:
							((GameItemInfo)mGameAdapter.getItem(i)).mGameState = GameState.STATE_PAUSE;
							// 存储空间不足
							if (task.getDownloadErrorCode() == 5) {
								Toast.makeText(this.mContext, mContext.getString(R.string.sdcard_space_not_enough), Toast.LENGTH_SHORT).show();
							}
							break;
						default:
							((GameItemInfo)mGameAdapter.getItem(i)).mGameState = GameState.STATE_PAUSE;
							break;
					}
					break;
				}
			}
			mGameAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onInstalled(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return;
		}
		
		// 游戏安装变更
		int size = mGameAdapter.getCount();
		for (int i = 0; i < size; i++) {
			if (packageName.equals(((GameItemInfo)mGameAdapter.getItem(i)).mPackageName)) {
				// First check: a row waiting to install becomes openable once a downloaded record
				// exists for the package.
				AppDownloadInfo appDownloadInfo = GameDownloadDataUtils.getInstance().isThisAppAlreadyDownloaded(packageName);
				GameItemInfo gameDownloadItemInfo = ((GameItemInfo)mGameAdapter.getItem(i));
				if (appDownloadInfo != null && gameDownloadItemInfo.mGameState == GameState.STATE_INSTALL) {
					gameDownloadItemInfo.mGameState = GameState.STATE_OPEN;
					mGameAdapter.notifyDataSetChanged();
				}
				
				try {
					// Second check, skipped while the URL is still downloading: the listed version
					// is compared with the installed one. For example, listed 12 against installed
					// 10 gives STATE_UPDATE, while 10 against 10 gives STATE_OPEN.
					if (!GameDownloadManager.getInstance().isDownloading(gameDownloadItemInfo.mDownloadUrl)) {
						PackageInfo pmPackage = mContext.getPackageManager().getPackageInfo(packageName, 0);
						if (pmPackage != null) {
							if (gameDownloadItemInfo.mVersionCode <= pmPackage.versionCode) {
								gameDownloadItemInfo.mGameState = GameState.STATE_OPEN;
							} else {
								gameDownloadItemInfo.mGameState = GameState.STATE_UPDATE;
							} 
							mGameAdapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					// getPackageInfo throws when the package is not installed; the row then keeps
					// the state set above.
					e.printStackTrace();
				}
				break;
			}
		}
	}

	@Override
	public void onUninstalled(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return;
		}

		// 游戏已安装应用卸载变更
		int size = mGameAdapter.getCount();
		for (int i = 0; i < size; i++) {
			if (packageName.equals(((GameItemInfo)mGameAdapter.getItem(i)).mPackageName)) {
				// Only rows shown as openable reset to the initial state with zero progress; rows
				// downloading or waiting keep their state.
				if (((GameItemInfo)mGameAdapter.getItem(i)).mGameState == GameState.STATE_OPEN) {
					((GameItemInfo)mGameAdapter.getItem(i)).mGameState = GameState.STATE_INIT;
					((GameItemInfo)mGameAdapter.getItem(i)).mPercent = 0;

					mGameAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	@Override
	public void OnRecivedData(AsyncRequest mRequest, Object value) {
		if (value != null) {
			if (mRequest instanceof GameListDataRequest) {
				// A result of any other type is handled like a network failure, with code 2.
				if (!(value instanceof GameItemInfos)) {
					setLoadMoreByerrorCode(2);
					didReload = false;
					return;
				}
				GameItemInfos gameItemInfos = (GameItemInfos) value;
				if (gameItemInfos.errorCode == 0 && gameItemInfos.gameIteminfos != null) {
					List<GameItemInfo> appInfoList = gameItemInfos.gameIteminfos;
					mGameAdapter.addListItems(appInfoList);
					GameDataProcessUtils.getInstance().processData(appInfoList, mGameAdapter);
					// curPage still holds the page just requested here. Page 3 of 3 hides the
					// footer; page 1 of 3 shows it and moves curPage to 2.
					if (curPage == gameItemInfos.totalPage) {
						mListView.setLoadMoreVisibility(false);
					} else {
						mListView.setLoadMoreVisibility(true);
					}

					curPage = gameItemInfos.curPage + 1;
				} else {
					// On a server error, the footer shows the code only past the first page, and
					// the reload guard opens again.
					setLoadMoreByerrorCode(((GameItemInfos) value).errorCode);
					didReload = false;
				}
			}
		} else {
			setLoadMoreByerrorCode(2);
			Log.i("xwc", "没有网络");
			didReload = false;
		}
		// 结束加载
		loadingFinished();
		// These steps run after success and failure alike: the footer animation stops, and
		// clearing the request lets the next load start.
		mListView.onLoadMoreComplete();
		mGameListDataRequest = null;
		// 没有数据时关闭页面
		if (mGameAdapter.getCount() == 0 && mContext != null && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
			((Activity) mContext).finish();
			// Also reached after a failed first load, because the adapter is still empty then.
			Toast.makeText(((Activity) mContext), mContext.getString(R.string.game_no_data), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void setLoadMoreByerrorCode(int errorcode) {
		// A failure on the first page hides the footer entirely; on later pages the footer stays
		// visible and shows the error status.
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
				// Loads only while the footer is visible, which OnRecivedData turns off on the
				// last page or after a first-page failure.
				int ret = mListView.loadMoreVisibility();
				if (ret == View.VISIBLE) {
					// 动画状态设置下
					mListView.setLoadMoreStatus(0);
					// Without a running request, fetches curPage with the same page size as the
					// first load.
					if (mGameListDataRequest == null) {
						mGameListDataRequest = new GameListDataRequest((Activity) mContext, null, null);
						mGameListDataRequest.setOnRecivedDataListener(this);

						mGameListDataRequest.executeOnPoolExecutor(type, curPage, 20);
					}
					Log.i("xwc", "onLoadMore visibility == 0");
				}
	}


}
