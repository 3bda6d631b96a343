package com.qihoo.video.player;

/**
 * 播放过程中的错误 1、数据流异常，2、播放器内部错误（code回传），3、播放器超时，4、播放器卡顿
 */
public class PlayError {
    //数据流异常
    public final static int ERROR_STEAM = 1;
    //播放器内部错误(code回传)
    public final static int ERROR_PLAYER = 2;
    //播放器超时
    public final static int ERROR_TIMEOUT = 3;
    //播放器卡顿
    public final static int ERROR_SLOW = 4;
}
