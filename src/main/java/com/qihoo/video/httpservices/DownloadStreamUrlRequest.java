/*
 * Public fields carry the details of a video being downloaded, alongside the behaviour inherited
 * from StreamUrlRequest. The fields start empty, and nothing in this class sets them.
 */
package com.qihoo.video.httpservices;

import android.content.Context;

public class DownloadStreamUrlRequest extends StreamUrlRequest{

    public byte catlog = 0;
    public String xstm = null;
    public String title = null;
    public String videoId = null;
    public String refUrl = null;
    public String website = null;
    public String imagePostUrl = null;
    public String quality = null;

	public DownloadStreamUrlRequest(Context context) {
		super(context);
	}
}
