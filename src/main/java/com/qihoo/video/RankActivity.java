/*
 * Shows a ranking screen whose whole content is a single RankWidget, telling it at creation
 * whether the network can be reached and releasing it when the activity is destroyed.
 */
package com.qihoo.video;

import android.os.Bundle;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.widget.RankWidget;

public class RankActivity extends CustomActivity{
    RankWidget rankWidget;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rankWidget = new RankWidget(this);
        setContentView(rankWidget);

        setTitle(R.string.rank);
        // Connectivity is checked only once here, so the widget either starts loading or shows its
        // unreachable state.
        if(NetWorkState.isNetworkAvailable(QihuVideoApplication.getContext()))
        {
            rankWidget.onNetWorkContected();
        }else {
            rankWidget.netWorkUnreachable();
        }
    	
    }
    @Override
    public void onBackClick() {
    	this.finish();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null check guards against onDestroy running when onCreate failed before the widget was
        // built.
        if(rankWidget != null){
            rankWidget.onDestory();
        }
       
    }
    
}
