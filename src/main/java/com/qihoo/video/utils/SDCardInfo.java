/*
 * Describes one storage volume for download placement: its path, whether it is the internal or
 * external card, a display name, mount state and sizes. setPath must be called before the
 * no-argument setTypeAndName, because that method classifies the card by comparing its path with
 * the default external storage directory. setFreeSize derives the download flag, and setSelected
 * stores the card's type in AppSettings.
 */
package com.qihoo.video.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.util.Comparator;

public class SDCardInfo implements Comparable<SDCardInfo> {

	private String name ;
	private String path ;
	/** 数据储存位置 1：内置卡 2：外置卡 */
	private int type ;
    private boolean isMount ;
    public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Read once per instance. At level 8 or below the removable check is skipped, so the default
	 * storage counts as removable.
	 */
	private int  sdk =android.os.Build.VERSION.SDK_INT;
	/** sdcard类别：1 内置卡; 2 外置卡 */
	public static final int SDCACRD_TYPE_INNER=1;
	public static final int SDCACRD_TYPE_EXTRA=2;
	/**总空间*/
	private long totalSize ;
	
	/**剩余空间*/
	private long freeSize ;

	@SuppressLint("NewApi")
	public void setTypeAndName(){
		String defaultPath=Environment.getExternalStorageDirectory().getPath();
		boolean isRemovable=true;
		if(sdk > 8){
			isRemovable = Environment.isExternalStorageRemovable();
		}
		// A removable default storage is the external card. A path that matches it gets type 2 and
		// any other path gets 1; a non-removable default reverses this. Example: with a
		// non-removable default /storage/emulated/0, that path gets 1 and /storage/sdcard1 gets 2.
		int type = isRemovable ? SDCACRD_TYPE_EXTRA:SDCACRD_TYPE_INNER;
		int antType=isRemovable ? SDCACRD_TYPE_INNER:SDCACRD_TYPE_EXTRA;
		
		// endsWith also matches a path that has an extra prefix in front of the default path.
		if(getPath().equalsIgnoreCase(defaultPath)||getPath().endsWith(defaultPath)){
			this.setType(type);
		}else{
			this.setType(antType);
		}
		
		if(this.getType()==SDCACRD_TYPE_EXTRA){
			this.setName("外置卡");
		}else{
			this.setName("内置卡");
		}
	}
	
	/**
	 * A value other than 1 or 2 is stored as the type but leaves the name unchanged.
	 */
	public void setTypeAndName(int type){
		this.setType(type);
		if(type==SDCACRD_TYPE_INNER){
			this.setName("内置卡");
		}else if(type==SDCACRD_TYPE_EXTRA){
			this.setName("外置卡");
		}
	}

	private boolean selected ;
	private boolean canDwonload;
	public boolean isSelected() {
		return selected;
	}
	public boolean isCanDownload() {
		return canDwonload;
	}
	public void setCanDwonload(boolean canDwonload) {
		this.canDwonload = canDwonload;
	}


	public void setSelected(boolean selected) {
		this.selected = selected;
		
		
		// Only selecting is persisted; clearing the flag writes nothing.
		if(selected){
			Log.i("wcb", "选择SD卡路径并记入AppSettings："+this.getPath());
			
			// 选择后把当前路径的SD卡类型写进全局配置
			AppSettings.getInstance().setDownloadedVideoPath(this.getType());
		}
	}

	public long  getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getFreeSize() {
		return freeSize;
	}

	public void setFreeSize(long freeSize) {
		this.freeSize = freeSize;
		// The flag is recomputed on every free-size update, so this overrides an earlier
		// setCanDwonload.
		this.setCanDwonload(freeSize >= ConstantUtil.min_free_space);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isMount() {
		return isMount;
	}

	public void setMount(boolean isMount) {
		this.isMount = isMount;
	}

	/**
	 * 按剩余空间从大到小排序
	 */
	public static class SortByFreeSize implements Comparator<SDCardInfo>{

		@Override
		public int compare(SDCardInfo s1, SDCardInfo s2) {
            // Larger free space comes first: free sizes 20 and 10 return -1, so the card with 20
            // is placed ahead.
            if(s1.getFreeSize() > s2.getFreeSize()){
                return -1;
            }
            if(s1.getFreeSize() < s2.getFreeSize()){
                return 1;
            }
			return 0;
		}
	}
	
	@Override
	public int compareTo(SDCardInfo another) {
		// The natural order is the reverse of SortByFreeSize, with the smallest free space first.
		return freeSize < another.freeSize ? -1 : (freeSize == another.freeSize ? 0 : 1);
	}


	

}
