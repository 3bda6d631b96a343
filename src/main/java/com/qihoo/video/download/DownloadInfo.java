/*
 * Holds the state of one download task: its identifying DownloadKey, sizes, status, dates, segment
 * layout and playback flags. An instance can be built empty, from a key, or from a database Cursor
 * row whose columns are read by name. Equality and hashing depend only on the key, so two infos
 * with equal keys count as the same task in collections such as the played list. changeStatus(int)
 * turns integer status codes into DownloadStatus. changeErrorCode turns integer error codes into a
 * DownloadError, which setError(DownloadError) then turns into a user-facing message plus a
 * status. getLocalPlayPath picks a playable file among the final file and its temporary or merged
 * segment files.
 */
package com.qihoo.video.download;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.utils.FileNameCheckerUtil;
import com.qihoo.video.utils.FormatData;

import java.io.File;

public class DownloadInfo implements Comparable<DownloadInfo> {
	/**
	 * Values for downloadFrom; both non-Cursor constructors default to DOWNLOAD_FROM_THIS_APP,
	 * while the Cursor constructor takes whatever integer the row holds.
	 */
	public static final int DOWNLOAD_FROM_THIS_APP = 0x1;
	public static final int DOWNLOAD_FROM_HELPER = 0x2;
	public static final int DONWLOAD_FROM_SDCARD = 0x3;
    public static final int DONWLOAD_FROM_HTML = 0x4;
    /**
     * Left null only when the Cursor constructor gets a null cursor; equals, hashCode and the
     * title, subtitle, episode and refUrl getters all go through it, so those getters throw on a
     * null key.
     */
    DownloadKey key;
    int index;
    String localFile;
    float playPosition;
    /**
     * setDownloadedSize caps this at totalSize, but the Cursor constructor assigns the stored
     * value directly without that cap.
     */
    long downloadedSize;
    private long totalSize;
    public long deltaSize;
    /**
     * Read through getSpeed, which reports 0 unless the status is STATUS_DOWNLOADING; the Cursor
     * constructor resets it to 0 rather than restoring it.
     */
    public int speed;
    public long createdDate;
    private long downloadedDate;
    public DownloadStatus status;
    public DownloadType type;
    /**
     * Replaced by the stored tasktype when loaded from a Cursor; getLocalPlayPath uses it to
     * choose between segment file layouts.
     */
    public DownloadTaskType taskType = DownloadTaskType.CRACK_TASK;
    public boolean checked;
    public int downloadFrom;
    public boolean played = false;
    /**
     * Stored as an integer column and read back as true only for 1;
     * DownloadMagicPlayedManager.addTask sets it together with played just before deleting the
     * local file.
     */
    public boolean removeLocalFile = false;
    
    // 分段下载任务相关
    public boolean isRequestSegment = false;
    /**
     * Together with segmentCount, restored from the segmentSize and segmentCount columns by the
     * Cursor constructor.
     */
    private long segmentSize;
    /**
     * A count above 1 makes getLocalPlayPath look for a merged "_temp" file or return the raw
     * path, depending on taskType; 1 or less makes it look for "_0.tmp0" and "_0.tmp" files
     * instead.
     */
    private int segmentCount;
    
	public long getSegmentSize() {
		return segmentSize;
	}

	public void setSegmentSize(long segmentSize) {
		this.segmentSize = segmentSize;
	}

	public int getSegmentCount() {
		return segmentCount;
	}
	
	public void setSegmentCount(int segmentCount) {
		this.segmentCount = segmentCount;
	}

	/**
	 * Starts as the same generic failure text that setError(DownloadError) uses in its default
	 * branch, so getError returns a message even before any error is set.
	 */
	private String error = "下载失败";

    public String getError() {
        return error;
    }

    /**
     * Private overload; outside callers set errors only through the enum version, which keeps
     * message and status in step.
     */
    private void setError(String aError) {
        error = aError;
    }

    // 云盘gid
    public String gid;

