/*
 * Keeps an in-memory list of downloaded-video groups loaded from SQLite and answers lookups,
 * additions and deletions against it. Instances come only from createDownloadedTask, which fills
 * the list from the database. Most methods lock the list object while iterating, while getCount,
 * getAt and findByUrl lock the manager itself. Adding an item either joins an existing group or
 * creates one, then re-sorts the groups and notifies the listener. Deletions drop a group once it
 * holds no items.
 */
package com.qihoo.video.download;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.database.SQLiteHelper;
import com.qihoo.video.manager.SDCardManager;
import com.qihoo.video.model.DownloadGroup;
import com.qihoo.video.player.PlayerStarter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class DownloadedGroupManager {
	private ArrayList<DownloadGroup> downloadGroups;
	private OnNewDownloadedListener listener;
	
	private DownloadedGroupManager() {
	}
	
	/**
	 * The private constructor makes this factory the only way to get an instance; many methods
	 * below return early if the loaded list is null.
	 */
	public static DownloadedGroupManager createDownloadedTask() {
		DownloadedGroupManager task = new DownloadedGroupManager();
		task.downloadGroups = SQLiteHelper.getInstance().findownloadedGroups();
		return task;
	}
	
	public void saveAllDownloaded() {
		if (downloadGroups == null)
			return;
		synchronized (downloadGroups) {
			for (DownloadGroup downloadGroup : downloadGroups) {
				downloadGroup.saveGroup();
			}
		}
	}

	/**
	 * After the group deletes its series, the group leaves the list only when it has no items
	 * left.
	 */
	public void deleteDownloadSeries(DownloadGroup aGroup) {
		if (aGroup != null) {
			aGroup.deleteSeries();
			if (aGroup.getCount() <= 0) {
				synchronized (downloadGroups) {
					downloadGroups.remove(aGroup);
				}
			}
		}
	}
	
	/**
	 * Asks every group to delete the info, not just the group that holds it; the list must be
	 * non-null here.
	 */
	public void deleteDownloadInfo(DownloadInfo aInfo) {
		for (DownloadGroup aGroup : downloadGroups) {
			aGroup.deleteInfo(aInfo);
		}
	}

	/**
	 * Returns the first match in list order, or null if no group holds it.
	 */
	public DownloadInfo getDownloadedInfo(String newVideoId, int catalog) {
		if (downloadGroups == null)
			return null;
		DownloadInfo downloadInfo;
		synchronized (downloadGroups) {
			for (DownloadGroup downloadGroup : downloadGroups) {
				downloadInfo = downloadGroup.findDownloadInfo(newVideoId, catalog);
				if (downloadInfo != null)
					return downloadInfo;
			}
		}
		return null;
	}
	
    public DownloadInfo getDownloadInfo(String videoId, int catalog, String refUrl, String xstm)
    {
        if (downloadGroups == null)
            return null;
        DownloadInfo downloadInfo;
        synchronized (downloadGroups) {
	        for (DownloadGroup downloadGroup : downloadGroups) {
	            downloadInfo = downloadGroup.findDownloadInfoByRefUrl(videoId, catalog, refUrl, xstm);
	            if (downloadInfo != null)
	                return downloadInfo;
	        }
        }
        return null;
    }
    
    /**
     * Matches by xstm alone and returns the first hit in list order.
     */
    public DownloadInfo getDownloadInfo(String xstm)
    {
        if (downloadGroups == null)
            return null;
        DownloadInfo downloadInfo;
        synchronized (downloadGroups) {
            for (DownloadGroup downloadGroup : downloadGroups) {
                downloadInfo = downloadGroup.findDownloadInfoByRefUrl(xstm);
                if (downloadInfo != null) {
                    Log.e("nj", "findinfo = " + downloadInfo.getDownloadKey().refUrl + " xstm = " + downloadInfo.getDownloadKey().xstm);
                    return downloadInfo;                    
                }
            }
        }
        return null;
    }

    public DownloadInfo findDownloadInfoByEpisode(String videoId, int catalog, int episode) {
    	if (downloadGroups == null)
    		return null;
    	DownloadInfo downloadInfo;
    	synchronized (downloadGroups) {
	    	for (DownloadGroup downloadGroup : downloadGroups) {
	    		downloadInfo = downloadGroup.findDownloadInfoByEpisode(videoId, catalog, episode);
	    		if (downloadInfo != null)
	    			return downloadInfo;
	    	}
    	}
    	return null;
    }
    
	/**
	 * Runs the same search as getDownloadedInfo but returns the group that holds the match.
	 */
	public DownloadGroup getDownloadGroup(String newVideoId, int catalog) {
		if (downloadGroups == null)
			return null;
		DownloadInfo downloadInfo;
		synchronized (downloadGroups) {
			for (DownloadGroup downloadGroup : downloadGroups) {
				downloadInfo = downloadGroup.findDownloadInfo(newVideoId, catalog);
				if (downloadInfo != null)
					return downloadGroup;
			}
		}
		return null;
	}
    

	/**
	 * Removes only the first item whose path matches, and drops its group if that leaves the group
	 * empty.
	 */
	public void deleteDownloadTaskByPath(String fileName) {
		if (downloadGroups == null)
			return;
		DownloadInfo downloadInfo;
		synchronized(downloadGroups) {
			DownloadGroup gp = null;
			for (DownloadGroup downloadGroup : downloadGroups) {
				downloadInfo = downloadGroup.getDownloadInfoByPath(fileName);
				if (downloadInfo != null) {
					downloadGroup.removeTask(downloadInfo);
					gp = downloadGroup;
					break;
				}
			}
			if (gp != null && gp.getCount() <= 0) {
				downloadGroups.remove(gp);
			}
		}
	}

	/**
	 * The list must be non-null here. The database save below runs only when a new group is
	 * created for the item.
	 */
	public void add(DownloadInfo downloadInfo) {
		boolean findSameGroup = false;
		synchronized (downloadGroups) {
			for (DownloadGroup downloadGroup : downloadGroups) {
				boolean addtoGroup = downloadGroup.isSameGroup(downloadInfo);
				if (addtoGroup) {
					downloadGroup.addDownloadInfo(downloadInfo);
					findSameGroup = true;
					break;
				}
			}
		}
		if (findSameGroup == false) {
			DownloadGroup downloadGroup = new DownloadGroup(downloadInfo);
			synchronized (downloadGroups) {
				downloadGroups.add(downloadGroup);
			}
			SQLiteHelper.getInstance().saveDownload(downloadInfo);
		}

		// 已下载数据排序
		synchronized (downloadGroups) {
			// Re-sorts on every add using DownloadGroup's natural ordering, so indexes used with
			// getAt can change after an add.
			Collections.sort(downloadGroups);
		}
		if (listener != null)
			listener.OnNewDownloadedFinished(downloadInfo);
	}

	public void setOnNewDownloadedListener(OnNewDownloadedListener onListener) {
		listener = onListener;
	}

	public interface OnNewDownloadedListener {
		public void OnNewDownloadedFinished(DownloadInfo info);
	}

	/**
	 * Locks the manager, not the list, so it does not exclude methods that lock only the list.
	 */
	public synchronized int getCount() {
		return (downloadGroups != null) ? downloadGroups.size() : 0;
	}

	public synchronized DownloadGroup getAt(int index) {
		if (downloadGroups == null || index <= -1 || index >= downloadGroups.size()) {
			Log.d(getClass().toString(), "get index overflow");
			return null;
		}
		return downloadGroups.get(index);
	}

    public synchronized DownloadInfo findByUrl(String videourl)
    {
        if (downloadGroups == null)
            return null;
        DownloadInfo downloadInfo;
        synchronized (downloadGroups) {
            for (DownloadGroup downloadGroup : downloadGroups) {
                downloadInfo = downloadGroup.getDownloadInfoByUrl(videourl);
                if (downloadInfo != null)
                    return downloadInfo;
            }
        }
        return null;
	}

	public int getDownloadedTaskCheckedCount() {
		int count = 0;
		if (downloadGroups == null)
			return count;
		synchronized (downloadGroups) {
			for (DownloadGroup downloadGroup : downloadGroups) {
				if (downloadGroup.checked)
					++count;
			}
		}
		return count;
	}

	/**
	 * Each group counts its items, and an empty group counts as one; for example, groups of 3, 0
	 * and 2 items give 6.
	 */
	public int getDownloadedAllCount() {
		int count = 0;
		if (downloadGroups == null)
			return count;
		for (DownloadGroup downloadGroup : downloadGroups) {
			if (downloadGroup.getCount() > 0)
				count += downloadGroup.getCount();
			else
				count++;
		}
		return count;
	}

	/**
	 * Gathers checked groups first and removes them in a second pass, because removing from the
	 * list while a for-each loop walks it would throw ConcurrentModificationException.
	 */
	public void deleteDownloadedTask() {
		ArrayList<DownloadGroup> deleteGroups = new ArrayList<DownloadGroup>();
		if (downloadGroups != null) {
			synchronized (downloadGroups) {
				for (DownloadGroup downloadGroup : downloadGroups) {
					if (downloadGroup.checked) {
						deleteGroups.add(downloadGroup);
					}
				}
			}
		}

		for (DownloadGroup downloadGroup : deleteGroups) {
			downloadGroup.deleteAllDownloadTask();
			synchronized (downloadGroups) {
				downloadGroups.remove(downloadGroup);
			}
		}
	}

	/**
	 * 遍历每项，看是否还存在。
	 */
	public void checkedLocalFileIsExist() {
		String localPath;
		String fileName;
		SDCardManager sdCardManager;
		sdCardManager = SDCardManager.getInstance();
		// Nothing is checked when no SD card is usable.
		if (!sdCardManager.haveSDCardUsable())
			return;
		if (downloadGroups == null)
			return;
		for (DownloadGroup downloadGroup : downloadGroups) {
			for (int i = 0; i < downloadGroup.getCount(); i++) {
				DownloadInfo downloadInfo = downloadGroup.getAt(i);
				localPath = downloadInfo.getLocalFile();
				if (localPath != null) {
					// Keeps the last path segment, e.g. "/sdcard/video/a.mp4" gives "a.mp4", and
					// asks SDCardManager where a file of that name lies under an SD card root; a
					// different path replaces the stored one and is saved.
					String temp[] = downloadInfo.getLocalFile().split("/");
					fileName = temp[temp.length - 1];
					Log.e("localPath", "localPath = " + localPath);
					if (fileName != null) {
						String path = sdCardManager.isExistSDCardRoot(fileName);
						if(path != null && !path.equalsIgnoreCase(localPath)) {
							Log.e("localPath", "path = " + path);
							downloadInfo.setLocalFile(path);
							downloadGroup.saveDownload(downloadInfo);
						}
					}
					// Runs for every item that has a path, whether or not it was relocated above.
					checkFile(downloadInfo);
				}
			}
		}
	}

	/**
	 * Only an item whose recorded file does not exist is passed to PlayerStarter.reanmeFile.
	 */
	private void checkFile(DownloadInfo downloadInfo) {
		if(downloadInfo != null && !TextUtils.isEmpty(downloadInfo.getLocalFile())) {
			File file = new File(downloadInfo.getLocalFile());
			Log.d("zj", "downloaded group checkFile : " + file.getAbsolutePath());
			if(!file.exists()) {
				PlayerStarter.reanmeFile(downloadInfo);
			}
		}
	}
}
