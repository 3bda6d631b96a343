/*
 * Declares the playback controls a view can call on a media player: start, pause, seek, stop,
 * reset, restart, position and duration queries.
 */
package com.qihoo.video.player;

import com.qihoo.qplayer.QMediaPlayer;

public interface IMediaPlayerController {

    void start();
    
    void pause();
    
    void controllablePause();
    
    void seekTo(int msec);
    
    void stop();
    
    int getCurrentPosition();
    
    int getDuration();
    
    void reset();
    
    void setOnSeekCompleteListener(QMediaPlayer.OnSeekCompleteListener playListener);
    
    void restart();
}