    /**
     * Each branch sets the message and the status together: NETWORK_UNREACHABLE and SD_UNMOUNTED
     * give STATUS_TERMINAL, every other value gives STATUS_ERROR, and OTHER, MERGE_OTHER and
     * YUNPAN_ACCOUNT_ERROR share the default message. The log line reads the subtitle, so a null
     * key throws here.
     */
    public void setError(DownloadError error) {
        android.util.Log.e("jy", getSubTitle() + " setError error: " + error);
        switch (error) {
            case DELETE_ERROR:
                setError("离线的文件被删除");
                setStatus(DownloadStatus.STATUS_ERROR);
                break;
            case NETWORK_UNREACHABLE:
                setError("网络中断");
                setStatus(DownloadStatus.STATUS_TERMINAL);
                break;
            case SD_UNMOUNTED:
                setError("SD卡拔出");
                setStatus(DownloadStatus.STATUS_TERMINAL);
                break;
            case SD_NOSPACE:
                setError("空间不足");
                setStatus(DownloadStatus.STATUS_ERROR);
                break;
            case MERGE_NOSPACE:
                // The amount shown is the whole totalSize formatted by
                // FormatData.FormatDownloadSize, not the difference from free space.
                setError("空间不足，还需" + FormatData.FormatDownloadSize(getTotalSize()));
                setStatus(DownloadStatus.STATUS_ERROR);
                break;
            default:
                setError("下载失败");
                setStatus(DownloadStatus.STATUS_ERROR);
        }
    }

    public void setDownloadKey(DownloadKey aKey) {
        key = aKey;
    }

	public long getDownloadedSize() {
        // While merging, the task reports itself fully downloaded, so progress shows totalSize;
        // getDownloaded returns the raw field instead.
        if (status == DownloadStatus.STATUS_MERGING) {
            return totalSize;
        }
        return downloadedSize;
    }

    public void setDownloadedSize(long aDownloadedSize) {
        // Clamped to totalSize: with totalSize 1000, passing 1200 stores 1000. Set totalSize
        // first, since while it is 0 any positive value is stored as 0.
        downloadedSize = Math.min(aDownloadedSize, totalSize);
    }

    /**
     * Copies the key's type so getDownloadType matches the key without a lookup.
     */
    public DownloadInfo(DownloadKey aKey) {
        this.key = aKey;
        this.type = aKey.type;
        checked = false;
        downloadFrom = DOWNLOAD_FROM_THIS_APP;
    }

    public DownloadInfo() {
        // A fresh key with null id and xstm never equals another key object, so such infos are
        // equal only to themselves; serieTotal 1 makes isSeries false.
        this.key = new DownloadKey();
        this.key.serieTotal = 1;
        this.type = DownloadType.TYPE_NORMAL;
        this.checked = false;
        this.downloadFrom = DOWNLOAD_FROM_THIS_APP;
    }

