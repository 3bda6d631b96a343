/*
 * Keeps the single list of unfinished video download tasks and, through a lazily created group
 * manager, the finished downloads, and answers lookups against both. Construction fixes the cache
 * folder and then rebuilds tasks from the database rows returned by findDownloadings. Tasks move
 * from waiting to downloading in nextTask, which startSequence calls until the number of running
 * tasks reaches the configured maximum. Stopping, deleting or finishing a task calls startSequence
 * or resumeAllDownloading to refill free slots. Most access to the task list is guarded by locking
 * on the list itself, and a few methods also lock on the provider.
 */
package com.qihoo.video.download;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.download.impl.VideoTaskFactory;
import com.qihoo.download.impl.video.VideoDownloadTask;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.database.SQLiteHelper;
import com.qihoo.video.model.DownloadGroup;
import com.qihoo.video.utils.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs as one eagerly built instance; the constructor is private and callers use getInstance.
 */
public class CommonProvider extends AbsDownloadDataProvider {

    /**
     * 下载线程池
     */
    public static final int THREAD_COUNT = 3;

    /**
     * Built when the class loads, so the constructor's database read and cache folder setup run at
     * that moment.
     */
    private static CommonProvider INSTANCE = new CommonProvider();

    /**
     * 下载中任务列表
     */
    private List<VideoDownloadTask> mDownloadTaskList = new ArrayList<VideoDownloadTask>();

    /**
     * videoId group manager
     * 已完成下载任务管理器
     */
    private DownloadedGroupManager mGroupManager = null;

    private SQLiteHelper mHelper = null;

    /**
     * 下载视频缓存的目录
     */
    private String mDataCacheDir;
    private LockTool mLock = new LockTool();

    public static final CommonProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Builds one task for each unfinished row from the database and gives it the shared network
     * control, the cache folder and this provider as listener, so the rebuilt tasks report back
     * the same way as tasks added later.
     */
    private void initDownloadFormDatabase() {

        mHelper = SQLiteHelper.getInstance();
        ArrayList<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>(mHelper.findDownloadings());
        for (DownloadInfo info : downloadInfoList) {

            final VideoDownloadTask task = VideoTaskFactory.getInstance().buildDownloadTask(info);
            task.setCacheDir(mDataCacheDir);
            task.setNetworkControll(mNetworkControll);
            task.setTaskListener(this);
            mDownloadTaskList.add(task);
        }

        // Forces the group manager to exist before construction ends, because methods such as
        // setFinished, findDownloadRefUrls and getDownloadTotal read mGroupManager without the
        // null check.
        getDownloadedGroupManager();
    }

    public DownloadedGroupManager getDownloadedGroupManager() {
        if (mGroupManager == null) {
            mGroupManager = DownloadedGroupManager.createDownloadedTask();
        }

        return mGroupManager;
    }

    /**
     * The super call runs first, then the field initializers, so the task list and lock exist
     * before the body runs.
     */
    private CommonProvider() {
        super(THREAD_COUNT);

        // Must be set before initDownloadFormDatabase, because each rebuilt task is given this
        // folder.
        mDataCacheDir = QihuVideoApplication.getContext().getFilesDir().getAbsolutePath() +
                File.separator + "video";

        initDownloadFormDatabase();
    }

    /**
     * Picks the first task in list order whose status is waiting, marks it downloading, saves it
     * and notifies listeners before returning it; returns null when no task is waiting. It does
     * not start the task; startSequence does that.
     */
    public VideoDownloadTask nextTask() {
        Log.i("jy", "common provider nextTask");

        synchronized (mDownloadTaskList) {
            for (VideoDownloadTask task : mDownloadTaskList) {
                DownloadInfo info = task.getDownloadInfo();
                Log.d("jy", "nextTask() info title: " + info.getSubTitle() + ", status: " + info.getStatus() + ", info: " + info + ",task: " + task);
                if (info.getStatus() != DownloadStatus.STATUS_WAITING) {
                    continue;
                }

                // The status is changed and saved here, before the task runs, so another nextTask
                // call cannot pick the same task twice.
                info.setStatus(DownloadStatus.STATUS_DOWNLOADING);
                SQLiteHelper.getInstance().saveDownload(info);
                notifyDataChanged(info);
                return task;
            }
        }
        return null;
    }

