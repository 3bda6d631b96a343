/*
 * Video-specific download status type that adds nothing to TaskDownloadStatus.
 */
package com.qihoo.download.impl.video;

import com.qihoo.download.base.TaskDownloadStatus;

public class VideoDownloadStatus extends TaskDownloadStatus {

}
