/*
 * Reads the launch origin from the starting Intent in onCreate: a numeric source, a channel string
 * and an assistant parameter string. It then stamps these values onto every Intent sent out
 * through the overridden start methods, so the origin travels on to later screens. Subclasses must
 * let super.onCreate run before using the getters, because until then the fields hold only their
 * defaults. Every override applies the same three putExtra steps and then delegates to the
 * superclass.
 */
package com.qihoo.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.httpservices.RequestSource;
import com.qihoo.video.utils.IntentParser;
import com.qihoo.video.utils.ZhuShouUtils;

/**
 * 获取外部启动Activity信息，在继承该类的onCreate中执行
 */
public class FrameActivity extends StatisticActivity {
	
	//常量
	public static final String LAUNCH_FROM = "startfrom";
	/**
	 * The same key is read as the incoming channel but written back carrying launchFromStr. As a
	 * result, the next screen's requestChannel is this screen's computed source string.
	 */
	public static final String CHANNEL = "refm"; //频道号
	/**
	 * NORMAL equals the 0 default used when the launch-from extra is absent.
	 */
	public static final int NORMAL = 0;
	public static final int CUSTOME_ZHUSHOU = 1;//助手定制
	
	/**
	 * These defaults apply until onCreate replaces them.
	 */
	protected int launchFrom = NORMAL;
	protected String launchFromStr = "selffull";
	
	/**
	 * Null before onCreate, and null or empty if the extra is absent; in that case it is not
	 * forwarded.
	 */
	protected String zsParams ;
	
	public int getLaunchFrom() {
		return launchFrom;
	}
	
	public String getLaunchFromStr(){
		return launchFromStr;
	}

	public String getZsParams() {
		return zsParams;
	}

    /**
     * 该函数是Activity接收到启动当前Activity的Intent进行解析，获取其中的外部启动信息
     * @param savedInstanceState
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		launchFrom=IntentParser.getIntExtra(LAUNCH_FROM, 0, intent);
		String requestChannel = IntentParser.getStringExtra(CHANNEL,intent);
		// The source string is derived from the numeric source together with the incoming channel
		// and replaces the "selffull" default.
		launchFromStr=RequestSource.getRequestSource(launchFrom, requestChannel);
		zsParams=IntentParser.getStringExtra(ZhuShouUtils.getInstance().PARAMS_KEY_NAME,intent);
		
		Log.d("meng", "zsParams"+zsParams);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
     * 后续Activity的启动均使用该函数，便于外部启动信息在启动的Intent中传递
     * @param intents
     * @param options
     */
    @SuppressLint("NewApi")  
	@Override  
    public void startActivities(Intent[] intents, Bundle options) {  
        // Each caller-supplied Intent is changed in place. LAUNCH_FROM is always written. The
        // other two extras are written only when non-empty, so an empty value leaves any existing
        // extra of that key on the Intent untouched.
        for (Intent intent : intents ) {  
            intent.putExtra(LAUNCH_FROM, launchFrom);
            if(!TextUtils.isEmpty(zsParams)){
            	intent.putExtra(ZhuShouUtils.getInstance().PARAMS_KEY_NAME, zsParams);
            }
			if(!TextUtils.isEmpty(launchFromStr)){
				intent.putExtra(CHANNEL, launchFromStr);
			}
        }  
        super.startActivities(intents, options);  
    }
    
    @SuppressLint("NewApi")  
    @Override  
    public void startActivityForResult(Intent intent, int requestCode,  
            Bundle options){
    	// The platform's startActivity variants may forward into this method, so the same extras
    	// can be written twice with identical values.
    	intent.putExtra(LAUNCH_FROM, launchFrom);
    	if(!TextUtils.isEmpty(zsParams)){
    		intent.putExtra(ZhuShouUtils.getInstance().PARAMS_KEY_NAME, zsParams);
        }
		if(!TextUtils.isEmpty(launchFromStr)){
			intent.putExtra(CHANNEL, launchFromStr);
		}
        super.startActivityForResult(intent, requestCode, options);
    }
    
    @Override  
    public void startActivityFromChild(Activity child, Intent intent,  
            int requestCode){
    	// The child's Intent receives this activity's values, overwriting any it already carried
    	// under these keys.
    	intent.putExtra(LAUNCH_FROM, launchFrom);
    	if(!TextUtils.isEmpty(zsParams)){
    		intent.putExtra(ZhuShouUtils.getInstance().PARAMS_KEY_NAME, zsParams);
        }
		if(!TextUtils.isEmpty(launchFromStr)){
			intent.putExtra(CHANNEL, launchFromStr);
		}
        super.startActivityFromChild(child, intent, requestCode);
    }
    
    @SuppressLint("NewApi")  
    @Override  
    public void startActivityFromFragment(Fragment fragment,  
            Intent intent, int requestCode, Bundle options){
    	intent.putExtra(LAUNCH_FROM, launchFrom);
    	if(!TextUtils.isEmpty(zsParams)){
    		intent.putExtra(ZhuShouUtils.getInstance().PARAMS_KEY_NAME, zsParams);
        }
		if(!TextUtils.isEmpty(launchFromStr)){
			intent.putExtra(CHANNEL, launchFromStr);
		}
        super.startActivityFromFragment(fragment, intent, requestCode, options);
    }
    
    @SuppressLint("NewApi")  
    @Override  
    public boolean startActivityIfNeeded(Intent intent, int requestCode,  
            Bundle options){ 
    	intent.putExtra(LAUNCH_FROM, launchFrom);
    	if(!TextUtils.isEmpty(zsParams)){
    		intent.putExtra(ZhuShouUtils.getInstance().PARAMS_KEY_NAME, zsParams);
        }
		if(!TextUtils.isEmpty(launchFromStr)){
			intent.putExtra(CHANNEL, launchFromStr);
		}
		// Returns the superclass result unchanged, after the extras are set.
		return super.startActivityIfNeeded(intent, requestCode, options);
    }	
    
    @Override
	public void startActivity(Intent intent) {
		// Single-argument form; it applies the same stamping as the two-argument form below.
		intent.putExtra(LAUNCH_FROM, launchFrom);
		if(!TextUtils.isEmpty(zsParams)){
    		intent.putExtra(ZhuShouUtils.getInstance().PARAMS_KEY_NAME, zsParams);
        }
		if(!TextUtils.isEmpty(launchFromStr)){
			intent.putExtra(CHANNEL, launchFromStr);
		}
		super.startActivity(intent);
	}

	@Override
	public void startActivity(Intent intent, Bundle options) {
		intent.putExtra(LAUNCH_FROM, launchFrom);
		if(!TextUtils.isEmpty(zsParams)){
    		intent.putExtra(ZhuShouUtils.getInstance().PARAMS_KEY_NAME, zsParams);
        }
		if(!TextUtils.isEmpty(launchFromStr)){
			intent.putExtra(CHANNEL, launchFromStr);
		}
		super.startActivity(intent, options);
	}

}