    /**
     * Does nothing when the info has no task in the list. Otherwise the info joins the finished
     * groups before it leaves the list, so a lookup checking both places can still find it.
     */
    @Override
    protected void setFinished(DownloadInfo info) {
        final VideoDownloadTask task = findTask(info);

        if (task != null) {
            mGroupManager.add(info);

            synchronized (mDownloadTaskList) {
                mDownloadTaskList.remove(task);
            }
            SQLiteHelper.getInstance().saveDownload(info);

            resumeAllDownloading();
        }
    }


    /**
     * A task whose info is not yet listed is configured and appended; if the info is already
     * listed, the task passed in is stopped instead. Both branches then mark it waiting and ask
     * the base class to start it. refreshTask uses the second branch to put a running task back
     * into the queue.
     */
    public void addDownloadTask(VideoDownloadTask task, boolean isSupport3G) {
        DownloadInfo info = task.getDownloadInfo();
        synchronized (mDownloadTaskList) {
            if (findTask(info) == null) {

                // Sets the 3G flag on the network control object that every task here shares, so
                // it applies to all tasks and not only to this one.
                mNetworkControll.setAllow3GDownload(isSupport3G);
                task.setNetworkControll(mNetworkControll);
                task.setCacheDir(mDataCacheDir);
                task.setTaskListener(this);
                mDownloadTaskList.add(task);
            } else {
                //添加已存在的下载任务，暂停之
                task.stopDownload();
            }
        }
        task.waittingDownload();
        requestStart(info);
    }

    /**
     * Also changes the shared 3G flag, and only when the info has a listed task; the base request
     * goes ahead either way.
     */
    public void requestStart(DownloadInfo info, boolean isNoWifiDownload) {

        final VideoDownloadTask task = findTask(info);

        if (task != null) {
            mNetworkControll.setAllow3GDownload(isNoWifiDownload);
            task.waittingDownload();
        }

        super.requestStart(info);
    }

    /**
     * The database row is deleted before the task, so the row is gone even when deleteTask finds
     * no matching task.
     */
    public void removeDownloadingInfo(DownloadInfo info) {

        //从数据库中删除该下载信息
        SQLiteHelper.getInstance().deleteDownload(info, false);
        deleteTask(info);
    }

    public synchronized int getCount() {
        return mDownloadTaskList.size();
    }

    /**
     * Returns null when location is past the end; location must not be negative.
     */
    public synchronized DownloadInfo getAt(int location) {
        if (location < getCount()) {
            return mDownloadTaskList.get(location).getDownloadInfo();
        }
        return null;
    }

