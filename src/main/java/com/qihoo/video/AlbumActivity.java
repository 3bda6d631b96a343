/*
 * Uses an AlbumWidget as the whole content view, titled as the playlist. At creation it tells the
 * widget once whether the network is reachable or not.
 */
package com.qihoo.video;

import android.os.Bundle;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.widget.AlbumWidget;

public class AlbumActivity extends CustomActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlbumWidget albumWidget = new AlbumWidget(this);
        setContentView(albumWidget);
        setTitle(R.string.playlist);

        // The check uses the application context, and its result picks which of the two widget
        // callbacks runs.
        if (NetWorkState.isNetworkAvailable(QihuVideoApplication.getContext())) {
           albumWidget.onNetWorkContected();
        } else {
            albumWidget.netWorkUnreachable();
        }
    }
    
    @Override
	public void onBackClick() {
    	finish();
	}
}