    /**
     * Expects the cursor already moved to a row with all columns named below. A null or unknown
     * name in the type or tasktype column makes valueOf throw, so rows must hold exact enum
     * constant names.
     */
    public DownloadInfo(Cursor cursor) {
        if (cursor != null) {
            this.key = new DownloadKey();
            String downloadtype = cursor.getString(cursor.getColumnIndex("type"));
            Log.e("DownloadInfo", "downloadtype: " + downloadtype);
            this.type = DownloadType.valueOf(downloadtype);
            this.key.autoId = cursor.getInt(cursor.getColumnIndex("autoId"));
            this.key.id = cursor.getString(cursor.getColumnIndex("id"));
            this.key.title = cursor.getString(cursor.getColumnIndex("title"));
            this.key.catelog = cursor.getInt(cursor.getColumnIndex("catelog"));
            this.key.episode = cursor.getInt(cursor.getColumnIndex("episode"));
            this.key.website = cursor.getString(cursor.getColumnIndex("website"));
            this.key.quality = cursor.getString(cursor.getColumnIndex("quality"));
            this.key.coverImage = cursor.getString(cursor.getColumnIndex("coverImage"));
            this.key.refUrl = cursor.getString(cursor.getColumnIndex("refUrl"));
            this.key.duration = cursor.getString(cursor.getColumnIndex("duration"));
            this.key.xstm = cursor.getString(cursor.getColumnIndex("xstm"));
            this.key.type = this.type;
            this.removeLocalFile = cursor.getInt(cursor.getColumnIndex("removeLocalFile")) == 1 ? true
                    : false;
            this.key.subTitle = cursor.getString(cursor.getColumnIndex("subTitle"));
            this.played = cursor.getInt(cursor.getColumnIndex("played")) == 0 ? false : true;
            this.index = cursor.getInt(cursor.getColumnIndex("aIndex"));
            this.speed = 0;
            String aStatus = cursor.getString(cursor.getColumnIndex("status"));
            // A missing or empty status and a stored STATUS_CRAETED both become STATUS_WAITING, so
            // a restored task never starts in the created state.
            if (aStatus == null || aStatus.length() < 1) {
                this.status = DownloadStatus.STATUS_WAITING;
            } else {
                this.status = Enum.valueOf(DownloadStatus.class, aStatus);
                if (this.status == DownloadStatus.STATUS_CRAETED) this.status = DownloadStatus.STATUS_WAITING;
            }
            // Assigned before totalSize and without setDownloadedSize, so the stored value
            // survives even when it exceeds totalSize.
            this.downloadedSize = cursor.getLong(cursor.getColumnIndex("downloadedSize"));
            this.setTotalSize(cursor.getLong(cursor.getColumnIndex("totalSize")));
            this.playPosition = cursor.getFloat(cursor.getColumnIndex("playPosition"));
            this.createdDate = cursor.getLong(cursor.getColumnIndex("createdDate"));
            this.downloadedDate = cursor.getLong(cursor.getColumnIndex("downloadedDate"));
            this.localFile = cursor.getString(cursor.getColumnIndex("localFile"));
            this.downloadFrom = cursor.getInt(cursor.getColumnIndex("downloadFrom"));
            String strTaskType = cursor.getString(cursor.getColumnIndex("tasktype"));
            Log.e("DownloadInfo", "tasktype: " + strTaskType);
            // Same rule as the type column: the stored string must be an exact DownloadTaskType
            // name.
            this.taskType = DownloadTaskType.valueOf(DownloadTaskType.class, strTaskType);
            this.segmentSize = cursor.getLong(cursor.getColumnIndex("segmentSize"));
            this.segmentCount = cursor.getInt(cursor.getColumnIndex("segmentCount")); 
            int canPlay = cursor.getInt(cursor.getColumnIndex("canplay"));
            // Only a stored 1 means playable; 0 or any other value gives false.
            mCanPlay = (canPlay == 1) ? true : false;
        }
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return key.title;
    }

    public final String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public final float getPlayPosition() {
        return playPosition;
    }

    /**
     * Raw counter, unlike getDownloadedSize, which substitutes totalSize while merging.
     */
    public final long getDownloaded() {
        return downloadedSize;
    }

    public final String getRefUrl() {
        return key.refUrl;
    }

