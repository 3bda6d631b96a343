/*
 * Fetches the cloud configuration for this device model and copies its flags into app settings:
 * whether hard decoding may be offered, whether the game center is shown and whether a video ad
 * may be tapped for full screen. It also passes an image configuration string to ImageBedUtils.
 * The hard-decode flag is returned, or null when no reply came or the request was cancelled.
 */
package com.qihoo.video.httpservices;

import android.os.Build;

import com.qihoo.video.utils.AppSettings;
import com.qihoo.video.utils.EncryptUtil;
import com.qihoo.video.utils.ImageBedUtils;

import org.json.JSONObject;

/**
 * 向服务器请求云端配置
 */
public class CloudRequest extends BaseQihooRequest {
    public CloudRequest() {
        super(null, null, null,"cloud");
    }

    @Override
    protected Object doInBackground(Object... params) {
        appendGetParameter("method", "cloud.conf");
        appendGetParameter("m", EncryptUtil.encodeToURLString(Build.MODEL));
        JSONObject ret = requestGetDataJsonObject();
        if(ret != null && !isCancelled()){
            // optInt gives 0 when the key is absent, so a missing flag counts as hard decoding
            // off, which also clears and writes back the stored hard-decode choice below.
            int isHardDecode=ret.optInt("GPU_play");
            AppSettings.getInstance().setShouldShowHardDecode(isHardDecode);
            if (isHardDecode==0){
                AppSettings.getInstance().setHardDecode(false);
                AppSettings.getInstance().writeHardDecode();
            }
            int showGameCenter = ret.optInt("Game_show");
            //记录是否显示游戏中心
            AppSettings.getInstance().setShouldShowGameCenter(showGameCenter);

            //记录是否可以点击广告全屏播放
            int videoAdFullScreenTouch = ret.optInt("AdFullPlay");
            AppSettings.getInstance().setShouldVideoAdFullScreenTouch(videoAdFullScreenTouch);

            String imageConfig = ret.optString("picConf");
            ImageBedUtils.getInstance().save(imageConfig);

            return isHardDecode;
        }else{
            return null;
        }
    }
}
