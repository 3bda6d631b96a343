package com.qihoo.video.download;

/**
 * Stored by name in the "tasktype" column; renaming breaks loading of saved tasks.
 */
public enum DownloadTaskType {
	CRACK_TASK, //破解版
	GENUINE_TASK, //正版
	YUNPAN_PRIVATE_TASK,  //云盘私人下载
	YUNPAN_GROUP_TASK, // 云盘群共享下载
	UNKNOWN_TASK,  // 未定义
	M3U8_TASK,//分段ts合并的任务
	CRACK_GENUINE_TASK //破解版正版
}