    public final long getTotal() {
        return getTotalSize();
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public final DownloadStatus getStatus() {
        return status;
    }

    public final DownloadKey getDownloadKey() {
        return key;
    }

    public final int getEpisode() {
        return key.episode;
    }

    //下载速度，仅下载中时有效
    public final int getSpeed() {
        if (status != DownloadStatus.STATUS_DOWNLOADING) {
            return 0;
        } else
            return speed;
    }

    public final void setSpeed(int aSpeed) {
        this.speed = aSpeed;
    }

    public final DownloadType getDownloadType() {
        return this.type;
    }
    
    public final DownloadTaskType getTaskType(){
    	return this.taskType;
    }

    public void setChecked(boolean isChecked) {
        checked = isChecked;
    }

    public boolean getChecked() {
        return checked;
    }

    public String getSubTitle() {
        return key.subTitle;
    }

    public void setSerieTotal(int serieTotal) {
        key.serieTotal = serieTotal;
    }

    public int getSerieTotal() {
        return key.serieTotal;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public boolean getPlayed() {
        return this.played;
    }

    public void setDownloadFrom(int downloadFrom) {
        this.downloadFrom = downloadFrom;
    }

    public int getDownloadFrom() {
        return this.downloadFrom;
    }

    public long getDownloadedDate() {
        return downloadedDate;
    }

    public void setDownloadedDate(long downloadedDate) {
        this.downloadedDate = downloadedDate;
    }

    @Override
    public int compareTo(DownloadInfo downloadInfo) {
        // 综艺(catelog 3)按下载日期倒序，其余按集数排序
        if (getDownloadKey().catelog == 3) {
              // Arguments are swapped so a later downloadedDate sorts first: this date 200 against
              // another's 100 gives Long.compare(100, 200) = -1, placing this one first.
              return Long.compare(downloadInfo.getDownloadedDate(), getDownloadedDate());
        } else {
            // Ascending by episode: episode 5 compared with 3 gives 2, so episode 3 sorts first.
            return getDownloadKey().episode - downloadInfo.getDownloadKey().episode;
        }
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

	@Override
	public String toString() {
		return "DownloadInfo [key=" + key + ", index=" + index
				+ ", localFile=" + localFile + ", playPosition="
				+ playPosition + ", downloadedSize=" + downloadedSize
				+ ", totalSize=" + totalSize + ", speed=" + speed
				+ ", createdDate=" + createdDate + ", downloadedDate="
				+ downloadedDate + ", status=" + status + ", type=" + type
				+ ", checked=" + checked + ", downloadFrom=" + downloadFrom
				+ ", played=" + played + ", removeLocalFile=" + removeLocalFile+", segmentSize=" + segmentSize
				+ "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the key only, matching equals, which compares nothing else.
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof DownloadInfo))
			return false;
		DownloadInfo other = (DownloadInfo) obj;
		// With a null key an info equals only itself, since the identity check above has already
		// returned for that case.
		if (key == null) {
			return false;
		} else if (!key.equals(other.key))
			return false;
		return true;
	}

	
	public void setSubTitle(String subTitle) {
		key.subTitle = subTitle;
	}
	
	/**
	 * 获取下载显示的名称
	 * @return
	 */
	public String getDownloadName() {
		// Picks the first available name: key.tracename, then the file name after the last
		// separator of localFile, then subtitle, then title. For localFile "/a/b.mp4" it returns
		// "b.mp4"; a path without a separator falls through to the title. Only the title fallback
		// goes through FileNameCheckerUtil.checkName.
		if (!TextUtils.isEmpty(key.tracename)) {
			return key.tracename;
		}
		if (!TextUtils.isEmpty(localFile)) {
			int index = localFile.lastIndexOf(File.separator);
			if (index > -1) {
				return localFile.substring(index + 1, localFile.length());
			}
		}
		String title = getSubTitle();
		if(TextUtils.isEmpty(title)) {
			title = getTitle();
		}
		title = FileNameCheckerUtil.INSTANCE.checkName(title);
		return title;
	}
	
	/**
	 * 获取标题信息
	 * @return
	 */
	public String getDownloadTitle(){
		// Same subtitle-then-title choice as the last step of getDownloadName, ignoring tracename
		// and localFile.
		String title = getSubTitle();
		if(TextUtils.isEmpty(title)) {
			title = getTitle();
		}
		title = FileNameCheckerUtil.INSTANCE.checkName(title);
		return title;
	}
	
	
    /**
     * 更新下载的任务的状态
     * @param status
     */
	public void changeStatus(int status){
		// Only codes 10, 20, 30, 50, 60 and 80 change the status; any other code leaves it as it
		// is, and no code leads to STATUS_MERGING or STATUS_CRAETED.
		switch (status) {
		case 20:
			this.status = DownloadStatus.STATUS_DOWNLOADING;
			break;
		case 30:
			this.status = DownloadStatus.STATUS_PAUSED;
			break;
		case 60:
			this.status = DownloadStatus.STATUS_FINISHED;
			break;
		case 10:
			this.status = DownloadStatus.STATUS_WAITING;
			break;
		case 80:
			this.status = DownloadStatus.STATUS_TERMINAL;
			break;
		case 50:
			this.status = DownloadStatus.STATUS_ERROR;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns 60 only for STATUS_FINISHED and 10 for every other status, null included, so it is
	 * not the inverse of changeStatus(int): a downloading task yields 10, which maps back to
	 * STATUS_WAITING.
	 */
	public int changeStatus(){
		int status = 10;
		if (this.status != null) {
			switch (this.status) {
			case STATUS_FINISHED:
				status = 60;
				break;

			default:
				break;
			}
		}
		return status;
	}
	
	/**
	 * 更新下载的任务的错误信息
	 * @param errorCode
	 * @return
	 */
	public DownloadError changeErrorCode(int errorCode){
		// Only translates the code and leaves this object unchanged; the result must go to
		// setError(DownloadError) to affect message and status. Codes 2 and 10 both give
		// NETWORK_UNREACHABLE, and 3 or any unlisted code gives OTHER.
		DownloadError downErrorCode = DownloadError.OTHER;
		switch (errorCode) {
		case 1:
			downErrorCode = DownloadError.DELETE_ERROR;
			break;
		case 2:
			downErrorCode = DownloadError.NETWORK_UNREACHABLE;
			break;
		case 4:
			downErrorCode = DownloadError.SD_UNMOUNTED;
			break;
		case 5:
			downErrorCode = DownloadError.SD_NOSPACE;
			break;
		case 6:
			downErrorCode = DownloadError.OTHER;
			break;
		case 10:
			downErrorCode = DownloadError.NETWORK_UNREACHABLE;
 			break;
		case 7:
			downErrorCode = DownloadError.MERGE_NOSPACE;
			break;
		case 8:
			downErrorCode = DownloadError.MERGE_OTHER;
			break;
		case 9:
			downErrorCode = DownloadError.YUNPAN_ACCOUNT_ERROR;
			break;
		default:
			downErrorCode = DownloadError.OTHER;
			break;
		}
		return  downErrorCode;
	}

	public String getLocalPlayPath() {
		File file = null;
		String localPath = getLocalFile();
		// localFile must be non-null, since the File constructor throws on a null path.
		file = new File(localPath);
		// An existing final file always wins and its absolute path is returned; the fallbacks
		// below apply only when it is missing.
		if (!file.exists()) {
			if (segmentCount > 1) {
				// Non-M3U8 segmented tasks get no temporary file: CRACK_GENUINE_TASK returns the
				// raw path even though that file is missing, and all others return "".
				if (taskType != DownloadTaskType.M3U8_TASK) {
					if (taskType == DownloadTaskType.CRACK_GENUINE_TASK) {
						return localPath;
					} else {
						return "";
					}
				}
				// M3U8 segments are looked up as the path plus "_temp"; if that file is missing
				// too the result is "".
				file = new File(localPath + "_temp");
				if (!file.exists()) {
					return "";
				}
			} else {
				// Unsegmented tasks try "_0.tmp0" before "_0.tmp": for a missing "/x/v.mp4" it
				// checks "/x/v.mp4_0.tmp0", then "/x/v.mp4_0.tmp", else returns "".
				file = new File(localPath + "_0.tmp0");
				if (!file.exists()) {
					file = new File(localPath + "_0.tmp");
					if (!file.exists()) {
						return "";
					}
				}
			}
		}
		return file.getAbsolutePath();
	}
	
	/**
	 * Set only through setPlaying; the Cursor constructor does not restore it, so every loaded
	 * task starts as not playing.
	 */
	private boolean mIsPlaying = false;

	public boolean isPlaying() {
		return mIsPlaying;
	}
	
	public void setPlaying(boolean isPlaying) {
		this.mIsPlaying = isPlaying;
	}
	
	/**
	 * Restored from the canplay column; left false by the other constructors.
	 */
	private boolean mCanPlay;

	public boolean canPlay() {
		return mCanPlay;
	}

	public void setCanPlay(boolean mCanPlay) {
		this.mCanPlay = mCanPlay;
	}
}
