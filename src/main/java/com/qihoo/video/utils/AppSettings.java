/*
 * Keeps the app's persistent settings in one private SharedPreferences file named "settings",
 * reached through a lazily built singleton. The private constructor loads many keys into fields
 * once; getters for those keys return the fields, and their setters update the field and commit
 * the same key at once. Other values, such as location, offline push time, movie times, danmu,
 * download count and image config, are read straight from the preferences on each call. The
 * preferences object and its editor are static and shared by static and instance methods, so
 * writes are skipped until getInstance has built the object. Daily counters, the upgrade log and
 * the guide-page check tie stored values to the installed version.
 */
package com.qihoo.video.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.download.impl.update.RecommAppDownloadManager;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.download.MagicProvider;

import java.util.HashMap;

public class AppSettings {

    /**
     * Each string is the name under which its value is saved, so renaming one makes the value
     * written by an earlier install unreachable.
     */
    private final String NET_TIPS_KEY = "net_tips_key";
    private final String LAST_PUSHTIME_KEY = "last_pushtime_key";
    private final String OPTIMIZATION_MODE = "optimization_mode";
    private final String UNUPGRADE_VERSION = "unupgrade_version";
    private final String START_APP_FIRST = "start_app_first";
    private final String MySubscriptionFirstClickAdd = "mySubscriptionFirstClickAdd";
    private final String BOOT_PAGE_SHOW = "boot_page_show";
    private final String START_MAGIC_POCKER = "start_magic_pocker";
    private final String NOT_UPGRADE_VERSION = "not_upgrade_version";
    private final String NOT_UPGRADE_TIME = "not_upgrade_time";
    private final String IS_SHOW_UPGRADE = "is_show_upgrade";
    private final String MAGIC_POCKET_ISSHOW = "magic_pocket_isshow";
    private final String MAGIC_POCKET_OVER_TIME = "magic_pocket_over_time";
    private final static String PLAYTIMEEVERDAY = "play_time_everyday";
    private final static String PLAYERRORTIMEEVERYDAY = "play_time_error_everyday";
    private final static String IS_OPEN_PUSH_SERVICE = "is_open_service";
    private final static String IS_USE_2G_3G_NETWORK = "is_use_2g_3g_network";
    private final static String GAME_ENTRY_CLICKED = "gameEntryClicked";
    private final static String LEFT_PAGE_MAGIC_NEW = "leftShareVideoNew";
    private final static String LAST_CHECK_UPGRADE_TIME = "last_check_upgrade_time";
    private final static String LAST_SHOW_DOT_TIME = "last_show_dot_time";
    private final static String LAST_UPGRADE_TIME = "last_upgrade_time";
    private final static String LAST_UMUPGRADE_TIME = "last_upgrade_time2";
    /**
     * Public keys are visible to other classes, which can read them through getSp();
     * readHardDecode repeats the literal of IS_HARDWARE_DECODE, so the two must change together.
     */
    public final static String IS_HARDWARE_DECODE = "is_hardware_decode";
    public final static String SHOWN_HARDWARE_DECODE_TIPS = "shown_hardware_decode_tips";
    public final static String SHOULD_SHOW_HARDDECODE = "should_show_harddecode";
    public final static String SHOULD_SHOW_GAMECENTER = "should_show_gamecenter";
    public final static String VIDEOAD_FULLSCREEN_TOUCH = "videoAd_fullScreen_Touch";
    public final static String LAST_VERSION_CODE = "last_version_code";
    public final static String IS_SHOW_DANMU = "is_show_danmu";
    public final static String IS_SHOW_MEDIAV = "is_show_mediav";
    public final static String IS_DELETE_RAW_VIDEO = "is_delete_raw_video";
    private final static String OFFLINE_PUSH_LAST_TIME = "offline_push_last_time";
    private final static String MOVIE_LATEST_ORDER_TIME = "movie_latest_order_time";//大片最新一次成功交易的订单时间
    private final static String MOVIE_LATEST_EXPIRED_TIME = "movie_latest_expired_time";//大片最新一次过期时间
    private final static String DONWLOADED_VIDEO_PATH = "downloaded_video_path";
    private final static String GUIDE_VERSION= "guideVersion";
    private final static String LAST_GUIDE_VERSION= "lastGuideVersion";
    private final static String MAGIC_POCKET_CHECK_KEY= "magic_pocket_check_key";
    private final static String IMAGE_HTTP_CONF="image_http_conf";

    /**
     * Loaded at construction, with an empty string when nothing was saved; setMagicPocketCheckKey
     * updates this field and commits the key together.
     */
    String magicPocketCheckKey;
    /**
     * Selectors passed as the second argument of setBoolean; each value picks the flag it writes.
     */
    public final static int NET_TIPS_FLAG = 0;

    public final static int OPTIMIZATION_MODE_FLAG = 1;

    public final static int START_APP_FIRST_FLAG = 2;

    public final static int BOOT_PAGE_SHOW_FLAG = 3;
    public final static int START_MAGIC_POCKER_FLAG = 4;
    /**
     * setBoolean has no case for this value, so passing it there falls to default and changes
     * nothing; the push switch is written through setIsOPenService.
     */
    public final static int IS_START_PUSH_SERVICE = 5;
    public final static int FLAG_USE_2G_3G_NETWORK = 6;

    /**
     * Zero means nothing is stored yet; on that first construction the constructor replaces it
     * with the current time and commits it.
     */
    private long lastPushTime = 0;
    private boolean nettips = false;


