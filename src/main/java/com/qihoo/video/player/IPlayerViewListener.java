/*
 * Callbacks a player view raises to its host: play a chosen item, change quality, finish, go full
 * screen, and report pause, danmu, share and home actions.
 */
package com.qihoo.video.player;

import android.view.View;

import com.qihoo.video.model.WebsiteInfo;

public interface IPlayerViewListener {

    void playVideo(View view, int which);
    
    void changeQualityVideo(View view, WebsiteInfo website, WebsiteInfo quality);
    
    void finishPlayer(View view);
    
    void fullScreenPlay(View view);
    
    void notifyPauseCheck(boolean isCheck);
    
    void notifyDanmuCheck(boolean isCheck);

    void notifyShareClick(View v);
    
    void notifyHomeClick(View v);
}
