/*
 * Keeps the app's list of usable storage cards, one chosen card for downloads, and their sizes, in
 * a single instance built eagerly. Building it scans the platform's volume paths, drops empty,
 * unmounted or zero-size ones, and creates an SDCardInfo for each from StatFs. It then selects the
 * card whose type matches the saved download-path type, or sorts by free space when the saved type
 * is 0. Later mount and unmount events arrive through add and delete. Each change to the list, the
 * selection or the sizes is pushed to the registered listeners, tagged with an SDCardChangeType.
 */
package com.qihoo.video.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.manager.SDCardManager.OnSDCardChangeListener.SDCardChangeType;
import com.qihoo.video.utils.AppFolderUtils;
import com.qihoo.video.utils.AppSettings;
import com.qihoo.video.utils.MountChecker;
import com.qihoo.video.utils.SDCardInfo;
import com.qihoo.video.utils.StorageUtil;
import com.qihoo.video.utils.VoldInfoUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

public class SDCardManager {
    /**
     * The type tells what changed: SDCARD_LIST comes from addSDCardInfo and delete,
     * SDCARD_SELECTED from setSelectedSdCardInfo, and SDCARD_INFO from updateSDCard.
     */
    public interface OnSDCardChangeListener{
    	public enum SDCardChangeType {
    		SDCARD_LIST, SDCARD_SELECTED, SDCARD_INFO
    	}
    	void onChangeSDCard(SDCardChangeType anChangeType);
    }
	
	/**
	 * The constructor runs getSDCards when the class is initialised, so the storage scan has
	 * happened before getInstance first returns.
	 */
	private static SDCardManager sdCardManager = new SDCardManager();
	private ArrayList<SDCardInfo> sdcards = new ArrayList<SDCardInfo>();
	/**
	 * Read once; it picks the path source in getSDCards and decides whether
	 * getExternalAvailablePath runs.
	 */
	private int sdk = android.os.Build.VERSION.SDK_INT;
	private SDCardInfo selectedSdCardInfo = null;
	private ArrayList<OnSDCardChangeListener> listeners = null;
	/**
	 * 1024*1024 = 1,048,576 bytes.
	 */
	public static final int SD_SPACE_ENOUGH_LENGTH = 1024*1024;
	/**
	 * Set by checkQiPaRom during the first scan, and read again in add() to choose
	 * setTypeAndName(int) over setTypeAndName().
	 */
	private boolean isQiPaRom = false;

	//add listener
	public void addOnSDCardChangeListener(OnSDCardChangeListener listener){	
		if(listeners==null){
			listeners = new ArrayList<OnSDCardChangeListener>();
		}
		// Duplicates are judged by equals. A null listener can be stored here;
		// notifyDataSetChanged prunes it on its next run.
		if(!listeners.contains(listener)){
			listeners.add(listener);
		}
	}
	
	//remove listener
	public void removeSDCardChangeListener(OnSDCardChangeListener listener){
		if((listeners!=null) && (listener!=null)){
			listeners.remove(listener);
		}
	}

	private SDCardManager(){
		getSDCards();
	}
	
	public static SDCardManager getInstance(){
		return sdCardManager;
	}
	
	/**
	 * Paths are compared case-insensitively, so "/mnt/SDCARD" and "/mnt/sdcard" count as the same
	 * card.
	 */
	private boolean isContained(SDCardInfo sdInfo){
		for (SDCardInfo info : sdcards) {
			if(info.getPath().equalsIgnoreCase(sdInfo.getPath())){
				return true;
			}
		}
		return false;
	}
	
	public void addSDCardInfo(SDCardInfo info){
		if (sdcards == null){
			sdcards = new ArrayList<SDCardInfo>();
		}
		if (info != null){
			Log.i("wcb","add sdcard: " + info.getPath());
			// Listeners are told only when a card is actually appended, not when its path is
			// already known.
			if (!isContained(info)){
				sdcards.add(info);
				notifyDataSetChanged(SDCardChangeType.SDCARD_LIST);
			}
		}
	}
	
