package com.qihoo.video.playertool;

import com.qihoo.video.model.PlayerInfo;

/**
 * 网络请求参数适配器
 */
public abstract class BaseRequestParam {
	
	/**
	 * 返回网络请求参数
	 * @return 参数
	 */
	public abstract BaseRequestParam createRequestParam(PlayerInfo playerInfo);
}
