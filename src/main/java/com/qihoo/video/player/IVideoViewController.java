/*
 * Declares what a player view offers its controller: show or hide controls, show prepare, error,
 * complete and suspend states, and receive buffer, progress and duration updates.
 */
package com.qihoo.video.player;

public interface IVideoViewController {

    void show();

    void hide();

    void updateBuffer(int percent);

    void showPrepareView();

    void showPrepareingView();
    
    void hidePrepareView();

    void onError(int code);

    void onDestroy();

    /**
     * Takes an untyped payload; LiveFullPlayerView casts a non-null one to LivePrograms.
     */
    void setPlayerData(Object object);

    void setPlayViewListener(IPlayerViewListener playListener);

    void setMediaPlayer(IMediaPlayerController playListener);
    
    void updatePlayProgress(int position);

    void setDuration(int duration);
    
    void showCompleteView();
    
    void showNetworkErrorView();
    
    void showPlayErrorView();

    void startAnimation();
    
    void showResume();

    void showSuspend();
}