    private boolean optimode = false;
    private String unUpgradeVersion = null;
    public static final String KEY_DOWNLOAD_COUNT="key_download_count";

    private int notUpgradeVersion = 0;
    private long notUpgradeTime = 0;
    private boolean start_app_first = false; // true yes, false no
    private boolean mySubscriptionFirstClickAdd = false;// true yes, false no
    private long lastCheckUpgradeTime = 0; //上次检测升级的时间
    /**
     * Both are static and stay null until the constructor runs; every writer checks editor and
     * silently skips the commit while it is null.
     */
    private static SharedPreferences.Editor editor = null;
    private static SharedPreferences sp = null;
    private static AppSettings settings = null;
    private boolean isShowUpgrade = false;
    private boolean bootPagershow = true;//start intro image
    private boolean startMagicPocker = false;
    private boolean magicPockerIsShow = false;// App 魔盒是否显示过了
    private boolean isOpenService = true;// 是否开启推送服务

    private boolean isUse2G3GNetwork = true;// 是否开启2G、3G网络
    private boolean isGameEntryClicked = false;// 游戏入口是否点击过
    private boolean isExistLeftPageMagicNew = false;//左侧分享页面是否有新视频
    private boolean isHardwareDecoding = false;
    /**
     * Three states: -1 when never stored, 0 after hadShownHardDecodingTips handled its first call,
     * 1 once setShownHardDecodeTips has run.
     */
    private int hasShownHardDecodeTips;
    private int shouldShowHardDecode; // -1不提示开关，1提示开关。
    private int showGameCenter; // 0不展示游戏中心，1展示游戏中心。
    private int videoAdFullScreenTouch;
    /**
     * -1 when never stored, so the first needRequestCloudConfig call always sees a different
     * version code.
     */
    private int lastVersionCode;
    private long lastupgradeTime = 0;
    private long lastupgradeTime2 = 0;

    /**
     * Writes only when the editor exists and the string is non-empty, so null or "" keep the old
     * location; it fetches a fresh editor and stores it in the shared static field, which later
     * writers then reuse.
     */
    public void setLocationStr(String locStr) {
        if (editor != null && !TextUtils.isEmpty(locStr)) {
            editor = sp.edit();
            editor.putString(LOCATION_STR, locStr);
            editor.commit();
        }
    }

    /**
     * Read from preferences on each call and null when never stored; sp must already be set by
     * getInstance, or the call throws a NullPointerException.
     */
    public String getLocationStr() {
        String loc_str = sp.getString(LOCATION_STR, null);
        return loc_str;
    }

    public void setNetIP(String ip) {
        if (editor != null) {
            editor = sp.edit();
            editor.putString(NET_IP, ip);
            editor.commit();
        }
    }

    /**
     * Lookup in three steps: the static cache, then SharedVideoUtils, then the stored NET_IP with
     * "" as default. Whichever step yields a non-empty value fills the cache, so later calls
     * return it without asking again.
     */
    public String getNetIP() {
        if (TextUtils.isEmpty(netIP)) {
            netIP = SharedVideoUtils.getInstance().getNetIp();
            if (TextUtils.isEmpty(netIP)) {
                netIP = sp.getString(NET_IP, "");
            }
        }
        return netIP;
    }

    /**
     * Default is false until the confirmation is stored; like the other writers it does nothing
     * before the singleton exists.
     */
    public void setIsAnnouncementConfirmed(boolean isConfirmed) {
        if (editor != null) {
            editor = sp.edit();
            editor.putBoolean(IS_ANNOUNCEMENT_CONFIRMED, isConfirmed);
            editor.commit();
        }
    }

    public boolean getIsAnnouncementConfirmed() {
        return sp.getBoolean(IS_ANNOUNCEMENT_CONFIRMED, false);
    }

    /**
     * Stored under the share-video-records key and read back with false as default by the getter
     * below.
     */
    public void setAgreeShareVideoRecords(boolean isAgreed){
        if (editor != null){
            editor = sp.edit();
            editor.putBoolean(AGRRE_SHARE_VIDEO_RECORDS, isAgreed);
            editor.commit();
        }

    }

    public boolean getAgreeShareVideoRecords(){
        return sp.getBoolean(AGRRE_SHARE_VIDEO_RECORDS, false);
    }

    /**
     * Synchronized lazy singleton built on the application context rather than on any caller's
     * context; the first call runs the constructor, which also sets the static sp, editor, id and
     * version fields.
     */
    public static synchronized AppSettings getInstance() {
        if (settings == null) {
            // The returned application instance is discarded; the context comes from the static
            // getApplicationContext call on the next line.
            QihuVideoApplication.getInstance();
            settings = new AppSettings(QihuVideoApplication.getApplicationContext().getApplicationContext()
                    .getApplicationContext().getApplicationContext().getApplicationContext());
        }
        return settings;
    }

