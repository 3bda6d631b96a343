package com.qihoo.video.playertool;

import android.content.Context;

import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.model.PlayerInfo;

import java.io.Serializable;

/**
 * 网络请求工厂，负责创建网络对象和网络适配器对象
 */
public interface IRequestFactory extends Serializable{
	/**
	 * 创建无介面的网络对象，返回后网络请求已经触发，UI代码中只需要关注网络回调结果
	 */
	public AsyncRequest createRequest();

	/**
	 * 创建显示介面的网络对象，返回后网络请求已经触发，UI代码中只需要关注网络回调结果
	 * 
	 * @param context
	 *            activity的引用
	 */
	public AsyncRequest createShowLoadingRequest(Context context);

	/**
	 * 创建显示介面的网络对象，返回后网络请求已经触发，UI代码中只需要关注网络回调结果
	 * 
	 * @param appName
	 *            正在加载的标题 如 '正在努力加载'
	 * @param postMsg
	 *            正在加载中的副标题
	 * @param context
	 *            activity的引用
	 */
	public AsyncRequest createShowLoadingRequest(Context context, String appName, String postMsg) ;
	
	/**
	 * 将播放参数适配成网络参数
	 * @param tvInfo 播放参数
	 * @return 网络请求参数
	 */
	public BaseRequestParam createRequestParam(PlayerInfo tvInfo);
}