    /**
     * Matches by reference, not equals, so an equal but different DownloadInfo object gives -1.
     */
    public synchronized int getDownloadingOnIndex(DownloadInfo info) {
        DownloadInfo download = null;

        synchronized (mDownloadTaskList) {
            for (int i=0; i<mDownloadTaskList.size(); i++) {
                download = getAt(i);
                if (download == info) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Exact, case-sensitive comparison of the reference URL; entries with no reference URL are
     * skipped.
     */
    public DownloadInfo findByRefUrl(final String refUrl) {
        synchronized (mDownloadTaskList) {
            for (VideoDownloadTask task : mDownloadTaskList) {
                DownloadInfo info = task.getDownloadInfo();
                if (info.getRefUrl() != null) {
                    if (info.getRefUrl().compareTo(refUrl) == 0) {
                        return info;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 是否已经下载完成
     */
    public boolean hasDownloaded(String videoId, byte site) {

        if (videoId == null) {
            return false;
        }
        DownloadedGroupManager gm = getDownloadedGroupManager();
        DownloadInfo info = gm.getDownloadedInfo(videoId, site);
        if (info != null && info.getStatus() == DownloadStatus.STATUS_FINISHED) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for a null id, otherwise the episode numbers in progress followed by the
     * finished ones, with site and id matched (id ignoring case). For example, episode 5
     * downloading and episodes 1 and 2 finished gives [5, 1, 2]. An episode found in both places
     * appears twice.
     */
    public ArrayList<Integer> findDownloadIndexs(int site, String xstm) {
        if (xstm == null) {
            return null;
        }

        ArrayList<Integer> Indexs = new ArrayList<Integer>();

        synchronized (mDownloadTaskList) {
            final int total = mDownloadTaskList.size();

            for (int j = 0; j < total; j++) {
                DownloadInfo info = mDownloadTaskList.get(j).getDownloadInfo();
                DownloadKey dk = info.getDownloadKey();
                if (dk.catelog != site) {
                    continue;
                }

                if (xstm.equalsIgnoreCase(dk.id)) {
                    Indexs.add(dk.episode);
                }
            }
        }

        ArrayList<DownloadInfo> downloadedList = null;

        // For sites 2, 3 and 4 the finished entries are copied one by one through getAt; other
        // sites use the group's own info list.
        if (site == 2
                || site == 4
                || site == 3) {
            DownloadGroup group = mGroupManager.getDownloadGroup(xstm, site);

            if (group != null) {
                final int total = group.getCount();
                downloadedList = new ArrayList<DownloadInfo>(total);
                for (int i = 0; i < total; i++) {
                    downloadedList.add(group.getAt(i));
                }
            }

        } else {
            DownloadGroup group = getDownloadedGroupManager()
                    .getDownloadGroup(xstm, site);
            if (group != null) {
                downloadedList = group.getDownloadGroupInfos();
            }
        }

        //已缓存成功的

        if (downloadedList != null) {
            for (int i = 0; i < downloadedList.size(); i++) {

                DownloadInfo info = downloadedList.get(i);
                DownloadKey dk = info.getDownloadKey();
                if (dk.catelog != site) {
                    continue;
                }

                if (xstm.equalsIgnoreCase(dk.id)) {
                    Indexs.add(dk.episode);
                }
            }
        }
        return Indexs;
    }


    /**
     * Same scan as findDownloadIndexs, but it collects reference URLs and reads finished entries
     * only through getAt.
     */
    public ArrayList<String> findDownloadRefUrls(int site, String xstm) {
        if (xstm == null) {
            return null;
        }

        ArrayList<String> Indexs = new ArrayList<String>();

        synchronized (mDownloadTaskList) {
            final int total = mDownloadTaskList.size();

            for (int j = 0; j < total; j++) {
                DownloadInfo info = mDownloadTaskList.get(j).getDownloadInfo();
                DownloadKey dk = info.getDownloadKey();
                if (dk.catelog != site) {
                    continue;
                }

                if (xstm.equalsIgnoreCase(dk.id)) {
                    Indexs.add(dk.refUrl);
                }
            }
        }

        DownloadGroup group = mGroupManager.getDownloadGroup(xstm, site);

        ArrayList<DownloadInfo> downloadedList = null;

        if (group != null) {
            final int total = group.getCount();
            downloadedList = new ArrayList<DownloadInfo>(total);
            for (int i = 0; i < total; i++) {
                downloadedList.add(group.getAt(i));
            }

            //已缓存成功的

            if (downloadedList != null) {
                for (int i = 0; i < downloadedList.size(); i++) {

                    DownloadInfo info = downloadedList.get(i);
                    DownloadKey dk = info.getDownloadKey();
                    if (dk.catelog != site) {
                        continue;
                    }

                    if (xstm.equalsIgnoreCase(dk.id)) {
                        Indexs.add(dk.refUrl);
                    }
                }
            }
        }

        return Indexs;

    }

    /**
     * Finished entries only, looked up by id, site and episode; a null id gives null.
     */
    public DownloadInfo getDownloadedInfo(String videoId, byte site, int episode) {
        if (videoId == null) {
            return null;
        }
        DownloadedGroupManager gm = getDownloadedGroupManager();
        DownloadInfo info = gm.findDownloadInfoByEpisode(videoId, site, episode);
        if (info != null) {
            return info;
        }
        return null;
    }


    //下载中，查询视频，如选集下载等
    public DownloadInfo getDownloadInfo(String videoId, int site, int episode) {

        if (videoId == null) {
            return null;
        }

        DownloadInfo downloading = null;

        synchronized (mDownloadTaskList) {
            final int total = mDownloadTaskList.size();

            for (int i = 0; i < total; i++) {
                DownloadInfo info = mDownloadTaskList.get(i).getDownloadInfo();
                DownloadKey dk = info.getDownloadKey();
                if (dk.catelog != site) {
                    continue;
                }

                if (videoId.equalsIgnoreCase(dk.id)) {
                    if (episode == dk.episode) {
                        downloading = info;
                        return downloading;
                    }
                }
            }
        }

        DownloadGroup group = mGroupManager.getDownloadGroup(videoId, site);
        ArrayList<DownloadInfo> downloadedList = null;

        if (group != null && downloading == null) {
            final int total = group.getCount();
            downloadedList = new ArrayList<DownloadInfo>(total);
            for (int i = 0; i < total; i++) {
                downloadedList.add(group.getAt(i));
            }

            //已缓存成功的

            if (downloadedList != null) {
                for (int i = 0; i < downloadedList.size(); i++) {

                    DownloadInfo info = downloadedList.get(i);
                    DownloadKey dk = info.getDownloadKey();
                    if (dk.catelog != site) {
                        continue;
                    }

                    if (videoId.equalsIgnoreCase(dk.id)) {
                        if (episode == dk.episode) {
                            return info;
                        }
                    }
                }
            }
        }

        return downloading;
    }

    public boolean isExistVideoInDownloading(String videoId, int type, int episode, String refUrl) {
        if (videoId == null) {
            return false;
        }

        DownloadInfo info = this.findVideoInDownloading(videoId, type, episode, refUrl);
        if (info == null) {
            return false;
        }

        return true;
    }

    /**
     * Searches only the in-progress list.
     */
    public DownloadInfo findVideoInDownloading(String videoId, int type, int episode, String reUrl) {

        return getDownloadingInfo(videoId, type, episode, reUrl);
    }

    /**
     * An empty or null id returns null at once; otherwise it gives the first listed entry accepted
     * by match, in list order.
     */
    public DownloadInfo getDownloadingInfo(String xstm, int type, int episode, final String refUrl) {

        if (TextUtils.isEmpty(xstm)) {
            return null;
        }

        synchronized (mDownloadTaskList) {
            final int total = mDownloadTaskList.size();
            for (int i = 0; i < total; i++) { //下载链表
                DownloadInfo info = mDownloadTaskList.get(i).getDownloadInfo();
                if (match(info, xstm, type, episode, refUrl)) {
                    return info;
                }
            }
        }

        return null;
    }

    //下载完毕的
    public DownloadInfo getDownloadedInfo(String xstm, int type, int episode, final String refUrl) {

        if (TextUtils.isEmpty(xstm)) {
            return null;
        }

        DownloadGroup group = mGroupManager.getDownloadGroup(xstm, type);
        ArrayList<DownloadInfo> downloadQueue = null;

        if (group != null) {
            final int total = group.getCount();
            downloadQueue = new ArrayList<DownloadInfo>(total);
            for (int i = 0; i < total; i++) {
                downloadQueue.add(group.getAt(i));
            }

            //已缓存成功的

            for (int i = 0; i < total; i++) { //完成链表
                DownloadInfo download = downloadQueue.get(i);
                if (match(download, xstm, type, episode, refUrl)) {
                    return download;
                }
            }
        }


        return null;
    }


    /**
     * Unlike the three-argument getDownloadInfo, finished entries are checked before downloads in
     * progress, so a finished copy is returned first.
     */
    public DownloadInfo getDownloadInfo(String xstm, int type, int episode, final String refUrl) {

        DownloadInfo findInfo = getDownloadedInfo(xstm, type, episode, refUrl);
        if (findInfo == null) {
            findInfo = getDownloadingInfo(xstm, type, episode, refUrl);
            if (findInfo == null) {
                return null;
            }
        }

        return findInfo;
    }

    /**
     * Requires an exact, case-sensitive id and an equal type before the type-specific check. For
     * example, type 3 with a null refUrl gives false, and type 2 with episode 4 matches only a key
     * whose episode is 4. Unknown types give false.
     */
    public static boolean match(DownloadInfo info, String xstm, int type, int episode, final String refUrl) {
        if (info == null || info.getDownloadKey() == null) {
            return false;
        }

        DownloadKey dk = info.getDownloadKey();

        if (xstm == null || !xstm.equals(dk.id) || type != dk.catelog) {
            return false;
        }

        // 0、1 按 id 匹配；2、4 按集数匹配；3 按来源地址匹配
        switch (type) {
            case 0:
                return true;

            case 1:
                return true;

            case 2:
            case 4:
                if (episode == dk.episode) {
                    return true;
                }
                break;

            case 3:

                if (refUrl != null && refUrl.equals(dk.refUrl)) {
                    return true;
                }
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * For types other than 2 and 4 only the reference URL is checked and the id is only tested for
     * null; types 2 and 4 are looked up by id and episode.
     */
    public boolean isExistVideoInDownload(String xstm, int type, int episode, String refUrl) {

        if (xstm == null) {
            return false;
        }

        if (type != 2 &&
                type != 4) {

            return isRefUrl(refUrl);
        } else {
            DownloadInfo downloading = this.getDownloadInfo(xstm, type, episode);
            if (downloading != null) {
                return true;
            }

            return false;
        }
    }

    /**
     * Compares the key's xstm field with the argument ignoring case, then asks the finished groups
     * by the same value.
     */
    public boolean isExistVideoInDownload(String refUrl) {

        Log.e("nj"," xstm = " + refUrl);
        for(VideoDownloadTask task : mDownloadTaskList) {
            DownloadInfo info = task.getDownloadInfo();
            if(info.getDownloadKey().xstm.equalsIgnoreCase(refUrl)) {
                return true;
            }
        }

        DownloadedGroupManager gm = getDownloadedGroupManager();
        DownloadInfo info = gm.getDownloadInfo(refUrl);
        if(info != null) {
            return true;
        }

        return false;
    }

    /**
     * The manager's result is accepted only when its reference URL equals the argument ignoring
     * case.
     */
    public DownloadInfo getDownloadedInfo(String videoId, byte site, String refUrl) {
        if (videoId == null) {
            return null;
        }
        DownloadedGroupManager gm = getDownloadedGroupManager();
        DownloadInfo info = gm.getDownloadInfo(videoId, site, refUrl, "");

        if (info != null && info.getDownloadKey().refUrl.equalsIgnoreCase(refUrl)) {
            return info;
        }
        return null;
    }

    /**
     * Decided by the stored status, not by whether the task reports itself as running.
     */
    @Override
    protected boolean hasDownloadingTask() {
        synchronized (mDownloadTaskList) {
            for (VideoDownloadTask task : mDownloadTaskList) {
                DownloadInfo info = task.getDownloadInfo();
                if (info.getStatus() == DownloadStatus.STATUS_DOWNLOADING) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True when the id and catalogue match a download in progress (id ignoring case) or any
     * finished entry.
     */
    public boolean hasInOffline(String xstm, int catlog) {
        if (xstm == null) {
            return false;
        }

        synchronized (mDownloadTaskList) {
            final int total = mDownloadTaskList.size();

            for (int j = 0; j < total; j++) {
                DownloadInfo info = mDownloadTaskList.get(j).getDownloadInfo();
                DownloadKey dk = info.getDownloadKey();
                if (dk.catelog != catlog) {
                    continue;
                }

                if (xstm.equalsIgnoreCase(dk.id)) {
                    return true;
                }
            }
        }

        //已完成
        DownloadedGroupManager gm = getDownloadedGroupManager();
        if (gm.getDownloadedInfo(xstm, catlog) != null) {
            return true;
        }

        return false;
    }

    /**
     * True when the URL is known to either the finished groups or the in-progress list.
     */
    @Override
    protected boolean isRefUrl(String refUrl) {
        DownloadedGroupManager gm = getDownloadedGroupManager();
        DownloadInfo download = gm.findByUrl(refUrl);

        DownloadInfo downloading = findByRefUrl(refUrl);
        return download != null || downloading != null;
    }

    public DownloadGroup getDownloadGroup(final DownloadInfo info) {
        // Also returns null when mGroupManager has not been created yet.
        if (info == null || mGroupManager == null || info.getDownloadKey() == null) {
            return null;
        }

        return getDownloadedGroupManager().getDownloadGroup(info.getDownloadKey().id, info.getDownloadKey().catelog);
    }

    @Override
    protected void setTerminateAll(DownloadError error) {
        Log.i("jy", "CommonProvider terminate all error: " + error);
        if (mDownloadTaskList != null) {
            synchronized (mDownloadTaskList) {
                for (VideoDownloadTask task : mDownloadTaskList) {
                    DownloadInfo info = task.getDownloadInfo();
                    Log.i("jy", "CommonProvider terminate " + info.getSubTitle() + ", status: " + info.getStatus());
                    // Waiting tasks are marked with the error too, so they are held back along
                    // with the running ones; only running tasks need stopDownload.
                    if (info.getStatus() == DownloadStatus.STATUS_DOWNLOADING || info.getStatus() == DownloadStatus.STATUS_WAITING) {
                        //暂停下载
                        if (info.getStatus() == DownloadStatus.STATUS_DOWNLOADING) {
                            task.stopDownload();
                        }

                        info.setError(error);
                        notifyDataChanged(info);
                    }
                }
            }
        }
    }

    /**
     * Puts every terminated task back in the waiting state, then fills free slots with
     * startSequence while still holding the list lock.
     */
    @Override
    protected void onResume() {
        Log.i("jy", "CommonProvider resume");
        if (mDownloadTaskList != null) {

            synchronized (mDownloadTaskList) {
                for (VideoDownloadTask task : mDownloadTaskList) {
                    DownloadInfo info = task.getDownloadInfo();
                    Log.d("jy", "CommonProvider resume title: " + info.getSubTitle() + ", status: " + info.getStatus());

                    if (info.getStatus() == DownloadStatus.STATUS_TERMINAL) {
                        Log.i("jy", "CommonProvider resume one " + info.getSubTitle());
                        task.waittingDownload();
                        super.refreshAllDownloadStatus(info);
                    }
                }
                startSequence();
            }

        }
    }


    @Override
    protected int getDownloadingTotal() {
        return mDownloadTaskList.size();
    }

    /**
     * Sum of unfinished tasks and finished group entries.
     */
    @Override
    protected int getDownloadTotal() {

        return mDownloadTaskList.size() + mGroupManager.getCount();
    }

    /**
     * 获取选中的下载任务数
     */
    public synchronized int getDownloadingTaskCheckedCount() {
        int checkedCount = 0;
        for (int i = 0; i < getCount(); i++) {
            DownloadInfo info = getAt(i);
            if (info.getChecked()) {
                checkedCount++;
            }
        }
        return checkedCount;
    }

    /**
     * Runs from the end because removing an entry shifts later ones down. With checked entries at
     * 0 and 1 out of 3, it removes index 1 and then index 0, and no entry is skipped.
     */
    public synchronized void deleteDownloadingTask() {
        for (int i = getCount() - 1; i >= 0; i--) {
            DownloadInfo info = getAt(i);
            if (info.getChecked()) {
                removeDownloadingInfo(info);
            }
        }
    }

    /**
     * Takes the wake lock, then keeps starting waiting tasks while fewer than the configured
     * maximum are running. For example, with a maximum of 3, one running and two waiting, it
     * starts both and stops at 3. The lock is released when nextTask finds no waiting task.
     */
    @Override
    protected void startSequence() {
        mLock.acquireWakeLock();
        final int downloadMaxCount = AppSettings.getInstance().getDownloadMaxCount();
        Log.i("jy", "common provider nextTask, downloadMaxCount: " + downloadMaxCount);
        while (getWorkingTaskCount() < downloadMaxCount) {
            final VideoDownloadTask task = nextTask();
            if (task == null) {
                mLock.releaseWakeLock();
                //没有下载任务，return
                return;
            }

            task.startDownload();
        }
    }

    /**
     * Counts tasks that report themselves as running, which can differ from the stored status used
     * by hasDownloadingTask.
     */
    private int getWorkingTaskCount() {
        int taskCount = 0;
        if (mDownloadTaskList != null) {
            synchronized (mDownloadTaskList) {
                for (VideoDownloadTask task : mDownloadTaskList) {
                    Log.e("wcb", "getWorkingTaskCount() task: " + task.getDownloadInfo().getSubTitle()
                    + ",status: " + task.getDownloadInfo().getStatus()
                    + ", taskStatus: " + task.getDownloadStatus());

                    if (task.isDownloading()) {
                        taskCount++;
                    }
                }
            }
        }
        Log.e("wcb", "downloading task count: " + taskCount);
        return taskCount;
    }

    /**
     * Stopping frees a slot, so startSequence is called to start the next waiting task.
     */
    @Override
    protected void stopTask(DownloadInfo info) {
        Log.d("wcb", "stopTask info title:" + info.getSubTitle()
                + ", status: " + info.getStatus());

        VideoDownloadTask task = findTask(info);
        if (task != null) {
            task.stopDownload();
            //暂停下载任务之后，尝试启动等待中的下载任务
            startSequence();
        }
    }


    /**
     * 删除下载任务
     */
    @Override
    public void deleteTask(DownloadInfo info) {
        final VideoDownloadTask task = findTask(info);
        if (task != null) {
            task.deleteDownload();
            synchronized (mDownloadTaskList) {
                mDownloadTaskList.remove(task);
            }
            startSequence();
        }
    }

    /**
     * Uses equals, unlike getDownloadingOnIndex, and returns the first match.
     */
    private VideoDownloadTask findTask(final DownloadInfo info) {
        synchronized (mDownloadTaskList) {

            final int total = mDownloadTaskList.size();

            for (int i = 0; i < total; i++) {
                VideoDownloadTask task = mDownloadTaskList.get(i);

                if (task.getDownloadInfo().equals(info)) {
                    return task;
                }
            }
        }

        return null;
    }

    /**
     * With more tasks running than allowed, it walks from the end of the list and puts tasks with
     * download status 20 back into the queue through addDownloadTask until the count equals the
     * maximum. For example, 4 running with a maximum of 3 re-queues one task. With fewer running,
     * it fills slots with startSequence.
     */
    public void refreshTask() {
        synchronized (mDownloadTaskList) {
            int count = getWorkingTaskCount();
            int maxCount = AppSettings.getInstance().getDownloadMaxCount();
            if (count == maxCount) {
                return;
            }
            if (count >= maxCount) {
                for (int i = mDownloadTaskList.size() - 1; i >= 0; i--) {
                    VideoDownloadTask task = mDownloadTaskList.get(i);
                    if (count == maxCount) {
                        break;
                    }
                    if (task.getDownloadStatus() == 20) {
                        addDownloadTask(task, false);
                        count--;
                    }
                }
            } else {
                //如果总体的下载中任务数比设置的最大下载任务数少，重新获取一次
                startSequence();
            }
        }
    }

    /**
     * Handles tasks whose stored status says downloading but which are not running: each is
     * started while the running count is under the maximum, otherwise its status is set back to
     * waiting. That status change is not saved here.
     */
    @Override
    public void startLastDownloadingTask() {
        synchronized (mDownloadTaskList) {
            for (VideoDownloadTask task : mDownloadTaskList) {
                DownloadInfo info = task.getDownloadInfo();
                Log.i("jy", "common provider inDownloading: " + info.getStatus() + ", " + info.getSubTitle() + ", info: " + info);
                if (info.getStatus() == DownloadStatus.STATUS_DOWNLOADING && !task.isDownloading()) {
                    if (getWorkingTaskCount() < AppSettings.getInstance().getDownloadMaxCount()) {
                        task.startDownload();
                    } else {
                        info.setStatus(DownloadStatus.STATUS_WAITING);
                    }
                }
            }
        }

    }
}