    /**
     * The static id, versionName and versionCode are filled here, so static users such as
     * getUpgradeLog see null or zero for them until getInstance has run once.
     */
    private AppSettings(Context context) {
        id = AppInfo.getDeviceId(context);
        versionName = AppInfo.getAppVersionName(context);
        versionCode = AppInfo.getAppVersionCode();
        sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        if (sp != null) {
            editor = sp.edit();
            nettips = sp.getBoolean(NET_TIPS_KEY, true);
            optimode = sp.getBoolean(OPTIMIZATION_MODE, false);
            lastPushTime = sp.getLong(LAST_PUSHTIME_KEY, 0);
            start_app_first = sp.getBoolean(START_APP_FIRST, false);
            mySubscriptionFirstClickAdd = sp.getBoolean(MySubscriptionFirstClickAdd, false);
            bootPagershow = sp.getBoolean(BOOT_PAGE_SHOW, true);
            notUpgradeVersion = sp.getInt(NOT_UPGRADE_VERSION, 0);
            notUpgradeTime = sp.getLong(NOT_UPGRADE_TIME, 0);
            // First launch: stamping the current time gives later push-interval checks a starting
            // point instead of zero.
            if (lastPushTime == 0) {
                lastPushTime = System.currentTimeMillis();
                setLastPushTime(lastPushTime);
            }
            unUpgradeVersion = sp.getString(UNUPGRADE_VERSION, "");
            // createTime defaults to now when absent but is not written back here; clearLog is
            // what persists a new period start.
            createTime = sp.getLong("createTime", System.currentTimeMillis());
            playNumber = sp.getInt("playNumber", 0);
            lastVersion = sp.getString("lastVersion", "");
            isFirstStartOneday = sp.getBoolean("isFirstStartOneday", true);

            // This local int shadows the static lastVersion string read just above; isShowGuide
            // reads the static string, so that read must stay before the check.
            int lastVersion = sp.getInt(LAST_GUIDE_VERSION, 0);
            int curVersion = getGuideVersion(context);
            Log.e("jy", "guideVersion: " + curVersion+" == "+lastVersion);
            // The guide is re-shown when the manifest guide version differs from the stored one,
            // or when isShowGuide reports a new or upgraded install with the promotion page on.
            // Example: stored 2, manifest 3, so start_app_first is cleared in memory and 3 is
            // stored.
            if(curVersion != lastVersion || isShowGuide()) {
                //如果引导页的版本号发生变化，认为启动页标志失效
                start_app_first = false;
                setGuideVersion(curVersion);
            }

            startMagicPocker = sp.getBoolean(START_MAGIC_POCKER, false);
            isShowUpgrade = sp.getBoolean(IS_SHOW_UPGRADE, false);
            magicPockerIsShow = sp.getBoolean(MAGIC_POCKET_ISSHOW, false);
            magicPocketOverTime = sp.getLong(MAGIC_POCKET_OVER_TIME, 0);
            playErrorTimeEveryday = sp.getInt(PLAYERRORTIMEEVERYDAY, 0);
            playTimeEveryday = sp.getLong(PLAYTIMEEVERDAY, 0);
            isOpenService = sp.getBoolean(IS_OPEN_PUSH_SERVICE, true);
            isUse2G3GNetwork = sp.getBoolean(IS_USE_2G_3G_NETWORK, true);
            mDefaultSDCard = sp.getInt(DONWLOADED_VIDEO_PATH, 0);// 默认0:内存,1:外存
            isGameEntryClicked = sp.getBoolean(GAME_ENTRY_CLICKED, false);
            isExistLeftPageMagicNew = sp.getBoolean(LEFT_PAGE_MAGIC_NEW, false);
            lastCheckUpgradeTime = sp.getLong(LAST_CHECK_UPGRADE_TIME, 0);
            lastShowDotTime = sp.getLong(LAST_SHOW_DOT_TIME, 0);
            lastupgradeTime = sp.getLong(LAST_UPGRADE_TIME, 0);
            lastupgradeTime2 = sp.getLong(LAST_UMUPGRADE_TIME, 0);

            isHardwareDecoding = sp.getBoolean(IS_HARDWARE_DECODE, false);
            // -1 marks the tips state as never stored; see hadShownHardDecodingTips for how it
            // moves to 0.
            hasShownHardDecodeTips = sp.getInt(SHOWN_HARDWARE_DECODE_TIPS, -1);
            shouldShowHardDecode = sp.getInt(SHOULD_SHOW_HARDDECODE, -1);
            showGameCenter = sp.getInt(SHOULD_SHOW_GAMECENTER, 0);
            videoAdFullScreenTouch = sp.getInt(VIDEOAD_FULLSCREEN_TOUCH, 0);
            lastVersionCode = sp.getInt(LAST_VERSION_CODE, -1);
            magicPocketCheckKey = sp.getString(MAGIC_POCKET_CHECK_KEY, "");
        }
    }

    /**
     * Compares the installed version name with the static lastVersion loaded by the constructor.
     * On a mismatch, which includes a first install where nothing is stored, the result comes from
     * RecommAppDownloadManager.isShowPromotionPage(); with equal names it is false.
     */
    private boolean isShowGuide() {
        boolean isUpgrade;
        QihuVideoApplication.getInstance();
        String  curvor = AppInfo.getAppVersionName(QihuVideoApplication.getApplicationContext().getApplicationContext()
                .getApplicationContext().getApplicationContext().getApplicationContext());
        if(!curvor.equals(lastVersion)) {
            //说明新安装或者升级了
            isUpgrade = RecommAppDownloadManager.getInstance().isShowPromotionPage();
        } else {
            isUpgrade = false;
        }
        return isUpgrade;
    }

    /**
     * @return the isOPenService
     */
    public boolean getIsOPenService() {
        return isOpenService;
    }

    public boolean isHardwareDecoding() {
        return isHardwareDecoding;
    }

