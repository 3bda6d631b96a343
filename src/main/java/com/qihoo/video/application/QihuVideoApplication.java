/*
 * Serves as the process-wide application helper that a host Application hands itself to through
 * initiateApplication and then forwards lifecycle calls to (onCreate, onTerminate, onLowMemory).
 * onCreate first builds a shared pooled HttpClient and tries to load native libraries. Only when
 * running in the main process does it work out a screen resolution level, start the SD card,
 * database, provider and download singletons, and post background work that moves cached folders
 * and registers for network changes. Network and SD card events then pause or resume every
 * download manager together. Some later steps run in every process: the image cache setup, a
 * background DNS probe and the statistics and cloud resource registration.
 */
package com.qihoo.video.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.miaozhen.mzmonitor.MZMonitor;
import com.qihoo.download.base.AbsDownloadTask;
import com.qihoo.download.impl.ad.VideoAdDownloadManager;
import com.qihoo.download.impl.so.SoDownloadManager;
import com.qihoo.download.impl.so.SoDownloadUtils;
import com.qihoo.download.impl.update.AppDefaultDownloadManager;
import com.qihoo.download.impl.update.RecommAppDownloadManager;
import com.qihoo.dynamic.DotCount;
import com.qihoo.qplayer.QUtils;
import com.qihoo.utils.syscall;
import com.qihoo.video.R;
import com.qihoo.video.broadcastreceiver.SDCardActionReceiver;
import com.qihoo.video.database.LocalVideoManager;
import com.qihoo.video.database.SQLiteHelper;
import com.qihoo.video.download.AbsDownloadDataProvider;
import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.download.DownloadError;
import com.qihoo.video.download.DownloadedGroupManager;
import com.qihoo.video.download.MagicProvider;
import com.qihoo.video.exception.CrashHandler;
import com.qihoo.video.game.GameDownloadDataUtils;
import com.qihoo.video.game.GameDownloadManager;
import com.qihoo.video.game.GameInstallReceiver;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.NeedUpdateSoRequest;
import com.qihoo.video.local.model.PingInfo;
import com.qihoo.video.manager.ActionMarkerManager;
import com.qihoo.video.manager.BannerAppDownloadManager;
import com.qihoo.video.manager.CacheDataManager;
import com.qihoo.video.manager.CloudResourceManager;
import com.qihoo.video.manager.ExternalVideoManager;
import com.qihoo.video.manager.HandlerThreadManager;
import com.qihoo.video.manager.NetworkObservable;
import com.qihoo.video.manager.OfflineVideoPushManager;
import com.qihoo.video.manager.OfflineVideoReloadManager;
import com.qihoo.video.manager.SDCardManager;
import com.qihoo.video.model.PullToRefreshImageInfo;
import com.qihoo.video.offlineactive.OfflineActiveStatistics;
import com.qihoo.video.services.LogRecorderService;
import com.qihoo.video.utils.AppFolderManager;
import com.qihoo.video.utils.AppFolderUtils;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.AppSettings;
import com.qihoo.video.utils.BitmapFetcher;
import com.qihoo.video.utils.DownloadFileChangedObservable;
import com.qihoo.video.utils.FileUtils;
import com.qihoo.video.utils.ImageBedUtils;
import com.qihoo.video.utils.MainThreadHandlerUtil;
import com.qihoo.video.utils.MediavUtils;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.utils.SDCardInfo;
import com.qihoo.video.utils.SupportCheckUtils;
import com.qihoo.video.utils.Utils;
import com.xiankan.dnscache.DnsEngine;

import java.io.File;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalBitmapConfig;
import net.tsz.afinal.bitmap.core.BitmapCache;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Acts as a lazily created singleton rather than an Application subclass; it observes
 * DownloadFileChangedObservable and SD card mount events from SDCardActionReceiver.
 */
public class QihuVideoApplication implements Observer, SDCardActionReceiver.SDCardActionListener {

    /**
     * Set to true the first time a network change is seen, so cached monitor requests are retried
     * at most once for this instance.
     */
    private boolean miaozhenRetry = false;

