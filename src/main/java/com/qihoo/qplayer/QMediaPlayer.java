/*
 * Declares what players share: listener interfaces that receive the player itself, a state enum
 * following the platform MediaPlayer lifecycle, error codes, and the abstract size, duration and
 * decoding queries that a concrete player answers.
 */
package com.qihoo.qplayer;

/**
 * Root of the player API: the callbacks, the states and the error codes a player reports.
 */
public abstract class QMediaPlayer {

    /**
     * QihooMediaPlayer reports ERROR_REQUEST_FAILED when a segment cannot be opened, and
     * ERROR_STREAM when the platform player reports an error that is not a network one.
     */
    public static final int ERROR_REQUEST_FAILED = 1;
    public static final int ERROR_STREAM = 2;

    public enum States {
        /**
         * In QihooMediaPlayer, prepareAsync accepts only Initialized and Stopped, and start acts
         * only in Prepared, Paused, Started or PlaybackCompleted.
         */
        Idle, Initialized, Preparing, Prepared, Started, Paused, Stopped, PlaybackCompleted, Error
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(QMediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(QMediaPlayer mp);
    }

    public interface OnDownloadingPlayError {
        void onPlayError(int errCode);
    }

    public interface OnErrorListener {
        void onError(QMediaPlayer mp, int what, Object extra);
    }

    public interface OnPositionChangeListener {
        /**
         * elapseMs is the position across all segments in milliseconds; bufferedPercent is the
         * latest buffering percent from the platform player.
         */
        void onPlayPositionChanged(QMediaPlayer mp, int elapseMs, int bufferedPercent);
    }

    public interface OnPreparedListener {
        void onPrepared(QMediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(QMediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(QMediaPlayer mp, int width, int height);
    }

    /**
     * Runs once the player library is taken up. Playback goes to android.media.MediaPlayer, which
     * needs no global setup, so there is nothing to do here.
     */
    public static void staticInit() {
    }

    /**
     * Milliseconds.
     */
    public abstract int getDuration();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract boolean isHardDecoding();
}