    /**
     * 在设置时，如果没有置该值，则设为0，代表不再提示。开启硬解开关只提示一次。
     *
     * @return 是否已提示过硬解码。
     */
    public boolean hadShownHardDecodingTips() {
        // The first call after a fresh install finds -1, stores 0 and returns true, so no tip is
        // shown then. Later calls see 0 and return false until setShownHardDecodeTips sets 1,
        // after which they return true.
        if (hasShownHardDecodeTips == -1) {
            hasShownHardDecodeTips = 0;
            if (editor != null) {
                editor.putInt(SHOWN_HARDWARE_DECODE_TIPS, hasShownHardDecodeTips);
                editor.commit();
            }
            return true;
        }

        if (hasShownHardDecodeTips == 1) {
            return true;
        }
        return false;
    }

    public boolean getIsUse2G3GNetwork() {
        return isUse2G3GNetwork;
    }

    /**
     * @param isOpenService the isOPenService to set
     */
    public void setIsOPenService(boolean isOpenService) {
        // The field changes even when the editor is null, so the new value holds for this process
        // but is not persisted.
        this.isOpenService = isOpenService;
        if (editor != null) {
            editor.putBoolean(IS_OPEN_PUSH_SERVICE, isOpenService);
            editor.commit();
        }
    }

    public void setIsUse2G3GNetwork(boolean checked) {
        this.isUse2G3GNetwork = checked;
        if (editor != null) {
            editor.putBoolean(IS_USE_2G_3G_NETWORK, isUse2G3GNetwork);
            editor.commit();
        }
    }

    public boolean getMagicPockerIsShow() {
        return magicPockerIsShow;
    }

    public void setMagicPockerIsShow(boolean checked) {
        this.magicPockerIsShow = checked;
        if (editor != null) {
            editor.putBoolean(MAGIC_POCKET_ISSHOW, checked);
            editor.commit();
        }
    }

    /**
     * Static pair: the field is filled by the constructor, so a read before getInstance returns
     * the declared default false.
     */
    public static boolean isFirstStartOneday() {
        return isFirstStartOneday;
    }

    public static void setFirstStartOneday(boolean flag) {
        isFirstStartOneday = flag;
        if (editor != null) {
            editor.putBoolean("isFirstStartOneday", flag);
            editor.commit();
        }
    }

    public static String id = null;
    public static String versionName = null;
    public static int versionCode;
    public static long createTime = 0;
    public static int playNumber = 0;
    public static boolean isFirstStartOneday = false;
    //当前版本和上一次使用的版本是否相同 0=相同 1=没信息 2=不同
    public static int ins = 0;
    private static String lastVersion = "";
    private static long magicPocketOverTime = 0;
    private static int playErrorTimeEveryday = 0;
    private static long playTimeEveryday = 0;

    /**
     * Start of the current counting period for the daily statistics, moved forward by clearLog.
     */
    public static long getCreateTime() {
        return createTime;
    }

    public static int getPlayNumber() {
        return playNumber;
    }

    /**
     * Updates the static count first, so the value is kept in memory even when the commit is
     * skipped for a null editor.
     */
    public static void setPlayNumber(int playNumber) {
        AppSettings.playNumber = playNumber;
        if (editor != null) {
            editor.putInt("playNumber", playNumber);
            editor.commit();
        }
    }

    public void setHomeResumeTime(long time) {
        if (editor != null) {
            editor.putLong(HOME_FLUSH_TIME, time);
            editor.commit();
        }
    }

    /**
     * Falls back to 0 when preferences are not loaded yet, like the other direct readers below.
     */
    public long getHomeResumeTime() {
        if (sp != null) {
            return sp.getLong(HOME_FLUSH_TIME, 0);
        }
        return 0;
    }

    /**
     * Resets the play count, daily play time and error count to zero and starts a new period at
     * time, with all four keys in one commit; with a null editor only the fields are reset.
     */
    public static void clearLog(long time) {
        playNumber = 0;
        playErrorTimeEveryday = 0;
        playTimeEveryday = 0;
        createTime = time;
        if (editor != null) {
            editor.putInt("playNumber", playNumber);
            editor.putLong("createTime", createTime);
            editor.putLong(PLAYTIMEEVERDAY, playTimeEveryday);
            editor.putInt(PLAYERRORTIMEEVERYDAY, playErrorTimeEveryday);
            editor.commit();
        }
    }

    /**
     * Builds the upgrade log sent at app start.
     */
    public static HashMap<String, String> getUpgradeLog(int callThisAppType) {
        HashMap<String, String> upgradeLog = new HashMap<String, String>();

        // Re-reads the stored version on each call and needs sp to exist already; the getInstance
        // calls below only cover a null editor.
        lastVersion = sp.getString("lastVersion", "");
        // 第一次安装
        if ("".equals(lastVersion)) {
            // ins is 1 when nothing is stored, 2 when the stored name differs from versionName,
            // and 0 otherwise; in the first two cases the current name is saved, so a second call
            // in the same install yields 0.
            ins = 1;
            if (editor == null) {
                getInstance();
            }
            editor.putString("lastVersion", versionName);
            editor.commit();
        }
        // 版本更新
        else if (!versionName.equals(lastVersion)) {
            ins = 2;
            if (editor == null) {
                getInstance();
            }
            editor.putString("lastVersion", versionName);
            editor.commit();
        }
        // 版本相同
        else {
            ins = 0;
        }
        // The device id is sent as its MD5 hash; when the id is null, null is put under "d".
        String myId = null;
        if (id != null) {
            myId = Utils.MD5Encode(id);
        } else {
            myId = id;
        }

        upgradeLog.put("d", myId);
        upgradeLog.put("ins", String.valueOf(ins));
        upgradeLog.put("vername", versionName);
        upgradeLog.put("type", String.valueOf(callThisAppType));

        // Model, SDK level, release and manufacturer are each passed through
        // EncryptUtil.encodeToString before being added to the map.
        upgradeLog.put("m", EncryptUtil.encodeToString(Build.MODEL));
        upgradeLog.put("sdk", EncryptUtil.encodeToString(String.valueOf(Build.VERSION.SDK_INT)));
        upgradeLog.put("rel", EncryptUtil.encodeToString(Build.VERSION.RELEASE));
        upgradeLog.put("man", EncryptUtil.encodeToString(Build.MANUFACTURER));

        return upgradeLog;
    }

