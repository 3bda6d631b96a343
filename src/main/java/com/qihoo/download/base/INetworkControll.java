package com.qihoo.download.base;

/**
 * Decides whether downloads may use the network.
 */
public interface INetworkControll {
	
	public boolean isNetworkAvailable();
	
	/**
	 * @return true:net work can be downloaded
	 */
	public boolean canDownload();

}
