/*
 * Downloads and installs one promoted app whose URL, package name, file name and image come from a
 * JSON asset bundled with the app. The constructor reads that asset once; isShowPromotionPage
 * decides whether the promotion is offered, and downloadPromotionApp recreates a fresh save folder
 * and starts an AppUpdateTask. When the task reports completion, the file is checked against the
 * expected package name, then installed silently through ZhushouHelper when it is supported, with
 * the system installer as fallback. A task error just deletes the task.
 */
package com.qihoo.download.impl.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.appstore.zhushouhelper.ZhushouHelper;
import com.qihoo.download.base.AbsDownloadTask;
import com.qihoo.download.base.BaseDownloadTaskManager;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.manager.SDCardManager;
import com.qihoo.video.utils.AppFolderManager;
import com.qihoo.video.utils.FileUtils;
import com.qihoo.video.utils.PackageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommAppDownloadManager extends BaseDownloadTaskManager {
	private static final String TAG = "RecommAppDownloadManager";
	/**
	 * The application context, used for assets, the package manager and starting the installer.
	 */
	private Context mContext;

	private String mDownloadUrl;
	private String mPackageName;
	private String mFileName;
	private Bitmap mRecommImage;
	private String mSavePath;

	private final static String RECOMM_APP_DIR = "promotion/";
	private final static String RECOMM_APP_INFO = RECOMM_APP_DIR + "soft_promotion.json";
	private final static String FILE_NAME = "recommend.apk";

	private static RecommAppDownloadManager sInstance;

	private RecommAppDownloadManager() {
		super(QihuVideoApplication.getContext());
		mContext = QihuVideoApplication.getContext();
		loadRecommInfo();
	}

	public static synchronized RecommAppDownloadManager getInstance() {
		if (sInstance == null) {
			sInstance = new RecommAppDownloadManager();
		}
		return sInstance;
	}

	@Override
	public AbsDownloadTask createTask(Object obj) {
		// The no-argument createTask below builds the real tasks; this overload always returns
		// null.
		return null;
	}

	//下载推荐应用
	public void downloadPromotionApp() {
		// Without a usable SD card nothing is created or started.
		if(SDCardManager.getInstance().haveSDCardUsable()){
			// The helper is created before the download; the install paths call destroy on it
			// afterwards.
			ZhushouHelper.getInstance().create(mContext);

			// mSavePath must be set first, because createTask reads it when building the task.
			mSavePath = createSavePath();
			AppUpdateTask task = (AppUpdateTask) createTask();
			super.startTask(task);
		}

	}

	public boolean isShowPromotionPage() {
		// True only when a URL was configured and the package is not installed; an empty package
		// name counts as installed, which hides the page.
		if (!TextUtils.isEmpty(mDownloadUrl) && !appIsInstall(mPackageName)) {
			return true;
		}
		return false;
	}

	public Bitmap getRecommImage() {
		return mRecommImage;
	}

	public void cleanRecommImage() {
		mRecommImage = null;
	}

	private void loadRecommInfo() {
		String jsonString = readFileData(mContext, RECOMM_APP_INFO);
		try {
			// If the asset is missing, readFileData returns "", this constructor throws
			// JSONException, and every field stays null.
			JSONObject ret = new JSONObject(jsonString);
			mDownloadUrl = ret.optString("downloadUrl");
			mPackageName = ret.optString("packagename");
			mFileName = ret.optString("fileName");

			String imageName = ret.optString("promotionImage");
			// With no "promotionImage" the path is just the folder, the open fails and the image
			// is null.
			mRecommImage = readRecommImage(mContext, RECOMM_APP_DIR + imageName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "SoftPromotionWidget getDownloadUrl: " + mDownloadUrl);
	}

	private String readFileData(Context mContext, String fileName) {
		String result = "";
		InputStream in;
		try {
			in = mContext.getResources().getAssets().open(fileName);
			// 获取文件的字节数  
			int length = in.available();
			// 创建byte数组 
			byte[] buffer = new byte[length];
			// 将文件中的数据读到byte数组中  
			in.read(buffer);
			result = EncodingUtils.getString(buffer, "UTF-8");
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	private Bitmap readRecommImage(Context mContext, String fileName) {
		InputStream in = null;
		try {
			in = mContext.getResources().getAssets().open(fileName);
			BitmapFactory.Options options = createOptions();
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	private BitmapFactory.Options createOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4, since the promotion image needs no alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return options;
	}

	@Override
	public void onTaskStatusChanged(AbsDownloadTask task) {
		// 60: 下载完成
		if (task.getDownloadStatus() == 60) {
			Log.d(TAG, "onTaskFinished getSavePath: " + task.getSavePath());
			// The finished task leaves the downloading list here, and the base status handling is
			// skipped for completion.
			mDownloadingTaskList.remove(task);
			startInstall(new File(task.getSavePath()));
		} else {
			super.onTaskStatusChanged(task);
		}

	}

	@Override
	public void onTaskError(AbsDownloadTask task) {
		Log.e(TAG, "onTaskError getSavePath: " + task.getSavePath() + ", mDownloadUrl: " + mDownloadUrl);
		// No retry: a failed promotion download is simply removed.
		deleteTask(task);
	}

	private void startInstall(final File pkgFilePath) {
		// Installs only when the file exists and its package name matches the configured one;
		// otherwise the file is left and nothing happens.
		if (pkgFilePath != null && pkgFilePath.exists() && checkApp(pkgFilePath)) {
			boolean isSupport = ZhushouHelper.getInstance().isSupport();
			Log.d(TAG, "startInstall isSupport: " + isSupport);
			if (isSupport) {
				installForSilent(pkgFilePath);
			} else {
				installForSystem(pkgFilePath);
			}
		}
	}

	private void installForSilent(final File pkgFilePath) {
		ZhushouHelper.getInstance().installForSilent(pkgFilePath.getAbsolutePath(), new ZhushouHelper.Result() {
			@Override
			public void onResult(boolean arg0) {
				Log.d(TAG, "arg0: " + arg0);
				// A failed silent install falls back to the system installer, which destroys the
				// helper in turn.
				if (!arg0) {
					installForSystem(pkgFilePath);
				} else {
					ZhushouHelper.getInstance().destroy();
				}
			}
		});
	}

	private void installForSystem(final File pkgFilePath) {
		Log.d(TAG, "installForSystem is runing ");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required because the activity is started from the application context, not
		// from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(pkgFilePath), type);
		mContext.startActivity(intent);
		ZhushouHelper.getInstance().destroy();
	}

	@Override
	public AbsDownloadTask createTask() {
		AbsDownloadTask task = new AppUpdateTask(mDownloadUrl, mSavePath);
		addTask(task);
		return task;
	}

	private String createSavePath() {
		String rootFolder = AppFolderManager.getInstance().getRootFoler() + File.separator + "softPromotion";
		File file = new File(rootFolder);
		if (file.exists()) {
			//旧目录先改名再删除
			Log.e(TAG, "createSavePath delete: " + file.getAbsolutePath());
			// The old folder is renamed to its name plus the current millis so a new folder can
			// take the original name at once. If renameTo fails, the delete targets a path that
			// does not exist and the old folder stays.
			File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
			file.renameTo(to);
			FileUtils.deleteDirectory(to.getAbsolutePath());
		}

		file.mkdirs();
		String downloadName = getDownloadName();
		String savePath = rootFolder + File.separator + downloadName;
		return savePath;
	}

	private String getDownloadName() {
		String downloadName = FILE_NAME;
		// Falls back to "recommend.apk" when the asset gave no file name.
		if (!TextUtils.isEmpty(mFileName)) {
			downloadName = mFileName;
		}
		return downloadName;
	}

	private boolean appIsInstall(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return true;
		}

		PackageInfo packageInfo;
		if (mContext != null) {
			try {
				// getPackageInfo throws when the package is not installed; the catch below turns
				// that into false.
				packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
				if (packageInfo != null) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}
	
	private boolean checkApp(File file) {
		// Reads the package name stored inside the downloaded APK so that a file from the wrong
		// app is never installed.
		String newPackageName = PackageUtils.getApkFilePkg(mContext, file.getAbsolutePath());
		if (!TextUtils.isEmpty(mPackageName) && mPackageName.equals(newPackageName)) {
			return true;
		}
		return false;
	}
}