    /**
     * Starts at 4 and is overwritten in onCreate only when the screen width or height exactly
     * matches one of the known sizes; see getResolutionLevel.
     */
    private static int resolutionLevel = 4;

    private static QihuVideoApplication instance = null;
    private SDCardActionReceiver mSdCardActionReceiver;

    private boolean isShowToast = false;

    private NeedUpdateSoRequest needUpdateSoRequest;

    /**
     * Assigned only in isUpdateApk, which reads the default shared preferences.
     */
    private SharedPreferences sp;

    /**
     * Created in onCreate; set back to null by shutdownHttpClient and rebuilt on demand by
     * getHttpClient.
     */
    private HttpClient mHttpClient = null;

    static public void libraryErrorExit(Activity activity) {
        SupportCheckUtils.isCpuSupport();
    }

    /**
     * Creates the instance on first call, but mApplication stays null until initiateApplication
     * runs, so getContext and getContextString depend on that call coming first.
     */
    public static QihuVideoApplication getInstance() {
        if (instance == null) {
            instance = new QihuVideoApplication();
        }
        return instance;
    }

    /**
     * Reads the static instance directly without creating it, so getInstance must already have
     * been called.
     */
    public static Context getApplicationContext() {
        return instance.mApplication;
    }

    private Application mApplication;

    /**
     * Must be called before onCreate, because nearly every method here uses mApplication as its
     * Context.
     */
    public void initiateApplication(Application application) {
        mApplication = application;
    }

