/*
 * Enumerates download failure causes that DownloadInfo.setError turns into a message and status.
 */
package com.qihoo.video.download;

public enum DownloadError
{
    DELETE_ERROR,			// 文件被删除
    NETWORK_UNREACHABLE,   	// 网络不可达
    SD_UNMOUNTED,			// SD卡被拨出
    SD_NOSPACE,				// SD卡空间不足
    OTHER, 
    MERGE_NOSPACE,
    MERGE_OTHER,
    YUNPAN_ACCOUNT_ERROR
}
