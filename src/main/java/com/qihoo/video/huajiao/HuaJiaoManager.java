/*
 * Routes a request to open the HuaJiao live app. It checks the network first, then prefers an
 * installed full-version package, then the plugin package, and otherwise starts an APK download
 * through AppDefaultDownloadManager. One lazily created instance registers itself as both the
 * download listener and the plugin-install listener, so those callbacks come back here. In plugin
 * mode, download-size callbacks build and refresh a progress popup placed against a view given to
 * setAnchorView, and a finish or error callback dismisses it. Callers must set the anchor before
 * progress arrives, because the popup is only built while an anchor is present, and should clear
 * it when that view goes away.
 */
package com.qihoo.video.huajiao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.download.base.AbsDownloadTask;
import com.qihoo.download.impl.update.AppDefaultDownloadManager;
import com.qihoo.download.impl.update.AppDownloadInfo;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.manager.ActionMarkerManager;
import com.qihoo.video.manager.PluginManagerUtils;
import com.qihoo.video.model.ActionMarkerInfoMap;
import com.qihoo.video.user.R;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.utils.PackageUtils;
import com.qihoo.video.utils.QihuScreenUtils;
import com.qihoo.video.utils.StartActivityUriUtils;

import java.io.File;

public class HuaJiaoManager implements AppDefaultDownloadManager.IAppDownloadManagerListener,
        PluginManagerUtils.OnInstallListener {

    private static final String TAG = "HuaJiaoManager";

    /**
     * The plugin package name is used to check installation, to launch the plugin, and as the key
     * when removing the install listener. It is public and mutable, and it starts equal to
     * DEFAULT_HUAJIAO_PACKAGE.
     */
    public String mPackageName = "com.huajiao.plugin";
    private static final String DEFAULT_HUAJIAO_PACKAGE = "com.huajiao.plugin";

    public String mAppDownLoadFileName = "花椒";
    private static final String DEFAULT_HUAJIAO_FILE_NAME = "花椒";

    /**
     * The download URL is the key the download manager uses to report an existing download, and
     * the local file name is derived from it. It starts equal to DEFAULT_HUAJIAO_DOWNLOAD_URL.
     */
    public String mAppDownloadUrl = "http://huajiao.dl.keniub.com/app/android/apk/huajiao_plugin_yingshi.apk";
    private static final String DEFAULT_HUAJIAO_DOWNLOAD_URL = "http://huajiao.dl.keniub.com/app/android/apk/huajiao_plugin_yingshi.apk";

    /**
     * This flag chooses the plugin branch in start. It also gates every download callback below,
     * so while it is false no progress popup is ever shown or dismissed.
     */
    public boolean mIsPlugin = false;

    private static final String HUAJIAO_FULLVERSION_PKNAME = "com.huajiao";

    private PopupWindow mPopupWindow;
    private View mAnchorView;
    private View mContentView;
    private ProgressBar mProgressBar;
    private TextView mPercentTextView;
    private AppDownloadInfo mDownloadInfo;

    /**
     * The application context is captured when the instance is built and is used for toasts,
     * inflation and package checks, so no Activity is held by the singleton.
     */
    private Context mContext = QihuVideoApplication.getContext();

    private static HuaJiaoManager sInstance = null;

    /**
     * Creates the instance on first use. The second null check inside the lock keeps two threads
     * that both saw null from each constructing one.
     */
    public static HuaJiaoManager getInstance() {
        if (sInstance == null) {
            synchronized (HuaJiaoManager.class) {
                if (sInstance == null) {
                    sInstance = new HuaJiaoManager();
                }
            }
        }
        return sInstance;
    }

    public static boolean isHuaJiaoTag(String tag) {
        return false;
    }

    /**
     * The order of checks decides the outcome: an installed full version wins even when mIsPlugin
     * is true. For example, with the full version installed and an empty uriStr, uri stays null
     * and the full package is opened through its launcher intent. The download branches cast
     * context to Activity, so a non-Activity context there throws ClassCastException.
     */
    public void start(Context context, String uriStr, String pluginUriStr, String postion) {
        if (!NetWorkState.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.network_invaild, Toast.LENGTH_SHORT).show();
            return;
        }

        testCode();

        Log.i("xwc", "HuajiaoManager start mIsPlugin: " + mIsPlugin + " mAppDownloadUrl: " + mAppDownloadUrl + "mPackageName: " + mPackageName);

        Uri uri = null, plugInUri = null;

        if (!TextUtils.isEmpty(uriStr)) {
            uri = Uri.parse(uriStr);
        }

        if (!TextUtils.isEmpty(pluginUriStr)) {
            plugInUri = Uri.parse(pluginUriStr);
        }

        if (isFullVersionInstalled()) {//全量安装了
            Log.i("xwc", "full version is intalled");
            if (uri != null)
                startHuaJiaoActivity(context, uri, postion);
            else
                startHuaJiaoApp(context, HUAJIAO_FULLVERSION_PKNAME);
        } else if (mIsPlugin) {//轻量包
            if (isPluginVersionInstalled()) {
                if (plugInUri != null) {
                    Log.i("xwc", "plugInUri: " + plugInUri);
                    startHuaJiaoActivity(context, plugInUri, postion);
                } else
                    startHuaJiaoApp(context, mPackageName);
            } else
                downloadForPlugin((Activity) context, true, plugInUri, postion);
        } else {//全量
            download((Activity) context, false, postion);
        }
    }

    private void testCode() {
    }

    /**
     * Adds startfrom=inside to the URI, passes the position as an extra, and records the enter
     * event with the final URI. Any exception from the launch or the logging is swallowed, so the
     * caller gets no sign of failure.
     */
    private void startHuaJiaoActivity(Context context, Uri uri, String position) {
        try {
            Intent intent = new Intent();
            uri = uri.buildUpon().appendQueryParameter("startfrom", "inside").build();
            intent.putExtra("position", position);
            StartActivityUriUtils.startActivityFormUri(context, intent, uri);
            ActionMarkerInfoMap actionMarkerInfoMap = new ActionMarkerInfoMap();
            actionMarkerInfoMap.addUrl(uri.toString());
            ActionMarkerManager.onEvent(mContext, "huajiao_livehouse_enter", actionMarkerInfoMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAnchorView(View view) {
        mAnchorView = view;
    }

    /**
     * Dismisses the popup if it is showing, then drops the anchor. Later progress updates return
     * early until a new anchor is set, while the inflated content view is kept and reused.
     */
    public void clearAnchorView() {
        try {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mAnchorView = null;
    }

    public boolean isInstall() {
        return PackageUtils.appIsInstall(mContext, mPackageName);
    }

    /**
     * Checks the same package as isInstall, which is mPackageName.
     */
    public boolean isPluginVersionInstalled() {
        return isInstall();
    }

    public boolean isFullVersionInstalled() {
        return PackageUtils.appIsInstall(mContext, HUAJIAO_FULLVERSION_PKNAME);
    }

    /**
     * Builds a new AppDownloadInfo on every call, with a local path made of the default directory
     * plus a file name taken from the URL.
     */
    public void download(Activity activity, boolean isSilent, String postion) {
        Log.e(TAG, "download isSilent: " + isSilent);
        final String fileName = AppDefaultDownloadManager.getInstance().getFileName(mAppDownloadUrl);
        mDownloadInfo = new AppDownloadInfo(mAppDownLoadFileName, mAppDownloadUrl, AppDefaultDownloadManager.getDefaultLocalDir() + fileName);

        // If this URL is already downloading, a non-silent request whose info reports the same
        // silent flag only shows the in-progress toast and stops. Any other request falls through
        // and is submitted again.
        if (AppDefaultDownloadManager.getInstance().isDownloading(mAppDownloadUrl)) {
            if (!isSilent && mDownloadInfo != null && mDownloadInfo.mIsSilentDownload == isSilent) {
                Toast.makeText(mContext, R.string.text_downloading, Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // When nothing is downloading yet and the device is on Wi-Fi, a toast announces a
            // background download, but only if no file exists yet at the local path.
            if (NetWorkState.isNetworkAvailable(mContext)) {
                if (NetWorkState.isWifi(mContext)) {
                    final File saveFilePath = new File(mDownloadInfo.mLocalPath);
                    if (saveFilePath == null || !saveFilePath.exists()) {
                        Toast.makeText(mContext, R.string.text_silent_downloading, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        // Silent requests go ahead only on Wi-Fi, while non-silent ones go ahead on any network.
        if (isSilent) {
            if (!NetWorkState.isWifi(mContext)) {
                return;
            }
        }

        // Attaches the analytics fields to the download info before it is handed off, so the
        // download manager can carry them with the task.
        ActionMarkerInfoMap actionMarkerInfoMap = new ActionMarkerInfoMap();
        actionMarkerInfoMap.put("package_name", mPackageName);
        actionMarkerInfoMap.addPosition(postion);
        actionMarkerInfoMap.addUrl(mAppDownloadUrl);
        mDownloadInfo.mActionMarkerInfoMap = actionMarkerInfoMap;

        // isSilent is passed as both the silent flag and the no-show-install flag, so a silent
        // download also suppresses the install prompt.
        downloadApp(activity, isSilent, isSilent);
    }

    public void downloadForPlugin(Activity activity, boolean isSilent, Uri plugInUri, String postion) {
    }

    /**
     * Returns true only after startActivity returns. A missing package makes getPackageInfo throw,
     * and a null launch intent makes addFlags throw; both are caught and return false.
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the app.
     */
    public boolean startHuaJiaoApp(Context context, String packageName) {
        try {
            PackageInfo packageInfo = QihuVideoApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo == null) return false;

            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Sets the two flags on the shared info and then passes this object as the listener, so
     * download callbacks come back to this manager.
     */
    private void downloadApp(Activity activity, boolean isSilent, boolean isNoShowInstall) {
        mDownloadInfo.mIsSilentDownload = isSilent;
        mDownloadInfo.isNoShowInstall = isNoShowInstall;

        Log.i("xwc", "HuajiaoManager download mDownloadInfo.mDownloadUrl" + mDownloadInfo.mDownloadUrl);

        AppDefaultDownloadManager.getInstance().downloadApp(activity, mDownloadInfo, this);
    }

    @Override
    public void onInstall(AppDownloadInfo downloadInfo) {
        AppDefaultDownloadManager.getInstance().deleteDownloadListener(downloadInfo);
    }

    @Override
    public void onNoInstall(AppDownloadInfo downloadInfo) {
    }

    @Override
    public void onPluginInstallSucceed(String id) {
        Toast.makeText(mContext, R.string.text_download_finish_open, Toast.LENGTH_SHORT).show();
        PluginManagerUtils.getInstance().deleteInstallListener(mPackageName);
        try {
            ActionMarkerInfoMap actionMarkerInfoMap = new ActionMarkerInfoMap();
            actionMarkerInfoMap.put("package_name", id);
            actionMarkerInfoMap.addUrl(mAppDownloadUrl);
            ActionMarkerManager.onEvent(mContext, "onPluginInstallSucceed", actionMarkerInfoMap);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPluginInstallFailed(String id) {
        Toast.makeText(mContext, R.string.text_download_finish_open_fail, Toast.LENGTH_SHORT).show();
        PluginManagerUtils.getInstance().deleteInstallListener(mPackageName);
        try {
            ActionMarkerInfoMap actionMarkerInfoMap = new ActionMarkerInfoMap();
            actionMarkerInfoMap.put("package_name", id);
            actionMarkerInfoMap.addUrl(mAppDownloadUrl);
            ActionMarkerManager.onEvent(mContext, "onPluginInstallFailed", actionMarkerInfoMap);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskError(AppDownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            Log.i("huajiao", "onDownloadStatusChanged: Error");
        }

        if (!mIsPlugin)
            return;

        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onTaskFinished(AppDownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            Log.i("huajiao", "onDownloadStatusChanged: TaskFinished");
        }

        if (!mIsPlugin)
            return;

        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onTaskDownloadSizeChanged(AbsDownloadTask downloadTask) {

        if (!mIsPlugin)
            return;

        if (downloadTask != null) {
            Log.i("huajiao", "onDownloadSizeChanged: ");
            updatePopupWindow(downloadTask);
        }
    }

    /**
     * The first call that finds an anchor inflates and configures the popup once, shows it, and
     * then falls through to set the percent. For example, 3456 of 10000 bytes gives 34.56, which
     * the int cast truncates to 34%. A zero total skips the update so no division by zero happens.
     * A popup dismissed earlier is shown again here.
     */
    private void updatePopupWindow(AbsDownloadTask downloadTask) {
        Log.i("xwc", "updatePopupWindow start...");
        if (mAnchorView == null)
            return;

        if (mContentView == null) {
            mContentView = LayoutInflater.from(mContext).inflate(R.layout.xwc_pop_down_view, null);
            mProgressBar = (ProgressBar) mContentView.findViewById(R.id.xwc_progressbar);
            mPercentTextView = (TextView) mContentView.findViewById(R.id.tv_percent);
            mPopupWindow = new PopupWindow(mContentView);
            mPopupWindow.setAnimationStyle(R.style.xwc_download_percent_anim_style);
            mPopupWindow.setWidth(QihuScreenUtils.dp2px(200));
            mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // The popup gets a transparent background drawable at alpha 140. Because it is not
            // touchable, touches on the popup reach the views underneath.
            Drawable xwcDrawable = mContext.getResources().getDrawable(android.R.color.transparent);
            xwcDrawable.setAlpha(140);
            mPopupWindow.setBackgroundDrawable(xwcDrawable);
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setTouchable(false);

            showPopupWindow();
            Log.e("xwc", "showAtLocation");
        }

        if (downloadTask.getTotalSize() != 0L && mPopupWindow != null && mPercentTextView != null && mProgressBar != null) {
            int progress = (int) (downloadTask.getDownloadSize() * 100.0 / downloadTask.getTotalSize());
            mPercentTextView.setText(progress + "%");
            mProgressBar.setProgress(progress);
            if (mPopupWindow.isShowing()) {
                mPopupWindow.update();
            } else {
                showPopupWindow();
            }
            Log.i("xwc", progress + "");
        } else {
            Log.i("xwc", "something is wrong....");
        }

        Log.i("xwc", "updatePopupWindow end...");
    }

    /**
     * The anchor height is taken from the laid-out height first, then from a fresh measure, and
     * finally falls back to 53 dp. The popup's bottom offset is that height plus 10 dp: with a 150
     * px anchor and 10 dp equal to 30 px, it sits 180 px above the bottom edge. The method needs a
     * non-null anchor, which updatePopupWindow has already checked.
     */
    private void showPopupWindow() {
        int anchorHight = 0;

        if (mAnchorView.getHeight() != 0) {
            anchorHight = mAnchorView.getHeight();
            Log.i("xwc", "updatePopupWindow getHeight: " + anchorHight);
        } else {
            measureView(mAnchorView);

            if (mAnchorView.getMeasuredHeight() != 0) {
                anchorHight = mAnchorView.getMeasuredHeight();
                Log.i("xwc", "updatePopupWindow getMeasuredHeight: " + anchorHight);
            } else {
                anchorHight = QihuScreenUtils.dp2px(53);
                Log.i("xwc", "updatePopupWindow anchorHight: 53");
            }
        }

        // Left-anchored at the bottom, with the x offset centring the popup horizontally
        mPopupWindow.showAtLocation(mAnchorView, Gravity.BOTTOM | Gravity.LEFT,
                (QihuScreenUtils.getScreenWidth() - mPopupWindow.getWidth()) / 2,
                anchorHight + QihuScreenUtils.dp2px(10));
    }


    /**
     * Without layout params, the view is treated as match-parent wide and wrap-content tall. A
     * positive fixed height is measured exactly; otherwise the height spec is UNSPECIFIED, so the
     * view reports its natural height. Exceptions are swallowed, which can leave the measured
     * height at 0 and trigger the 53 dp fallback.
     */
    private void measureView(View v) {
        try {
            ViewGroup.LayoutParams p = v.getLayoutParams();
            if (p == null) {
                p = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
            int height;
            int tempHeight = p.height;
            if (tempHeight > 0) {
                height = View.MeasureSpec.makeMeasureSpec(tempHeight, View.MeasureSpec.EXACTLY);
            } else {
                height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            v.measure(width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
