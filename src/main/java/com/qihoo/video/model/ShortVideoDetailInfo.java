/*
 * Groups short videos under a title; the constructor creates the list empty, so callers can add to
 * it at once.
 */
package com.qihoo.video.model;

import java.util.ArrayList;

public class ShortVideoDetailInfo extends AdvertiseItem{

	public String title;
	public ArrayList<HomeItemVideo>list;
	
	public ShortVideoDetailInfo(){
		list = new ArrayList<HomeItemVideo>();
	}

}