	public int getCount(){
		return sdcards==null ? 0 : sdcards.size();
	}
	
	/**
	 * Sizes are refreshed in place, and the live internal list is returned rather than a copy.
	 */
	public ArrayList<SDCardInfo> findSDCards() {
		if (sdcards == null){
			sdcards = new ArrayList<SDCardInfo>();
		}
		for (SDCardInfo info : sdcards) {
			resetSDCardSize(info);
		}
		
		return sdcards==null ? null : sdcards;
	}
	
	/**
	 * Gives the first card that is not the selected object (compared by identity), with refreshed
	 * sizes, or null when no such card exists.
	 */
	public SDCardInfo getNotSelectSDCard(){
		for (SDCardInfo sdCardInfo : sdcards) {
			if (sdCardInfo == selectedSdCardInfo){
				continue;
			}
			else{
				return resetSDCardSize(sdCardInfo);
			}
		}
		return null;
	}
	
	/**
	 * Returns true when one path is the parent directory of the other. For ["/a/b", "/a"], p1 is
	 * "/a", which equals paths[1], so the two entries swap to ["/a", "/a/b"]. The swap writes into
	 * the caller's array, so the indexes used later in getSDCards follow the new order. When
	 * neither path is the parent of the other, the result is true only if neither path equals or
	 * ends with the primary external storage path. Fewer than two paths gives false.
	 */
	private boolean checkQiPaRom(String[] paths){
		if (paths.length < 2){
			return false;
		}
		
		boolean ret = false;
		File f1 = new File(paths[0]);
		String p1 = f1.getParent();
		File f2 = new File(paths[1]);
		String p2 = f2.getParent();
		
		if (paths[0].equalsIgnoreCase(p2)){
			ret = true;
		}
		else if (paths[1].equalsIgnoreCase(p1)){
			ret = true;
			String tmp = paths[0];
			paths[0] = paths[1];
			paths[1] = tmp;
		}
		else{
			String tmpPath = Environment.getExternalStorageDirectory().getPath();
			if(paths[0].equalsIgnoreCase(tmpPath) || paths[0].endsWith(tmpPath)
				|| paths[1].equalsIgnoreCase(tmpPath) || paths[1].endsWith(tmpPath)){
				ret = false;
			}
			else{
				ret = true;
			}
		}
		return ret;
	}
	
