/*
 * Groups integer error-code constants by area, player codes in Player.
 */
package com.qihoo.video.exception;

/** 
 * 错误码，规则：<br />
 * 1xxx：播放器异常 <br />
 * 01：播放器请求异常
 */
public class ErrorCode {
	public static class Player{
		public final static int REQUEST_ERROR = 1001;
		public final static int MERGE_ERROR = 1002;
	}
}