    /**
     * 返回当前进程名，找不到时返回 null
     */
    private String getCurProcessName(Context context) {
        // Finds this process's name by matching its pid against the running process list; onCreate
        // compares the result with the package name to tell the main process from others.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context
                .ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Hashes the first signing certificate of the package with Utils.MD5Encode; returns null when
     * the context is null or the package lookup fails.
     */
    private String getSignMd5(Context context) {
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = null;
            try {
                info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                return Utils.MD5Encode(info.signatures[0].toByteArray());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Starts the log recorder service only when the manifest parameter checked by needsLog is set;
     * any exception from startService is printed and ignored.
     */
    private void startLogService() {
        if (needsLog()) {
            try {
                mApplication.startService(new Intent(mApplication, LogRecorderService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean needsLog() {
        return Utils.getManifestParameter("LOG_SERVICE");
    }

    /**
     * Mirrors startLogService with the same manifest check, so a service that was never started is
     * not stopped.
     */
    private void stopLogService() {
        if (needsLog()) {
            try {
                mApplication.stopService(new Intent(mApplication, LogRecorderService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Order matters here: the async request layer and the HTTP client are set up before any
     * manager that may issue requests, and loadSo runs in every process before the main-process
     * check.
     */
    public void onCreate() {
        AsyncRequest.initAsynRequest();
        mHttpClient = createHttpClient();

        ActionMarkerManager.onCreate(mApplication);
        startLogService();
        Log.i("md5", "getSign start");
        // The signature hash is only written to the log; it does not gate anything below.
        Log.e("wcb", "QihuVideoApplication-onCreat()" + getSignMd5(mApplication));
        Log.i("md5", "getSign end");

        loadSo();

        String curProcessName = null;
        curProcessName = getCurProcessName(mApplication);
        // 以下初始化只在主进程中进行
        if (curProcessName != null && curProcessName.equalsIgnoreCase(AppInfo.getAppPackageName())) {
            // Passes 30 * 60 = 1800 as the last argument to the push service start.
            syscall.startService(mApplication,"com.qihoo.video.PUSHSERVICE", 30L * 60L);

            // Widths below 320 are raised to 320 and heights below 480 to 480, then the width is
            // looked up first and the height only if no width matched. For example 720x1280 gives
            // level 4, 300x400 is clamped to 320x480 and gives level 1, 540x960 misses on width
            // and gives level 3 from the height, and 1080x1920 matches neither and keeps the
            // current level.
            DisplayMetrics dm = mApplication.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            int w[] = {320, 480, 640, 720};
            int h[] = {480, 800, 960, 1280};
            if (width < w[0]) {
                width = w[0];
            }
            if (height < h[0]) {
                height = h[0];
            }
            int index = -1;
            for (int i = 0; i < w.length; i++) {
                if (w[i] == width) {
                    index = i;
                    resolutionLevel = index + 1;
                    break;
                }
            }
            if (index == -1) {
                for (int i = 0; i < h.length; i++) {
                    if (h[i] == height) {
                        resolutionLevel = i + 1;
                        break;
                    }
                }
            }


            // SD card listeners and app folders come before the database and providers, which read
            // the folder and card state that SDCardManager keeps.
            setFoldersAndSDCardListener();
            SQLiteHelper.getInstance();
            CacheDataManager.initCacheDataManager(mApplication);

            CommonProvider.getInstance();
            MagicProvider.getInstance();

            LocalVideoManager.getInstance();

            MediavUtils.getInstance();
            GameDownloadDataUtils.getInstance();

            GameInstallReceiver.getInstance().register(mApplication);

            SDCardManager.getInstance();
            ImageBedUtils.getInstance();

            // Runs on the shared handler thread: it touches the recommended-app download manager,
            // and on API level above 18 moves the zhushou folder under the package's external data
            // folder into its files subfolder. A non-empty folder is renamed, an empty one is
            // deleted, and a null listing leaves it alone.
            HandlerThreadManager.getInstance().getDefaultThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    RecommAppDownloadManager.getInstance();
                    if (Build.VERSION.SDK_INT > 18) { // 4.3
                        String savePath = SDCardManager.getInstance().getExternalPath();
                        if(savePath != null){
                            String filePath1 = savePath+"/Android/data/com.qihoo.video/zhushou";
                            String filePath2 = savePath+"/Android/data/com.qihoo.video/files/zhushou";
                            File apkRecommFile1 = new File(filePath1);
                            if (apkRecommFile1 != null && apkRecommFile1.exists() && apkRecommFile1.isDirectory()) {
                                File[] files = apkRecommFile1.listFiles();
                                if (files != null && files.length > 0) {
                                    apkRecommFile1.renameTo(new File(filePath2));
                                } else if (files != null) {
                                    apkRecommFile1.delete();
                                }
                            }
                        }

                    }
                }
            });

            // The rest of startup only runs when both the database helper and the downloaded group
            // manager exist; otherwise the crash handler and offline push manager are not set up
            // either.
            SQLiteHelper helper = SQLiteHelper.getInstance();
            if (helper != null && CommonProvider.getInstance().getDownloadedGroupManager() != null) {
                // Checks the local files on the main thread before the background work below is
                // posted.
                CommonProvider.getInstance().getDownloadedGroupManager().checkedLocalFileIsExist();
                Handler handler = HandlerThreadManager.getInstance().getDefaultThreadHandler();
                // The Wi-Fi check runs on the handler thread, but the download requests are posted
                // back to the main looper; the magic provider starts only when its setting is
                // enabled.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final com.qihoo.video.download.CommonProvider commonProviderTest = CommonProvider.getInstance();
                        final MagicProvider magicProvider = MagicProvider.getInstance();
                        boolean iswifi = NetWorkState.isWifi(getContext());
                        if (iswifi) {
                            Handler h2 = new Handler(Looper.getMainLooper());
                            h2.post(new Runnable() {
                                @Override
                                public void run() {
                                    commonProviderTest.requestStart();
                                    if (AppSettings.getInstance().getStartMagicPocker()) {
                                        magicProvider.requestStart();
                                    }
                                }
                            });
                        }

                        // Network change handling is registered from this background task, so it
                        // is not in place until the task runs.
                        QihuVideoApplication.this.netWorkReceiver();
                        QihuVideoApplication.this.reportMagicPocketState();
                        AppDefaultDownloadManager.getInstance();
                    }
                });
                CrashHandler.getInstance().init();
                OfflineVideoPushManager.getInstance();
            }
        }

        // Runs in every process, not only the main one.
        initFinalBitmapConfig();
        checkRouter();

        OfflineActiveStatistics.getInstance();

        DnsEngine.getInstance().setContext(mApplication.getApplicationContext());
        // Both timestamps are taken back to back, so the logged value covers no work.
        long time = System.currentTimeMillis();
        Log.i("timeCost", System.currentTimeMillis() - time + "");
        // The statistics app name depends on whether AppInfo reports this install as a clone.
        if (AppInfo.isClone()) {
            DotCount.setAppName(mApplication, "fsVideo");
        } else {
            DotCount.setAppName(mApplication, "360video");
        }
        CloudResourceManager.getInstance().registerClass("topLoading", PullToRefreshImageInfo.class);

    }

    /**
     * Returns true only when the stored versionCode is greater than the running version code; a
     * missing key reads as 0, which never exceeds a real version.
     */
    private boolean isUpdateApk() {
        sp = PreferenceManager.getDefaultSharedPreferences(
                mApplication);
        int lastVersionCode = sp.getInt("versionCode", 0);
        int ver = AppInfo.getAppVersionCode();
        if (ver < lastVersionCode) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * On a successful download the native player is initialised through QUtils.init, and any
     * exception is printed. Failure and progress callbacks do nothing, so a failed load is retried
     * only by the Wi-Fi branch in netWorkReceiver.
     */
    private void loadSo() {
        Log.d("QihuVideoApplication", "application需要下载so库");
        SoDownloadUtils.loadSo(QihuVideoApplication.getContext(), new SoDownloadManager.IDowloadSoListener() {
            @Override
            public void onDownloadSucess(AbsDownloadTask task) {
                try {
                    QUtils.init();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDownloadFailed(AbsDownloadTask task) {
            }

            @Override
            public void onDownloadSizeChanged(AbsDownloadTask task) {

            }
        });
    }

    /**
     * Debounces mount events: any pending sdRunnable is removed and reposted with a 5000 ms delay.
     * Since sdPath holds only the latest path, several mounts within 5 seconds lead to one add,
     * using the last path.
     */
    private void sdCardMounted(String path) {
        sdPath = path;
        MainThreadHandlerUtil.getMainThreadHandler().removeCallbacks(sdRunnable);
        MainThreadHandlerUtil.getMainThreadHandler().postDelayed(sdRunnable,5*1000);
    }

    /**
     * Resolves the probe host and passes its address and host name, joined by a space, to
     * PingInfo; returns null when resolution throws.
     */
    private PingInfo getPingIpAddress() {
        InetAddress ip = null;
        PingInfo info = null;
        try {
            ip = InetAddress.getByName("probe.host.example");
            info = new PingInfo(ip.getHostAddress() + " " + ip.getHostName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Runs on a new thread because the DNS lookup blocks. It only logs: success when the resolved
     * address is one of the three keys in the map, and otherwise failure, split into a probe
     * failure or no network.
     */
    private void checkRouter() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> ips = new HashMap<String, String>();
                ips.put("203.0.113.1", "probe.host.example");
                ips.put("203.0.113.2", "probe.host.example");
                ips.put("203.0.113.3", "probe.host.example");
                PingInfo info = getPingIpAddress();
                if (info != null && info.isValid()) {

                    if (TextUtils.isEmpty(ips.get(info.ip))) {
                        Log.e("checkRouter", "checkRouter() connectRouterFailed,  ip is : " + info.ip);
                    } else {
                        Log.d("checkRouter", "checkRouter() connectRouterSuccessed,  ip is : " + info.ip);
                    }
                } else {
                    if (NetWorkState.isNetworkAvailable(getContext())) {
                        Log.e("checkRouter", "checkRouter() checkRouterFailed");
                    } else {
                        Log.e("checkRouter", "checkRouter() NetworkDisabled");
                    }
                }
            }
        }).start();
    }
    String sdPath;
    /**
     * needResume is computed before add, so downloads resume only when no card was selected before
     * this mount. A second card mounted alongside a selected one does not restart anything.
     */
    Runnable sdRunnable = new Runnable() {
        @Override
        public void run() {
            boolean needResume = false;
            if(SDCardManager.getInstance().getSelectedSdCardInfo() == null){
                needResume = true;
            }
            SDCardManager.getInstance().add(sdPath);
            if(needResume){
                AbsDownloadDataProvider.resumeAllDownloading();
                GameDownloadManager.getInstance().startAllDownloadings();
                BannerAppDownloadManager.getInstance().startAllDownloadings();
                VideoAdDownloadManager.getInstance().startAllDownloadings();
            }
        }
    };



    /**
     * Removes the card first; only when no selected card remains are all four kinds of downloads
     * paused, with the SD_UNMOUNTED reason on the data provider.
     */
    private void sdCardUnMounted(String path) {
        SDCardManager.getInstance().delete(path);

        if(SDCardManager.getInstance().getSelectedSdCardInfo() == null){
            AbsDownloadDataProvider.pauseAllDownloading((DownloadError.SD_UNMOUNTED));
            GameDownloadManager.getInstance().stopAllDownloadings();
            BannerAppDownloadManager.getInstance().stopAllDownloadings();
            VideoAdDownloadManager.getInstance().stopAllDownloadings();
        }
    }

    /**
     * Registers this object as an SD card listener; appCleanUp unregisters the receiver.
     */
    private void setFoldersAndSDCardListener() {
        AppFolderManager.getInstance();
        mSdCardActionReceiver = SDCardActionReceiver.getInstance();
        mSdCardActionReceiver.addListener(this);
        mSdCardActionReceiver.register(mApplication);
        Log.i("wcb", "注册SD卡监听");
    }

    /**
     * Returns a 1-based index into the size tables used in onCreate (1 for 320 wide up to 4 for
     * 720 wide), or 4 when nothing matched.
     */
    public static int getResolutionLevel() {
        return resolutionLevel;
    }

    /**
     * Does nothing without a network. On the handler thread it rescans each card's download folder
     * for videos only when the database has no downloads, card paths exist and a reload is
     * flagged; it then starts observing file changes. Without a handler it goes straight to
     * observing.
     */
    private void findDownloadCache(){
        if(NetWorkState.isNetworkAvailable(getContext())){
            Handler handler = HandlerThreadManager.getInstance().getDefaultThreadHandler();
            if(handler != null){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(SQLiteHelper.getInstance().getDownloadCount() == 0) {
                            if(SDCardManager.getInstance().getSDCardPaths() == null){
                                // Returning here also skips startDeleteFileObservable for this
                                // pass; a later network change can register it.
                                return;
                            }
                            if (OfflineVideoReloadManager.getInstance().isNeedReload()) {
                                for (SDCardInfo sdPath : SDCardManager.getInstance().getSDCardInfos()) {
                                    String downloadPath = AppFolderUtils.INSTANCE.getDownloadFolderPath(sdPath);
                                    File file = FileUtils.getFileByPath(downloadPath);
                                    OfflineVideoReloadManager.getInstance().findVideoInfo(file);
                                }
                            }
                        }
                        QihuVideoApplication.this.startDeleteFileObservable();
                    }
                });
            }else{
                startDeleteFileObservable();
            }
        }
    }

    /**
     * Called on every network change through findDownloadCache, so it may run more than once.
     */
    private void startDeleteFileObservable(){
        DownloadFileChangedObservable.getInstance().addObserver(this);
    }

    /**
     * Undoes the registrations made in onCreate and findDownloadCache; mSdCardActionReceiver is
     * set only in the main process.
     */
    public void appCleanUp() {
        mSdCardActionReceiver.unregister(mApplication);
        NetworkObservable.getInstance().onDestory();
        DownloadFileChangedObservable.getInstance().deleteObserver(this);

        GameInstallReceiver.getInstance().unregister(mApplication);
    }

    /**
     * Closes the database before cleanup, and shuts the HTTP client down last, after the log
     * service stops.
     */
    public void onTerminate() {
        SQLiteHelper.getInstance().close();
        OfflineVideoPushManager.getInstance().onDestory();
        appCleanUp();
        stopLogService();
        shutdownHttpClient();
    }


    /**
     * Reads the channel from the application meta-data as a string and falls back to reading it as
     * an int when the value was stored as a number. Any exception, such as missing meta-data,
     * leaves the empty string.
     */
    public String getAppChannel() {
        String channel = "";
        try {
            ApplicationInfo appInfo = mApplication.getPackageManager()
                    .getApplicationInfo(mApplication.getPackageName(),
                            PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("UMENG_CHANNEL");
            if (channel == null) {
                channel = String.valueOf(appInfo.metaData
                        .getInt("UMENG_CHANNEL"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }


    /**
     * For a deleted file, the matching download task is removed by path. The SD card state is
     * refreshed for every FileInfo, deleted or not.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof DownloadFileChangedObservable) {
            if(data == null ){
                return;
            }
            if (data instanceof DownloadFileChangedObservable.FileInfo) {
                DownloadFileChangedObservable.FileInfo info = (DownloadFileChangedObservable.FileInfo) data;
                Log.d("zj", "DownloadFileChangedObservable info: " + info);
                if ( info != null && info.isDeleted()) {
                    Log.d("zj", "DownloadFileChangedObservable info.isDeleted: " + info.isDeleted());
                    DownloadedGroupManager manager = CommonProvider.getInstance().getDownloadedGroupManager();
                    if (manager != null) {
                        String path = info.getPath();
                        manager.deleteDownloadTaskByPath(path);
                    }
                }
                SDCardManager.getInstance().updateSDCard();
            }
        } else if (observable instanceof ExternalVideoManager) {
            // 外部视频的变化不做处理
        }
    }

    public void setShowToast(boolean isShow){
        isShowToast = isShow;
    }

    public boolean isShowToast(){
        return isShowToast;
    }



    /**
     * The downloading count is read before any pause, so the 3G toast reflects downloads that were
     * active when the network changed. Off Wi-Fi, every manager is paused or stopped with
     * NETWORK_UNREACHABLE; on Wi-Fi they resume only if the network also reports as available.
     */
    public void runNetworkMonitor() {
        final boolean isWifi = NetWorkState.isWifi(getContext());
        final int currSize = AbsDownloadDataProvider.getDownloadingCount();
        Log.i("jy","Application net changed wifi: " + isWifi);
        if (!isWifi) {
            AbsDownloadDataProvider.pauseAllDownloading(DownloadError.NETWORK_UNREACHABLE);
            GameDownloadManager.getInstance().stopAllDownloadings();
            BannerAppDownloadManager.getInstance().stopAllDownloadings();
            VideoAdDownloadManager.getInstance().stopAllDownloadings();
        } else {
            // network resume
            if(NetWorkState.isNetworkAvailable(getContext())){
                Log.i("jy","Application net changed resumeAll");
                AbsDownloadDataProvider.resumeAllDownloading();
                GameDownloadManager.getInstance().startAllDownloadings();
                BannerAppDownloadManager.getInstance().startAllDownloadings();
                VideoAdDownloadManager.getInstance().startAllDownloadings();
            }

        }
        final boolean is3G = NetWorkState.is3G(getContext());
        // The toast needs all three: the flag set through setShowToast, a 3G connection and at
        // least one download that was running.
        if (isShowToast && is3G) {
            if(currSize > 0){
                Toast.makeText(getContext(), mApplication.getString(R.string.video_play_3g_alert),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Registers an observer that runs the download monitor, cache scan and image bed refresh on
     * every network change. Each call adds a new observer.
     */
    public void netWorkReceiver() {
        // register network change observer
        NetworkObservable.getInstance().registerObserver(new NetworkObservable.NetworkObserver() {
            @Override
            public void update(NetworkObservable observable, Object data) {
                // network changed
                runNetworkMonitor();
                findDownloadCache();
                ImageBedUtils.getInstance().refreshForce();
                if(!miaozhenRetry) {
                    miaozhenRetry = true;
                    // Exceptions from the cached-request retry are swallowed, and the flag is
                    // already set, so a failed retry is not attempted again.
                    try {
                        MZMonitor.retryCachedRequests(getContext());
                    }catch (Exception e){
                    }
                }
                //自动下载wifi
                if (NetWorkState.isWifi(getContext())) {
                    Log.d("QihuVideoApplication", "application需要下载so库");
                    SoDownloadUtils.loadSo(mApplication, new SoDownloadManager.IDowloadSoListener() {
                        @Override
                        public void onDownloadSucess(AbsDownloadTask task) {
                            try {
                                QUtils.init();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onDownloadFailed(AbsDownloadTask task) {
                        }

                        @Override
                        public void onDownloadSizeChanged(AbsDownloadTask task) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Caps the disk image cache at 50 * 1024 * 1024 = 52,428,800 bytes in the image cache folder,
     * and uses the progress-loading id as the view tag for pending loads.
     */
    private void initFinalBitmapConfig() {
        BitmapCache.BitmapCacheConfig cacheConfig = new BitmapCache.BitmapCacheConfig(mApplication);
        cacheConfig.setDiskCacheDir(AppFolderManager.getInstance().getImageCacheFolder());
        cacheConfig.setMaxDiskCacheSize(50 * 1024 * 1024);

        FinalBitmap.getInstance().init(new FinalBitmapConfig.Builder(mApplication)
                        .downloader(new BitmapFetcher())
                        .cacheConfig(cacheConfig)
                        .tagId(R.id.tag_progressLoading)
                        .build()
        );
    }

    /**
     * Called by SDCardActionReceiver; the work is delayed through sdCardMounted.
     */
    @Override
    public void onMounted(String path) {
        sdCardMounted(path);
    }

    /**
     * Unlike mounting, unmount handling runs at once, without a debounce.
     */
    @Override
    public void onUnmounted(String path) {
        sdCardUnMounted(path);
    }

    /**
     * Unlike getApplicationContext, this creates the singleton if needed, but still returns null
     * before initiateApplication.
     */
    public static Context getContext() {
        return getInstance().mApplication;
    }

    public static String getContextString(int intger) {
        return getInstance().mApplication.getString(intger);
    }

    /**
     * Only logs whether the magic pocket setting is on.
     */
    private void reportMagicPocketState(){
        if(AppSettings.getInstance().getStartMagicPocker()){
            Log.i("offlinePush", "MPOpened");
        }else{
            Log.i("offlinePush", "MPClosed");
        }
    }

    /**
     * Builds an HTTP/1.1 client with UTF-8 content and Expect: 100-continue. Waiting for a pooled
     * connection times out after 5000 ms, and connecting and reading each after 15000 ms. The
     * thread-safe connection manager lets one client be shared across threads, with http on port
     * 80 and https on 443.
     */
    private HttpClient createHttpClient() {
        final HttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpProtocolParams.setUseExpectContinue(params, true);

        ConnManagerParams.setTimeout(params, 5L * 1000L);
        HttpConnectionParams.setConnectionTimeout(params, 15 * 1000);
        HttpConnectionParams.setSoTimeout(params, 15 * 1000);

        final SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        HttpProtocolParams.setUserAgent(params, Utils.getUserAgent());

        final ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

        final HttpClient client = new DefaultHttpClient(conMgr, params);
        return client;
    }

    /**
     * Shuts the pool down and clears the field, so the next getHttpClient call builds a fresh
     * client instead of using a closed one.
     */
    private void shutdownHttpClient() {
        if (mHttpClient != null && mHttpClient.getConnectionManager() != null) {
            mHttpClient.getConnectionManager().shutdown();
            mHttpClient = null;
        }
    }

    /**
     * Recreates the client lazily after onLowMemory or onTerminate has shut it down.
     */
    public HttpClient getHttpClient(){
        if (mHttpClient == null) {
            mHttpClient = createHttpClient();
        }
        return mHttpClient;
    }

    /**
     * Frees pooled connections under memory pressure; callers get a new client through
     * getHttpClient.
     */
    public void onLowMemory() {
        shutdownHttpClient();
    }
}