	@SuppressLint("NewApi")
	private void getSDCards() {
		Log.e("TAG_SDCARD", "SDCardManager-getSDCards(): begin");
		String[] paths = null;
		// On API levels above 14, paths come from StorageUtil; on older ones they come from
		// VoldInfoUtil.
		if (sdk > 14){
			Log.e("TAG_SDCARD", "SDCardManager-getSDCards(): 调用StorageUtil.getInstance().getVolumePaths()");
			paths = StorageUtil.getInstance().getVolumePaths();
		}
		else{
			Log.e("TAG_SDCARD", "SDCardManager-getSDCards(): 调用VoldInfoUtil.getInstance().getStoragePaths()");
			paths = VoldInfoUtil.getInstance().getStoragePaths();
		}
		if (paths == null){
			Log.e("TAG_SDCARD", "SDCardManager-getSDCards(): 没有读到SD卡   return");
			return;
		}
		
		// This is the saved download-path type. A card whose type matches it is selected, and a
		// value of 0 leads to selection by free space further down.
		int type = AppSettings.getInstance().getDownloadedVideoPath();
		Log.e("TAG_SDCARD", "SDCardManager-getSDCards(): 历史记录的SD卡  " + type);
		boolean isChecked = false;
		isQiPaRom = checkQiPaRom(paths);
		for (int i = 0; i < paths.length; i++) {
			Log.e("TAG_SDCARD", "SDCardManager-getSDCards(): 读到的SD卡  " + paths[i]);
			if (TextUtils.isEmpty(paths[i]) || !isPathMounted(paths[i])){
				Log.e("TAG_SDCARD", "SDCardManager-getSDCards(): 该路径未挂载  " + paths[i]);
				continue;
			}
			// A StatFs constructor that throws for an unreadable path makes the loop skip that
			// path.
			StatFs statfs = null;
			try {
				statfs = new StatFs(paths[i]);
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			
			if (statfs != null && statfs.getBlockCount()==0){
				Log.e("TAG_SDCARD", "SDCardManager-getSDCards(): 该路径内大小为0 " + paths[i]);
				continue;
			}
			if (statfs != null) {
				long blockSizeLong = statfs.getBlockSize();
				SDCardInfo info = new SDCardInfo();
				info.setPath(paths[i]);
				// blockSizeLong is a long, so both products are computed in long. For example,
				// 4096 * 3,000,000 blocks gives 12,288,000,000 bytes, which an int could not hold.
				info.setTotalSize(blockSizeLong * statfs.getBlockCount());
				info.setFreeSize(statfs.getAvailableBlocks() * blockSizeLong);
				info.setMount(true);
				
				// In this mode the type comes from the path's position, i+1, after any swap by
				// checkQiPaRom. Otherwise SDCardInfo works the type out itself.
				if (isQiPaRom){
					info.setTypeAndName(i+1);
				}
				else{
					info.setTypeAndName();
				}
				Log.e("TAG_SDCARD", "SDCardManager-getSDCards(): 读入的卡类型  " + info.getType());
				// isChecked makes sure only the first card with the saved type is selected.
				if (info.getType() == type && !isChecked){
					info.setSelected(true);
					selectedSdCardInfo = info;
					isChecked = true;
				}
				Log.e("TAG_SDCARD", "SDCardManager-getSDCards(): 增加路径  " + paths[i]);
				addSDCardInfo(info);
			}
		}
		// The re-typing runs after selection, so a card already selected keeps its flag even if
		// its type changes here.
		checkSDCardType();
		// Cards are sorted, and the best one selected, only when there is no saved type and
		// nothing was selected.
		if (type == 0 && sdcards != null && !sdcards.isEmpty() && !isChecked){
			Log.e("TAG_SDCARD", "SDCardManager-getSDCards(): sortSdcars() ");
			sortSdcards();
		}
		Log.e("TAG_SDCARD", "SDCardManager-getSDCards(): 获取到的SD卡个数：" + sdcards.size());
		Log.e("TAG_SDCARD", "SDCardManager-getSDCards(): end");
		// Runs only on API levels above 18.
		if (sdk > 18){
			getExternalAvailablePath();
		}
	}

	
	/**
	 * When there are exactly two cards with the same type, they become inner and extra, so
	 * findCardInfo(type) can tell them apart.
	 */
	private void checkSDCardType(){
		if (sdcards==null || sdcards.size()!=2){
			return;
		}
		if (sdcards.get(0).getType() == sdcards.get(1).getType()){
			sdcards.get(0).setType(SDCardInfo.SDCACRD_TYPE_INNER);
			sdcards.get(1).setType(SDCardInfo.SDCACRD_TYPE_EXTRA);
		}
	}
	
	/**
	 * When MountChecker's mount file exists, its answer decides. Otherwise the path counts as
	 * mounted only if it exists and is writable.
	 */
	private boolean isPathMounted(final String path) {
		if(MountChecker.INSTANCE.isMountFileExist()) {
			return MountChecker.INSTANCE.isPathMounted(path);
		} else {
			File f = new File(path);
			if (f == null || !f.exists() || !f.canWrite()) {
				return false;
			} else {
				return true;
			}
		}
	}
	
	/**
	 * Unlike isPathMounted, this checks only that the path exists, not that it is writable.
	 */
	private boolean checkFileLegal(String aPath){
		File f = new File(aPath);
		if (f == null || !f.exists()){
			return false;
		}
		return true;
	}
	
	//按剩余内存大小进行排序
	// 如果剩余空间小，则选择空间大的SD卡
	private void sortSdcards() {
		if (sdcards == null
				|| sdcards.size() < 1) {
			return;
		}
		Collections.sort(sdcards, new SDCardInfo.SortByFreeSize());
		Log.e("TAG_SDCARD", "SDCardManager-sortSdcards(): setSelectedSdcardInfo  " + sdcards.get(0).getPath());
		setSelectedSdCardInfo(sdcards.get(0));
	}

	/**
	 * Sizes are refreshed from the file system on every call. The result is null when nothing is
	 * selected.
	 */
	public SDCardInfo getSelectedSdCardInfo() {
		return resetSDCardSize(selectedSdCardInfo);
	}

	/**
	 * Does nothing if a card is already selected. Otherwise it picks the card of the saved type,
	 * or falls back to sorting by free space when no card has that type.
	 */
	public void setDefaultSDCard() {
		if (sdcards == null){
			return;
		}
		if( selectedSdCardInfo != null ){
			return;
		}
		
		int type = AppSettings.getInstance().getDownloadedVideoPath();
		SDCardInfo info = findCardInfo(type);
		if (info == null){
			Log.e("TAG_SDCARD", "SDCardManager-setDefaultSDCard(): sortSdcards()");
			sortSdcards();
		}
		else{
			Log.e("TAG_SDCARD", "SDCardManager-setDefaultSDCard(): setSelectedSdcardInfo  " + info.getPath());
			setSelectedSdCardInfo(info);
		}
	}

	// 设置当前用户选中的SD卡
	public void setSelectedSdCardInfo(SDCardInfo aInfo) {
		// The field is set even when the list is empty, but the flags and the notification follow
		// only when the list is non-empty. In that case aInfo must be non-null, because
		// setSelected is called on it.
		this.selectedSdCardInfo = aInfo;
		
		if (sdcards == null || sdcards.size() < 1){
			return;
		}
		for (SDCardInfo info : sdcards) {
			info.setSelected(false);
		}
		aInfo.setSelected(true);
		Log.i("wcb","SDCardManager 更改默认SD卡路径，发送通知");
		notifyDataSetChanged(OnSDCardChangeListener.SDCardChangeType.SDCARD_SELECTED);
	}
	
	public boolean haveSDCardUsable(){
		if (getCount() != 0){
			return true;
		}
		return false;
	}
	
	public boolean isCanDownload(){
		// Uses the selected card's own isCanDownload result; with no selection the answer is
		// false.
		if( selectedSdCardInfo != null && selectedSdCardInfo.isCanDownload()){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the first card in list order whose type equals the one given.
	 */
	private SDCardInfo findCardInfo(int type){
		if (sdcards == null){
			return null;
		}
		for (SDCardInfo info : sdcards) {
			if (info.getType() == type){
				return info;
			}
		}
		return null;
	}
	
	private SDCardInfo findCardInfo(String path){
		if (sdcards == null){
			return null;
		}
		for (SDCardInfo info : sdcards) {
			if(!TextUtils.isEmpty(info.getPath())
					&& info.getPath().equalsIgnoreCase(path)){
				return info;
			}
		}
		return null;
	}
	
	/**
	 * 
	 * @param path  检测的是否存在的相对路径
	 * @return  绝对路径
	 */
	public String isExistSDCardRoot(String path) {
		if (sdcards == null){
			return null;
		}
		String ret = null;
		// 搜索所有SD卡，查找目录
		for (SDCardInfo info : sdcards) {
			String newPath = AppFolderUtils.INSTANCE.getDownloadFolderPath(info) + File.separator + path;
			File file = new File(newPath);
			if (file.exists()){
				ret = newPath;
			}
		}
		return ret;
	}

	/**
	 * Handles a newly mounted path. Paths already in the list, paths that do not exist and paths
	 * whose StatFs fails all add nothing.
	 */
	public void add(String path) {
		if (TextUtils.isEmpty(path) || sdcards==null){
			Log.i("TAG_SDCARD", "SDCardManager-add(Sring path) return" );
			return;
		}
		Log.i("TAG_SDCARD", "SDCardManager-add(String path): 发现新路径挂载  " + path);
		SDCardInfo info = findCardInfo(path);
		if (checkFileLegal(path)){
			StatFs statfs = null;
			try {
				statfs = new StatFs(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (info == null && statfs != null) {
				long blockSizeLong = statfs.getBlockSize();
				info = new SDCardInfo();
				info.setPath(path);
				info.setTotalSize(blockSizeLong * statfs.getBlockCount());
				info.setFreeSize(statfs.getAvailableBlocks() * blockSizeLong);
				// A card is marked mounted only when its total size is non-zero.
				info.setMount(info.getTotalSize() != 0 );
				if (isQiPaRom){
					// In QiPa mode the first card added to an empty list gets type 1, and any
					// later card gets type 2.
					if (getCount() == 0){
						info.setTypeAndName(1);
					}
					else{
						info.setTypeAndName(2);
					}
				}
				else{
					info.setTypeAndName();
				}
				
				if (info.getType() == 2 && sdk > 18){
					getExternalAvailablePath();
				}
				Log.i("TAG_SDCARD", "SDCardManager-add(String path): 记录新路径  " + path);
				addSDCardInfo(info);
				
				// With saved type 0, all cards are re-sorted and the one with the most space is
				// re-selected. When the saved type equals the new card's type, the new card
				// becomes the selection.
				int type = AppSettings.getInstance().getDownloadedVideoPath();
				if (type == 0){
					Log.i("TAG_SDCARD", "SDCardManager-add(String path): sortSdcars()");
					sortSdcards();
				}
				else{
					if (type == info.getType()){
						Log.e("TAG_SDCARD", "SDCardManager-add(String path): setSelectedSdcardInfo  " + info.getPath());
						setSelectedSdCardInfo(info);
					}
				}
			}
		}
	}
	
	/**
	 * Removes the card by case-insensitive path. If it was the selected card, the selection
	 * becomes null and no replacement is chosen here; setDefaultSDCard can pick one later.
	 */
	public void delete(String path) {
		if (TextUtils.isEmpty(path) || sdcards == null){
			return;
		}
		SDCardInfo info = findCardInfo(path);
		if (info != null){
			sdcards.remove(info);
			if(info == selectedSdCardInfo){
				selectedSdCardInfo = null;
			}
			notifyDataSetChanged(SDCardChangeType.SDCARD_LIST);
		}
	}
	
	/**
	 * Builds a new list of paths in the current card order.
	 */
	public ArrayList<String> getSDCardPaths() {
		if(sdcards == null){
			return null;
		}
		ArrayList<String> paths = new ArrayList<String>();
		for (SDCardInfo sdCardInfo : sdcards) {
			paths.add(sdCardInfo.getPath());
		}
		return paths;
	}
	
	/**
	 * Returns the live internal list; changes made to it affect the manager.
	 */
	public ArrayList<SDCardInfo> getSDCardInfos() {
		return sdcards;
	}

	/**
	 * Returns the free size cached at the last refresh, while getCurrentSDCardFreeSize queries the
	 * file system now without storing the result.
	 */
	public long getSDCardFreeSize() {
		return selectedSdCardInfo == null ? 0 : selectedSdCardInfo.getFreeSize();
	}

	public long getCurrentSDCardFreeSize() {
		if(selectedSdCardInfo == null){
			return 0;
		}

		long ret = 0;
		String path = selectedSdCardInfo.getPath();
		if (checkFileLegal(path)){
			StatFs statfs  = new StatFs(path);
			if (statfs != null) {
				long blockSizeLong = statfs.getBlockSize();
				ret = statfs.getAvailableBlocks() * blockSizeLong;
			}
		}
		return ret;
	}

	private void notifyDataSetChanged(SDCardChangeType anType) {
		if (listeners != null) {
			// Null entries are collected and removed only after the loop, because removing them
			// while iterating listeners would throw ConcurrentModificationException.
			ArrayList<OnSDCardChangeListener> temp = new ArrayList<SDCardManager.OnSDCardChangeListener>();
			for (OnSDCardChangeListener listener : listeners) {
				if (listener != null) {
					Log.i("wcb", "SDCardManager--notifyDataSetChanged: listener " + listener.toString());
					listener.onChangeSDCard(anType);
				}else{
					temp.add(listener);
				}
			}
			if((temp!=null) && (temp.size()>0)){  
				for (OnSDCardChangeListener listener : temp) {
					listeners.remove(listener);
				}
			}
		}
	}

	/**
	 * Refreshes every card's sizes, then sends SDCARD_INFO.
	 */
	public void updateSDCard() {
		if (sdcards == null){
			return;
		}
		for (SDCardInfo info : sdcards) {
			resetSDCardSize(info);
		}
		notifyDataSetChanged(SDCardChangeType.SDCARD_INFO);
	}
	
	/**
	 * Mutates the given object and returns it. When the path is missing or StatFs fails, the old
	 * sizes stay as they were.
	 */
	private SDCardInfo resetSDCardSize(SDCardInfo info){
		if (info == null || info.getPath() == null){
			return info;
		}
		if (!checkFileLegal(info.getPath())) {
			return info;
		}
		StatFs statfs = null;
		try {
			statfs = new StatFs(info.getPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (statfs != null) {
			long blockSizeLong = statfs.getBlockSize();
			info.setPath(info.getPath());
			info.setTotalSize(blockSizeLong * statfs.getBlockCount());
			info.setFreeSize(statfs.getAvailableBlocks() * blockSizeLong);
		}
		return info;
	}

	/**
	 * Returns null early when the type-2 card already has this app's Android/data folder.
	 * Otherwise it calls Context.getExternalFilesDirs(null) through reflection; that method exists
	 * from API 19, which matches the sdk > 18 guard.
	 */
	private String[] getExternalAvailablePath(){
		SDCardInfo extraInfo = findCardInfo(2);
		if (extraInfo != null){
			String path = extraInfo.getPath() + "/Android/data/com.qihoo.video";
			File tmpf = new File(path);
			if (tmpf != null && tmpf.exists()){
				return null;
			}
		}
		Context context = QihuVideoApplication.getInstance().getApplicationContext();
		Method mMethod = null;
		try {
			mMethod = context.getClass().getMethod("getExternalFilesDirs", new Class[]{String.class});
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		File[] files = null;
		if (mMethod != null){
			try {
				files = (File[]) mMethod.invoke(context, new Object[]{null});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		String[] paths = null;
		// getExternalFilesDirs can return null entries for storage that is not available, so the
		// first pass counts the non-null ones and the second fills in their parent folders. For
		// [A, null, B], the result has length 2.
		if (files != null){
			int i = 0;
			for (File f : files) {
				if (f == null){
					continue;
				}
				i++;
			}
			paths = new String[i];
			i = 0;
			for (File f : files) {
				if (f == null){
					continue;
				}
				paths[i++] = f.getParent();
			}
			
		}
		return paths;
	}
	
	/**
	 * Returns the path of the first card of type 2, or null when there is none.
	 */
	public String getExternalPath(){
		for (SDCardInfo sdCardInfo : sdcards) {
			if (sdCardInfo.getType() == 2){
				return sdCardInfo.getPath();
			}
		}
		return null;
	}
	
	public String getSelectSdCardPath(){
		// Going through getSelectedSdCardInfo also refreshes the selected card's sizes as a side
		// effect.
		SDCardInfo sdCardInfo = getSelectedSdCardInfo();
		String path = null;
		if(sdCardInfo != null){
			path = sdCardInfo.getPath();
		}
		return path;
	}

}
