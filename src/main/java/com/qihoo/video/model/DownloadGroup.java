/*
 * Groups the DownloadInfo entries that belong to one video, matched by id and catalog. As entries
 * are added, the group keeps its title, poster, newest download date and unplayed flag in step.
 * Groups outside the movie catalog re-sort their entries by DownloadInfo's own ordering after
 * construction and after every add. Adds and saves write through SQLiteHelper. Removals delete the
 * database row and drop the entry from the list, and full deletes also remove the local file or
 * directory on a new thread. Groups order newest first and are equal by video id alone.
 */
package com.qihoo.video.model;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.database.SQLiteHelper;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadKey;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class DownloadGroup implements Comparable<DownloadGroup> {

	public String title;
	public String posterImage;
	
	/**
	 * Null until a constructor or addDownloadInfo receives a non-null entry; getCount and the
	 * finders treat null as an empty group.
	 */
	private ArrayList<DownloadInfo> downloadInfos;
	public String videoId;
	public int catlog;
	/**
	 * Set to true when any entry has not been played; adds only ever raise it, and
	 * checkedGrouIsNew is what can lower it again.
	 */
	public boolean isNew = false;

	/**
	 * Title, poster, id and catalog come from the first entry only. The caller's list is kept, not
	 * copied, so the sort below reorders that same list. timestamp ends as the newest download
	 * date: dates 100, 300, 200 give 300. A null or empty list leaves every field at its default.
	 */
	public DownloadGroup(ArrayList<DownloadInfo> aInfos) {
		if (aInfos != null && aInfos.size() > 0) {
			DownloadInfo info = aInfos.get(0);
			this.title = info.getDownloadKey().title;
			this.posterImage = info.getDownloadKey().coverImage;
			this.videoId = info.getDownloadKey().id;
			this.catlog = info.getDownloadKey().catelog;
			this.downloadInfos = aInfos;
			timestamp = info.getDownloadedDate();
			for(DownloadInfo info2:aInfos){
				if(!info2.getPlayed()){
					isNew = true;
				}
				timestamp = timestamp>info2.getDownloadedDate()?timestamp:info2.getDownloadedDate();
			}
			if(catlog!=DetailInfo.CATALOG_DIANYING){
				if(downloadInfos!=null){
					Collections.sort(downloadInfos);
				}
			}
		}
	}
	public boolean checked = false;
	public boolean getChecked(){
		return checked;
	}
	public void setChecked(boolean checked){
		this.checked = checked;
	}
	public boolean getDownloadedSeriesIsNew(){
		return isNew;
	}

	/**
	 * Starts a one-entry group. timestamp is declared further down, but its initializer runs
	 * before this body, so the value set here is not overwritten.
	 */
	public DownloadGroup(DownloadInfo aInfo) {
		if (aInfo != null) {
			this.title = aInfo.getDownloadKey().title;
			this.posterImage = aInfo.getDownloadKey().coverImage;
			this.videoId = aInfo.getDownloadKey().id;
			this.catlog = aInfo.getDownloadKey().catelog;
			this.downloadInfos = new ArrayList<DownloadInfo>();
			this.downloadInfos.add(aInfo);
			timestamp = aInfo.getDownloadedDate();
			if(!aInfo.getPlayed()){
				isNew = true;
			}
		}
	}

	/**
	 * The entry is saved to the database even when the list already contains it; only the
	 * in-memory add and the timestamp update are skipped for duplicates. When the group is still
	 * empty, the entry also supplies the group's identity fields.
	 */
	public void addDownloadInfo(DownloadInfo aInfo) {
		if (aInfo != null) {
			SQLiteHelper.getInstance().saveDownload(aInfo);
			if (downloadInfos != null) {
				if(!downloadInfos.contains(aInfo)){
					if(!aInfo.getPlayed()){
						isNew = true;
					}
					
					timestamp = timestamp>aInfo.getDownloadedDate()?timestamp:aInfo.getDownloadedDate();
					downloadInfos.add(aInfo);
				}
			} else {
				this.title = aInfo.getDownloadKey().title;
				this.posterImage = aInfo.getDownloadKey().coverImage;
				this.videoId = aInfo.getDownloadKey().id;
				this.catlog = aInfo.getDownloadKey().catelog;
				this.downloadInfos = new ArrayList<DownloadInfo>();
				this.downloadInfos.add(aInfo);
				timestamp = aInfo.getDownloadedDate();
				if(!aInfo.getPlayed()){
					isNew = true;
				}
			}
		}
		// Runs even when aInfo is null, so non-movie lists are always left sorted after this call.
		if(catlog!=DetailInfo.CATALOG_DIANYING){
			if(downloadInfos!=null){
				Collections.sort(downloadInfos);
			}
		}
	}
	
	/**
	 * Both the video id and the catalog must match; a group with a null videoId never matches.
	 */
	public boolean isSameGroup(DownloadInfo aInfo) {
		if (aInfo != null) {
			DownloadKey key = aInfo.getDownloadKey();
			if (videoId != null && key != null && videoId.equals(key.id) && (key.catelog == catlog)) {
				return true;
			}
		}
		return false;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Only the upper bound is checked: aPos >= getCount() returns null, while a negative aPos is
	 * passed to ArrayList.get and throws.
	 */
	public DownloadInfo getAt(int aPos) {
		DownloadInfo rtn = null;

		if (getCount() > aPos) {
			rtn = downloadInfos.get(aPos);
		}

		return rtn;
	}

	public int getCount() {
		return (downloadInfos == null) ? 0 : downloadInfos.size();
	}

	/**
	 * Returns the live list, so changes by the caller bypass the timestamp, isNew and sorting
	 * upkeep.
	 */
	public ArrayList<DownloadInfo> getDownloadGroupInfos() {
		return downloadInfos;
	}

	public DownloadInfo getDownloadInfoByUrl(String aRefUrl) {
		if (downloadInfos != null && aRefUrl != null) {
			for (DownloadInfo info:downloadInfos) {
				if (info.getRefUrl() != null) {
					// compareTo equal to 0 means an exact, case-sensitive match; the first
					// matching entry is returned.
					if (info.getRefUrl().compareTo(aRefUrl) == 0) {
						return info;
					}
				}
			}
		}

		return null;
	}

	// delete the downloaded files of the group from the db and disk
	public void deleteAllDownloadTask() {
		if (downloadInfos != null) {
			for (DownloadInfo info : downloadInfos) {
				Log.e("DownloadGroup", "deleteAllDownloadTask localFile: " + info.getLocalFile());
				// just delete file which has been downloading over
				if (info.getLocalFile() != null && info.getLocalFile().length() > 0) {
					SQLiteHelper.getInstance().deleteDownload(info, false);
					deleteFileInThread(info.getLocalFile());
				}
			}
		}
	}
	
	/**
	 * Starts a new unjoined thread per path, so the file may still exist when the caller
	 * continues.
	 */
	private void deleteFileInThread(final String path){
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				deleteFile(path);
			}
		});
		t.start();
	}
	
	/**
	 * Only the directory's direct children are deleted before the directory itself. File.delete
	 * returns false for a directory that still has entries, and each result is only logged.
	 */
	private void deleteFile(String path){
		Log.e("DownloadGroup", "deleteFile path: " + path);
		if(path == null) return;
		File file = new File(path);
		if(file.exists()){
			if(file.isDirectory()){
				File[] subfiles = file.listFiles();
				if(subfiles != null){
					for(File subFile : subfiles){
						boolean b = subFile.delete();
						Log.e("DownloadGroup", "subFile path: " + subFile.getAbsolutePath() + ", result: " + b);
					}
				}
			}
			boolean b = file.delete();
			Log.e("DownloadGroup", "file path: " + file.getAbsolutePath() + ", result: " + b);
		}
	}

	public void saveGroup() {
		if (downloadInfos != null) {
			for (DownloadInfo info : downloadInfos) {
				SQLiteHelper.getInstance().saveDownload(info);
			}
		}
	}

	public void saveDownload(DownloadInfo aInfo) {
		if (aInfo != null) {
			SQLiteHelper.getInstance().saveDownload(aInfo);
		}
	}

	public DownloadInfo findDownloadInfo(String videoId, int catalog) {
		if (downloadInfos != null) {
			for (DownloadInfo info : downloadInfos) {
				DownloadKey downloadKey = info.getDownloadKey();
				// 必须都一样
				if ((downloadKey.catelog == catalog) && downloadKey.id.equalsIgnoreCase(videoId)) {
					return info;
				}
			}
		}

		return null;
	}

	/**
	 * aVideoId must be non-null because equalsIgnoreCase is called on it.
	 */
	public DownloadInfo findDownloadInfoByEpisode(String aVideoId, int aCatelog, int aEpisode) {
		if (downloadInfos != null) {
			for (DownloadInfo info : downloadInfos) {
				DownloadKey downloadKey = info.getDownloadKey();
				// 必须都一样
				if ((downloadKey.catelog == aCatelog) && aVideoId.equalsIgnoreCase(downloadKey.id)
						&& (downloadKey.episode == aEpisode)) {
					return info;
				}
			}
		}

		return null;
	}

	/**
	 * An empty aRefUrl matches any stored refUrl. Subtitles are compared only when both are
	 * non-empty: with aSubTitle "EP3" and an entry whose subtitle is empty, the entry matches,
	 * while "EP3" against "EP4" does not.
	 */
	public DownloadInfo findDownloadInfoByRefUrl(String aVideoId, int aCatelog, String aRefUrl, String aSubTitle) {
		if (downloadInfos != null) {
			for (DownloadInfo info : downloadInfos) {
				DownloadKey downloadKey = info.getDownloadKey();
				// 必须都一样
				if ((downloadKey.catelog == aCatelog) && aVideoId.equalsIgnoreCase(downloadKey.id)
						&& (TextUtils.isEmpty(aRefUrl) || aRefUrl.equalsIgnoreCase(downloadKey.refUrl))) {
					// 都有集数，再判断
					if (TextUtils.isEmpty(aSubTitle) || TextUtils.isEmpty(info.getSubTitle())) {
						return info;
					} else {
						if (aSubTitle.equals(info.getSubTitle())) {
							return info;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Despite the method name, this matches on the key's xstm value, ignoring case; entries with
	 * an empty xstm never match.
	 */
	public DownloadInfo findDownloadInfoByRefUrl(String xstm) {
		if (downloadInfos != null) {
			for (DownloadInfo info : downloadInfos) {
				DownloadKey downloadKey = info.getDownloadKey();
				// 必须都一样
				if (!TextUtils.isEmpty(downloadKey.xstm) && downloadKey.xstm.equalsIgnoreCase(xstm)) {
					return info;
				}
			}
		}

		return null;
	}

	public DownloadInfo getFirstDownloadInfo() {
		if (downloadInfos != null && downloadInfos.size() > 0) {
			return downloadInfos.get(0);
		}

		return null;
	}

	/**
	 * path must be non-null, and it is compared with the stored local file ignoring case.
	 */
	public DownloadInfo getDownloadInfoByPath(String path) {
		if (downloadInfos != null) {
			for (DownloadInfo info : downloadInfos) {
				// 必须地址一样
				if (path.equalsIgnoreCase(info.getLocalFile())) {
					return info;
				}
			}
		}

		return null;
	}

	public int getDownloadedCheckedCount() {
		int rtn = 0;
		if (downloadInfos != null) {
			for (DownloadInfo info : downloadInfos) {
				if (info.getChecked()) {
					rtn++;
				}
			}
		}

		return rtn;
	}
	/**
	 * Removes the database row and the list entry but leaves the local file on disk. Returns false
	 * when the entry is not in this group.
	 */
	public synchronized boolean removeTask(DownloadInfo aInfo) {
		Log.d(this.getClass().toString(), "removeTask");
		if (downloadInfos!=null && downloadInfos.contains(aInfo)) {
			SQLiteHelper.getInstance().deleteDownload(aInfo, false);
			downloadInfos.remove(aInfo);
			return true;
		}

		return false;
	}
	/**
	 * Checked entries are collected first because deleteInfo removes from downloadInfos; removing
	 * inside the index loop would shift later entries and skip some.
	 */
	public void deleteSeries(){
		int count = getCount();
		if(downloadInfos!=null){
			ArrayList<DownloadInfo> arrays = new ArrayList<DownloadInfo>();
			for(int i=0;i<count;i++){
				DownloadInfo info = downloadInfos.get(i);
				if(info.getChecked()){
					arrays.add(info);
				}
			}
			
			for(int i=arrays.size()-1;i>=0;i--){
				DownloadInfo deleteInfo = arrays.get(i);
				deleteInfo(deleteInfo);
			}
		}
	}
	/**
	 * Assumes downloadInfos is non-null; only the first entry with that episode number is deleted,
	 * along with its file.
	 */
	public void deleteEpisode(int episode){
		DownloadInfo info = null;
		for(int i=0;i<downloadInfos.size();i++){
			DownloadInfo infoTemp = downloadInfos.get(i);
			if(infoTemp.getDownloadKey().episode == episode){
				info = infoTemp;
				break;
			}
		}
		if (info != null) {
			deleteInfo(info);
		}
	}
	/**
	 * Same lookup as deleteEpisode, but the local file is kept; only the database row and the list
	 * entry go.
	 */
	public void deleteEpisodeDatabase(int episode){
		DownloadInfo info = null;
		for(int i=0;i<downloadInfos.size();i++){
			DownloadInfo infoTemp = downloadInfos.get(i);
			if(infoTemp.getDownloadKey().episode == episode){
				info = infoTemp;
				break;
			}
		}
		if(info != null){
			SQLiteHelper.getInstance().deleteDownload(info, false);
			downloadInfos.remove(info);
		}
	}
	/**
	 * The database row and list entry are removed at once, while the file deletion runs later on
	 * its own thread.
	 */
	public void deleteInfo(DownloadInfo info){
			if (!TextUtils.isEmpty(info.getLocalFile()))
				deleteFileInThread(info.getLocalFile());
			SQLiteHelper.getInstance().deleteDownload(info, false);
			downloadInfos.remove(info);
	}
	public void refreshDownloadedSeriesManager(){
	}
	public long timestamp = 0;
	/**
	 * Orders by timestamp, newest first: with this at 300 and another at 200 the result is -1, so
	 * this group sorts before the other.
	 */
	@Override
	public int compareTo(DownloadGroup another) {
		// This sorts newest first.
		return another.timestamp > timestamp ? 1 : (another.timestamp < timestamp ? -1 : 0);
	}
	/**
	 * Recomputes the flag from scratch, so it can turn back to false once every entry has been
	 * played.
	 */
	public void checkedGrouIsNew(){
		boolean rtn = false;
		if(downloadInfos!=null){
			for (DownloadInfo info : downloadInfos) {
				if(!info.getPlayed()){
					rtn = true;
				}
			}
		}
		isNew = rtn;
	}
	/**
	 * Uses videoId only, to stay consistent with equals; groups with the same id but different
	 * catalogs share a hash and compare equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((videoId == null) ? 0 : videoId.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DownloadGroup other = (DownloadGroup) obj;
		if (videoId == null) {
			if (other.videoId != null)
				return false;
		} else if (!videoId.equals(other.videoId))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		return "DownloadGroup [videoId=" + videoId + ", mInfoList="
				+ downloadInfos + "]";
	}
	/**
	 * 返回 已下载的 同一视频 的来源
	 */
	public DownloadInfo getDownloadedWebSite(){
		// Returns the first entry whose key names a website, or null when none does.
		if (downloadInfos == null){
			return null;
		}
		for (DownloadInfo info: downloadInfos){
			if (!TextUtils.isEmpty(info.getDownloadKey().website)){
				return info;
			}
		}
		return null;
	}
	
}
