/*
 * Uses a ChannelsWidget as the content view under the channel title. The widget is told about
 * connectivity only when the network is available; nothing is called when it is not.
 */
package com.qihoo.video;

import android.os.Bundle;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.widget.ChannelsWidget;

public class ChannelActivity extends CustomActivity {
    private ChannelsWidget mChannelWdget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.app_channel));
        mChannelWdget = new ChannelsWidget(this);
        setContentView(mChannelWdget);
        // Unlike AlbumActivity, there is no unreachable callback when this check fails.
        if (NetWorkState.isNetworkAvailable(QihuVideoApplication.getContext())) {
            mChannelWdget.onNetWorkContected();
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackClick() {
		
	}
}