    public boolean getBootPagerShow() {
        return bootPagershow;
    }

    private void setBootPagerShow(boolean checked) {
        bootPagershow = checked;
        if (editor != null) {
            editor.putBoolean(BOOT_PAGE_SHOW, checked);
            editor.commit();
        }
    }

    public boolean isNettips() {
        return nettips;
    }

    public boolean getStartMagicPocker() {
        return startMagicPocker;
    }

    /**
     * 关闭魔盒开关时，移除video列表
     *
     * @param checked
     */
    private void setStartMagicPocker(boolean checked) {
        // The handler is built on the calling thread, so that thread needs a Looper. The flag is
        // committed at once, while removing all MagicProvider entries runs on a later pass of the
        // queue and only when the switch is turned off.
        final boolean isDel = checked;

        startMagicPocker = checked;
        if (editor != null) {
            editor.putBoolean(START_MAGIC_POCKER, checked);
            editor.commit();
        }

        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                if(!isDel) {
                    MagicProvider.getInstance().removeAll();
                }
            }
        });
    }

    private void setNettips(boolean nettips) {
        this.nettips = nettips;
        if (editor != null) {
            editor.putBoolean(NET_TIPS_KEY, this.nettips);
            editor.commit();
        }
    }

    public boolean isOptimode() {
        return optimode;
    }

    private void setOptimode(boolean optimode) {
        this.optimode = optimode;
        if (editor != null) {
            editor.putBoolean(OPTIMIZATION_MODE, this.optimode);
            editor.commit();
        }
    }

    private void setStartAppFirst(boolean checked) {
        start_app_first = checked;
        if (editor != null) {
            editor.putBoolean(START_APP_FIRST, checked);
            editor.commit();
        }
    }

    /**
     * Public because the constructor and callers both stamp this time; the field is updated even
     * when the commit is skipped.
     */
    public void setLastPushTime(long lastPushTime) {
        this.lastPushTime = lastPushTime;
        if (editor != null) {
            editor.putLong(LAST_PUSHTIME_KEY, this.lastPushTime);
            editor.commit();
        }
    }

    public boolean getStartAppFirst() {
        return start_app_first;
    }

    public long getLastPushTime() {
        return lastPushTime;
    }

    public boolean getMySubscriptionFirstClickAdd() {
        return mySubscriptionFirstClickAdd;
    }

    public void setMySubscriptionFirstClickAdd(boolean checked) {
        mySubscriptionFirstClickAdd = checked;
        if (editor != null) {
            editor.putBoolean(MySubscriptionFirstClickAdd, checked);
            editor.commit();
        }
    }

    /**
     * A null version is ignored and the previous value kept; an empty string is accepted and
     * stored.
     */
    public void setUnUpgradeVersion(String version) {
        if (version != null) {
            this.unUpgradeVersion = version;
            if (editor != null) {
                editor.putString(UNUPGRADE_VERSION, this.unUpgradeVersion);
                editor.commit();
            }
        }
    }

    public String getUnUpgradeVersion() {
        return unUpgradeVersion;
    }

    public void setNotUpgradeVersion(int version) {
        // Zero is ignored, so it cannot clear a stored version; any other value replaces it.
        if (version != 0) {
            notUpgradeVersion = version;
            if (editor != null) {
                editor.putInt(NOT_UPGRADE_VERSION, version);
                editor.commit();
            }
        }
    }

    public void setNotUpgradeTime(long aTime) {
        // Time of the last "later" choice on the upgrade dialog, read back through
        // getNotUpgradeTime.
        notUpgradeTime = aTime;
        if (editor != null) {
            editor.putLong(NOT_UPGRADE_TIME, aTime);
            editor.commit();
        }
    }

    public int getNotUpgradeVersion() {
        return notUpgradeVersion;
    }

    /**
     *
     * @return 获取上次点击升级对话框稍后再说的时间
     */
    public long getNotUpgradeTime() {
        return notUpgradeTime;
    }

    public boolean getShowUpgrade() {
        return isShowUpgrade;
    }

    public void setShowUpgrade(boolean showUpgrade) {
        // The cached flag is updated before the commit, so getShowUpgrade sees the new value at
        // once.
        isShowUpgrade = showUpgrade;
        if (editor != null) {
            editor.putBoolean(IS_SHOW_UPGRADE, showUpgrade);
            editor.commit();
        }
    }

    /**
     * 设置魔盒到期时间
     *
     * @param time
     */
    public void setMagicPocketOverTime(long time) {
        if (editor != null) {
            editor.putLong(MAGIC_POCKET_OVER_TIME, time);
            editor.commit();
        }
    }

    public long getMagicPocketOverTime() {
        return magicPocketOverTime;
    }

    /**
     * 累加每天播放的时长
     *
     * @param newTime
     */
    public void setPlayTimeEveryday(long newTime) {
        // Adds newTime to the total saved under PLAYTIMEEVERDAY, re-read from a freshly fetched
        // preferences object rather than from the cached field, then caches and commits the sum.
        // Example: stored 300, newTime 120, so 420 is stored. Nothing is added while the editor is
        // null.
        long time = AppSettings.getInstance().getPlayTimeEveryday();
        if (editor != null) {
            QihuVideoApplication.getInstance();
            SharedPreferences sp = QihuVideoApplication.getApplicationContext().getApplicationContext()
                    .getApplicationContext().getApplicationContext().getApplicationContext()
                    .getSharedPreferences("settings", Context.MODE_PRIVATE);
            if (sp != null) {
                // The fresh editor replaces the shared static one, so later writers use it too.
                editor = sp.edit();
                time = sp.getLong(PLAYTIMEEVERDAY, 0);
            }
            playTimeEveryday = time + newTime;
            editor.putLong(PLAYTIMEEVERDAY, playTimeEveryday);
            editor.commit();
        }
    }

    /**
     * 获取每天播放的时长
     *
     * @return
     */
    public long getPlayTimeEveryday() {
        return playTimeEveryday;
    }

    /**
     * 累计每出现一次播放错误
     */
    public void addPlayTimeErrorEveryday() {
        // Same pattern as setPlayTimeEveryday with a step of one: a stored count of 4 becomes 5.
        int time = AppSettings.getInstance().getPlayTimeErrorEveryday();
        if (editor != null) {
            QihuVideoApplication.getInstance();
            SharedPreferences sp = QihuVideoApplication.getApplicationContext().getApplicationContext()
                    .getApplicationContext().getApplicationContext().getApplicationContext()
                    .getSharedPreferences("settings", Context.MODE_PRIVATE);
            if (sp != null) {
                editor = sp.edit();
                time = sp.getInt(PLAYERRORTIMEEVERYDAY, 0);
            }
            playErrorTimeEveryday = time + 1;
            editor.putInt(PLAYERRORTIMEEVERYDAY, playErrorTimeEveryday);
            editor.commit();
        }
    }

    /**
     * 获取每天播放出错次数
     *
     * @return
     */
    public int getPlayTimeErrorEveryday() {
        return playErrorTimeEveryday;
    }

    public static final int OPENED_THIS_APP_FORM_USER = 1;
    public static final int OPENED_THIS_APP_FORM_PUSH = 2;

    //下载到的文件夹路径0：App目录，1：外存，默认选中App目录
    private int mDefaultSDCard;
    private final String LOCATION_STR = "location_str";
    private final String NET_IP = "net_ip";
    private final String IS_ANNOUNCEMENT_CONFIRMED = "is_annoucement_confirmed";
    private final String AGRRE_SHARE_VIDEO_RECORDS = "agree_share_video_records";
    private static String netIP = "";


    public int getDownloadedVideoPath() {
        return mDefaultSDCard;
    }

    /**
     * 0：App目录
     * 1：外存
     */
    public void setDownloadedVideoPath(int sdCardType) {
        // The field is set even when the editor is null; the value is persisted only when the
        // editor exists, through a freshly fetched editor.
        mDefaultSDCard = sdCardType;
        if (editor != null) {
            QihuVideoApplication.getInstance();
            SharedPreferences sp = QihuVideoApplication.getApplicationContext().getApplicationContext()
                    .getApplicationContext().getApplicationContext().getApplicationContext()
                    .getSharedPreferences("settings", Context.MODE_PRIVATE);
            if (sp != null) {
                editor = sp.edit();
            }
            editor.putInt(DONWLOADED_VIDEO_PATH, sdCardType);
            editor.commit();
        }
    }

    private final String FIRST = "first";
    private final String HOME_FLUSH_TIME = "home_flush_time";

    /**
     * Changes only the in-memory switch; writeHardDecode must follow to persist it. Turning it on
     * also marks the tips as shown, which is committed at once.
     */
    public void setHardDecode(boolean b) {
        this.isHardwareDecoding = b;
        if (isHardwareDecoding && hasShownHardDecodeTips != 1) {
            setShownHardDecodeTips();
        }
    }

    public void writeHardDecode() {
        if (editor != null) {
            editor.putBoolean(IS_HARDWARE_DECODE, isHardwareDecoding);
            editor.commit();
        }
    }

    /**
     * Reloads the stored switch and discards a value set by setHardDecode but not yet written.
     */
    public void readHardDecode() {
        isHardwareDecoding = sp.getBoolean("is_hardware_decode", false);
    }

    public void setShownHardDecodeTips() {
        // Returns early at 1, so the tips state is committed at most once.
        if (hasShownHardDecodeTips == 1) {
            return;
        }
        hasShownHardDecodeTips = 1;
        if (editor != null) {
            editor.putInt(SHOWN_HARDWARE_DECODE_TIPS, hasShownHardDecodeTips);
            editor.commit();
        }
    }

    /**
     * Routes a boolean to the private setter picked by what; an unknown value falls to default and
     * changes nothing.
     */
    public void setBoolean(boolean flag, int what) {
        switch (what) {
            case NET_TIPS_FLAG:
                setNettips(flag);
                break;
            case OPTIMIZATION_MODE_FLAG:
                setOptimode(flag);
                break;
            case START_APP_FIRST_FLAG:
                setStartAppFirst(flag);
                break;
            case BOOT_PAGE_SHOW_FLAG:
                setBootPagerShow(flag);
                break;
            case START_MAGIC_POCKER_FLAG:
                setStartMagicPocker(flag);
                break;
            case FLAG_USE_2G_3G_NETWORK:
                setIsUse2G3GNetwork(flag);
                break;
            default:
                break;
        }
    }

    public boolean isGameEntryClicked() {
        return isGameEntryClicked;
    }

    public void setGameEntryClicked(boolean isClicked) {
        isGameEntryClicked = isClicked;
        if (editor != null) {
            editor.putBoolean(GAME_ENTRY_CLICKED, isClicked);
            editor.commit();
        }
    }

    public boolean isLeftPageMagicNew() {
        return isExistLeftPageMagicNew;
    }

    public void setLeftPageMagicNew(boolean leftPageMagicNew) {
        isExistLeftPageMagicNew = leftPageMagicNew;
        if (editor != null) {
            editor.putBoolean(LEFT_PAGE_MAGIC_NEW, leftPageMagicNew);
            editor.commit();
        }
    }

    public SharedPreferences getSp() {
        return sp;
    }

    public long getLastCheckUpgradeTime() {
        return lastCheckUpgradeTime;
    }

    public void setLastCheckUpgradeTime(long lastCheckUpgradeTime) {
        // Keeps the first time of each day: a new value on the same day as the stored one is
        // dropped. Example: stored at 09:00 today, a call with 21:00 today changes nothing, while
        // a call tomorrow is stored. With nothing stored, 0 is compared, so a current time is
        // accepted.
        if (DateUtil.isSameDay(this.lastCheckUpgradeTime, lastCheckUpgradeTime)) {
            return;
        }
        this.lastCheckUpgradeTime = lastCheckUpgradeTime;
        if (editor != null) {
            editor.putLong(LAST_CHECK_UPGRADE_TIME, this.lastCheckUpgradeTime);
            editor.commit();
        }
    }

    private long lastShowDotTime = 0; // 上次显示右上角我的订阅带"."的日期
    public long getLastShowDotTime() {
        return lastShowDotTime;
    }

    public void setLastShowDotTime(long lastShowDotTime) {
        // Same first-time-of-the-day rule as setLastCheckUpgradeTime, for the subscription dot.
        if (DateUtil.isSameDay(this.lastShowDotTime, lastShowDotTime)) {
            return;
        }
        this.lastShowDotTime = lastShowDotTime;
        if (editor != null) {
            editor.putLong(LAST_SHOW_DOT_TIME, this.lastShowDotTime);
            editor.commit();
        }
    }

    public long getLastupgradeTime() {
        return lastupgradeTime;
    }

    public void setLastupgradeTime(long lastupgradeTime) {
        // Same first-time-of-the-day rule, for LAST_UPGRADE_TIME.
        if (DateUtil.isSameDay(this.lastupgradeTime, lastupgradeTime)) {
            return;
        }

        this.lastupgradeTime = lastupgradeTime;
        if (editor != null) {
            editor.putLong(LAST_UPGRADE_TIME, this.lastupgradeTime);
            editor.commit();
        }
    }

    public long getLastupgradeTime2() {
        return lastupgradeTime2;
    }

    public void setLastupgradeTime2(long lastupgradeTime2) {
        // Same rule again, kept under its own key so both upgrade times advance independently.
        if (DateUtil.isSameDay(this.lastupgradeTime2, lastupgradeTime2)) {
            return;
        }

        this.lastupgradeTime2 = lastupgradeTime2;
        if (editor != null) {
            editor.putLong(LAST_UMUPGRADE_TIME, this.lastupgradeTime2);
            editor.commit();
        }
    }

    /**
     * One-way switch: it only ever stores false, so isFirst turns false for good after the first
     * call.
     */
    public void setIsFirst() {
        if (editor != null) {
            editor.putBoolean(FIRST, false);
            editor.commit();
        }
    }

    /**
     * Returns true when nothing is stored or preferences are not loaded yet.
     */
    public boolean isFirst() {
        if (sp != null) {
            return sp.getBoolean(FIRST, true);
        }
        return true;
    }

    private int getGuideVersion(Context cont) {
        //读取mainfest中的guideVersion 标记作为版本号，如果没有配置则为0
        Object p =  AppInfo.getAppMetaData(cont,GUIDE_VERSION);
        // Any non-Integer metadata value also yields 0, the same as a missing entry.
        if(p != null && p instanceof Integer) {
            return (Integer)p;
        } else {
            return 0;
        }
    }

    private void setGuideVersion(int version) {
        // Zero and negative versions are not stored, so with no manifest entry the stored value
        // stays 0 and matches the default read.
        if(version > 0 && editor != null){
            editor.putInt(LAST_GUIDE_VERSION, version);
            editor.commit();
        }
    }

    /**
     * 是否显示硬解码开关标签。
     */
    public boolean getShouldShowHardDecode() {
        // Only 1 means show; the default -1 and 0 both return false.
        if (shouldShowHardDecode == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否显示硬解码开关标签。默认为-1，不显示标签。1 为显示标签。
     */
    public void setShouldShowHardDecode(int b) {
        shouldShowHardDecode = b;
        if (editor != null) {
            editor.putInt(SHOULD_SHOW_HARDDECODE, shouldShowHardDecode);
            editor.commit();
        }
    }

    /**
     * 是否展示游戏中心入口。默认不展示，按0处理。1展示。
     */
    public boolean getShouldShowGameCenter() {
        // Only 1 means show; 0 and any other stored value hide the entry.
        if (showGameCenter == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否展示游戏中心入口。默认不展示，按0处理。1展示。
     */
    public void setShouldShowGameCenter(int b) {
        showGameCenter = b;
        if (editor != null) {
            editor.putInt(SHOULD_SHOW_GAMECENTER, showGameCenter);
            editor.commit();
        }
    }

    public boolean isVideoAdFullScreenTouch() {
        // Only 1 enables the full-screen touch; the default 0 leaves it off.
        if (videoAdFullScreenTouch == 1) {
            return true;
        }
        return false;
    }

    /**
     * 视频广告全屏可点击。默认关闭，按0处理。1表示打开。
     */
    public void setShouldVideoAdFullScreenTouch(int b) {
        videoAdFullScreenTouch = b;
        if (editor != null) {
            editor.putInt(VIDEOAD_FULLSCREEN_TOUCH, videoAdFullScreenTouch);
            editor.commit();
        }
    }

    /**
     * 切换版本需要强制请求一次，加载新数据。
     */
    public boolean needRequestCloudConfig() {
        // With the same version code, a request is needed unless shouldShowHardDecode is exactly
        // 0, so the default -1 keeps asking. With a different code, including the -1 first run,
        // the new code is stored and true returned. Example: stored 5, current 6 gives true and
        // stores 6.
        if (lastVersionCode == versionCode) {
            if (shouldShowHardDecode == 0) {
                return false;
            }
            return true;
        } else {
            lastVersionCode = versionCode;
            if (editor != null) {
                editor.putInt(LAST_VERSION_CODE, versionCode);
                editor.commit();
            }
            return true;
        }
    }


    public long getOfflinePushLastTime() {
        if (sp != null) {
            return sp.getLong(OFFLINE_PUSH_LAST_TIME, 0);
        }
        return 0;
    }

    public void setOfflinePushLastTime(long lastTime) {
        // Negative times are ignored; 0 is accepted and stored.
        if (lastTime < 0) {
            return;
        }
        if (editor != null) {
            editor.putLong(OFFLINE_PUSH_LAST_TIME, lastTime);
            editor.commit();
        }
    }

    public long getMovieOderTime() {
        if (sp != null) {
            return sp.getLong(MOVIE_LATEST_ORDER_TIME, 0);
        }
        return 0;
    }

    public void setMovieOderTime(long lastTime) {
        // Same guard as setOfflinePushLastTime: a negative order time leaves the stored one in
        // place.
        if (lastTime < 0) {
            return;
        }
        if (editor != null) {
            editor.putLong(MOVIE_LATEST_ORDER_TIME, lastTime);
            editor.commit();
        }
    }

    public long getMovieExpiredTime() {
        if (sp != null) {
            return sp.getLong(MOVIE_LATEST_EXPIRED_TIME, 0);
        }
        return 0;
    }

    public void setMovieExpiredTime(long lastTime) {
        // Same guard: a negative expiry time leaves the stored one in place.
        if (lastTime < 0) {
            return;
        }
        if (editor != null) {
            editor.putLong(MOVIE_LATEST_EXPIRED_TIME, lastTime);
            editor.commit();
        }
    }

    public String getMagicPocketCheckKey(){
        return magicPocketCheckKey;
    }

    public void setMagicPocketCheckKey(String key){
        magicPocketCheckKey = key;
        if(editor != null){
            editor.putString(MAGIC_POCKET_CHECK_KEY, magicPocketCheckKey);
            editor.commit();
        }
    }

    public boolean getIsShowDanmu() {
        if (sp != null) {
            // Stored inverted: 0 means show and 1 means hide, so with nothing stored danmu is
            // shown.
            int value = sp.getInt(IS_SHOW_DANMU, 0);
            if (value == 0) return true;
            else return false;
        }
        return true;
    }

    public void setIsShowDanmu(boolean isShow) {
        if (editor != null) {
            // true is written as 0 and false as 1, the mapping getIsShowDanmu reads.
            if (isShow) {
                editor.putInt(IS_SHOW_DANMU, 0);
            } else {
                editor.putInt(IS_SHOW_DANMU, 1);
            }
            editor.commit();
        }
    }

    public void setDownloadMaxCount(int count) {
        if (editor != null) {
            editor.putInt(KEY_DOWNLOAD_COUNT, count);
            editor.commit();
        }
    }

    public int getDownloadMaxCount() {
        if (sp != null) {
            // Three parallel downloads by default when nothing is stored or preferences are not
            // loaded.
            return sp.getInt(KEY_DOWNLOAD_COUNT, 3);
        }
        return 3;
    }

    public boolean getIsRetainLocalVideo() {
        if (sp != null) {
            // The retain flag is stored under IS_DELETE_RAW_VIDEO, and true is the default when
            // nothing is stored.
            return sp.getBoolean(IS_DELETE_RAW_VIDEO, true);
        }
        return true;
    }

    public void setIsRetainLocalVideo(boolean isRetain) {
        if (editor != null) {
            editor.putBoolean(IS_DELETE_RAW_VIDEO, isRetain);
            editor.commit();
        }
    }

    public String getImageConfig() {
        if (sp != null) {
            // null when no image configuration was stored or preferences are not loaded.
            return sp.getString(IMAGE_HTTP_CONF, null);
        }
        return null;
    }

    public void setImageConfig(String config) {
        if (editor != null) {
            editor.putString(IMAGE_HTTP_CONF, config);
            editor.commit();
        }
    }
}
