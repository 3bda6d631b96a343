/*
 * A single platform MediaPlayer is reused for every segment. openSegment resets it, points it at
 * the segment's URL with the source headers and prepares it asynchronously. The inner Callbacks
 * move to the next segment on completion, apply a pending in-segment seek once a segment is
 * prepared, and translate platform errors. mStates follows the QMediaPlayer lifecycle across
 * segments, while mSegmentReady tells whether the current segment can take commands. Calls are
 * expected in the order setDataSource, prepareAsync, start.
 */
package com.qihoo.qplayer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.webkit.MimeTypeMap;

import com.qihoo.qplayer.bean.Segment;
import com.qihoo.qplayer.bean.VideoInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Plays a list of segments as one video. Each segment is opened in turn on an
 * android.media.MediaPlayer; positions, the duration and seeks count across all segments, so a seek
 * may open another segment. Segment lengths not given by the source are learned as each segment
 * is prepared.
 */
public class QihooMediaPlayer extends QMediaPlayer {

    /**
     * Reported for platform errors whose extra code is an I/O error or a timeout.
     */
    private static final int ERROR_NETWORK = 3;
    private static final int POSITION_INTERVAL_MS = 500;

    protected States mStates = States.Idle;
    protected OnErrorListener mOnErrorListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnCompletionListener mOnCompletionListener;
    private OnPositionChangeListener mOnPositionChangeListener;
    private OnPreparedListener mOnPreparedListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnDownloadingPlayError mOnDownloadingPlayError;

    private final Context mPlayerContext;
    /**
     * One platform player serves the whole video and is never replaced, so after release this
     * instance cannot play again.
     */
    private final MediaPlayer mPlayer = new MediaPlayer();
    /**
     * Bound to the main looper, so position reports and open failures run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept so that every segment opened later is given the same surface again.
     */
    private SurfaceHolder mHolder;

    private Segment[] mSegments;
    /**
     * Length of each segment in milliseconds, taken from the source durations and overwritten by
     * the platform duration when the segment is prepared; 0 means unknown.
     */
    private int[] mSegmentMs;
    private Map<String, String> mHeaders;
    /**
     * The segment that prepareAsync opens; starting again after completion begins at segment 0
     * instead.
     */
    private int mStartIndex;
    /**
     * The segment currently open or being opened; positions add the lengths of all segments before
     * it.
     */
    private int mIndex;
    /** The segment at mIndex is prepared on mPlayer. */
    private boolean mSegmentReady;
    /** Position inside the segment being opened, applied once it is prepared. */
    private int mPendingSeekMs;
    /**
     * Set by seekTo until the seek completes, so that platform seek completions without a seekTo
     * are not reported.
     */
    private boolean mSeeking;
    /**
     * The last buffering percent from the platform player, passed along with each position report.
     */
    private int mBufferedPercent;
    private boolean mHardDecode;
    private boolean mDownloadingPlay;

    private final Runnable mPositionTask = new Runnable() {
        @Override
        public void run() {
            // Reports the position across segments and reschedules itself every 500 ms until
            // pause, stop, reset, release, completion or a failure removes it.
            if (mOnPositionChangeListener != null) {
                mOnPositionChangeListener.onPlayPositionChanged(QihooMediaPlayer.this,
                        getCurrentPosition(), mBufferedPercent);
            }
            mHandler.postDelayed(this, POSITION_INTERVAL_MS);
        }
    };

    private final Runnable mOpenFailedTask = new Runnable() {
        @Override
        public void run() {
            // Uses ERROR_REQUEST_FAILED, which is separate from the stream and network codes that
            // platform errors map to.
            fail(ERROR_REQUEST_FAILED, null);
        }
    };

    public QihooMediaPlayer(Context context) {
        mPlayerContext = context;
        // One Callbacks object serves all the platform listeners, so they all work on this
        // player's state.
        Callbacks callbacks = new Callbacks();
        mPlayer.setOnPreparedListener(callbacks);
        mPlayer.setOnCompletionListener(callbacks);
        mPlayer.setOnErrorListener(callbacks);
        mPlayer.setOnInfoListener(callbacks);
        mPlayer.setOnBufferingUpdateListener(callbacks);
        mPlayer.setOnSeekCompleteListener(callbacks);
        mPlayer.setOnVideoSizeChangedListener(callbacks);
    }

    public void setDataSource(Segment[] segments, int startIndex, Map<String, String> header) {
        mSegments = segments;
        mSegmentMs = new int[segments.length];
        for (int i = 0; i < segments.length; i++) {
            // Seconds become whole milliseconds, truncated, e.g. 9.9996 s gives 9999 ms; a null
            // entry counts as unknown length.
            mSegmentMs[i] = segments[i] == null ? 0 : (int) (segments[i].duration * 1000);
        }
        // startIndex must be a valid index into segments, since openSegment reads the array with
        // it directly.
        mStartIndex = startIndex;
        mHeaders = header;
        mStates = States.Initialized;
    }

    /**
     * Plays the segments of the DRM source. The platform player cannot apply the key, so only
     * streams it can read play.
     */
    public void setDataSource(DrmInfo drmInfo) {
        try {
            // The JSON holds videos, an array of objects with url and optional duration and
            // discontinuity, plus an optional header object and an optional start index.
            JSONObject root = new JSONObject(drmInfo.segmentJson);
            JSONArray videos = root.getJSONArray("videos");
            Segment[] segments = new Segment[videos.length()];
            for (int i = 0; i < segments.length; i++) {
                JSONObject video = videos.getJSONObject(i);
                // url is required; a missing duration gives 0, so that segment's length is learned
                // when it is prepared.
                segments[i] = new Segment(video.getString("url"), (float) video.optDouble("duration", 0),
                        video.optInt("discontinuity"));
            }
            Map<String, String> header = new HashMap<String, String>();
            JSONObject headerObj = root.optJSONObject("header");
            if (headerObj != null) {
                Iterator<String> keys = headerObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    header.put(key, headerObj.optString(key));
                }
            }
            // A missing start gives 0.
            setDataSource(segments, root.optInt("start"), header);
        } catch (JSONException e) {
            // Malformed JSON surfaces as an unchecked IllegalArgumentException that carries the
            // cause.
            throw new IllegalArgumentException(e);
        }
    }

    public void prepareAsync() throws IllegalStateException {
        // Stopped is accepted so that a stopped player can be prepared again with the same
        // segments.
        if (mStates != States.Initialized && mStates != States.Stopped) {
            throw new IllegalStateException("prepareAsync in state " + mStates);
        }
        mStates = States.Preparing;
        // Opens the start segment from its beginning; mStates stays Preparing until that segment's
        // onPrepared, which tells the listener.
        openSegment(mStartIndex, 0);
    }

    public void start() {
        // After the last segment has completed, start replays from segment 0; the Started state
        // makes onPrepared start it.
        if (mStates == States.PlaybackCompleted) {
            mStates = States.Started;
            openSegment(0, 0);
        } else if (mStates == States.Prepared || mStates == States.Paused || mStates == States.Started) {
            mStates = States.Started;
            // While a segment is still opening, only the state changes; onPrepared starts the
            // platform player once it sees Started.
            if (mSegmentReady) {
                mPlayer.start();
            }
        } else {
            // start does nothing in any other state.
            return;
        }
        // Removing first keeps a single position loop when start is called again and again.
        mHandler.removeCallbacks(mPositionTask);
        mHandler.post(mPositionTask);
    }

    public void pause() {
        if (mStates == States.Started) {
            // A segment that is still opening is not paused here; onPrepared leaves it unstarted
            // because the state is no longer Started.
            if (mSegmentReady) {
                mPlayer.pause();
            }
            mStates = States.Paused;
            mHandler.removeCallbacks(mPositionTask);
        }
    }

    public void stop() {
        // Clears every pending callback, including the position loop and a queued open failure.
        mHandler.removeCallbacksAndMessages(null);
        mSegmentReady = false;
        mSeeking = false;
        // The segments and their lengths are kept, so prepareAsync can play again from
        // mStartIndex.
        mPlayer.reset();
        mStates = States.Stopped;
    }

    public void reset() throws IllegalStateException {
        mHandler.removeCallbacksAndMessages(null);
        mPlayer.reset();
        // Unlike stop, reset drops the segments, so setDataSource is needed before the next
        // prepareAsync.
        mSegments = null;
        mSegmentMs = null;
        mSegmentReady = false;
        mSeeking = false;
        mBufferedPercent = 0;
        mStates = States.Idle;
    }

    public void release() throws IllegalStateException {
        mHandler.removeCallbacksAndMessages(null);
        // Frees the platform player for good; later calls that reach it fail.
        mPlayer.release();
        mSegmentReady = false;
        mStates = States.Idle;
    }

    /**
     * Segments of unknown length end the search, so a position beyond the known lengths is sought
     * inside the first such segment.
     */
    public void seekTo(int msec) {
        // A seek before preparing, or in Preparing, Stopped or Error, is dropped.
        if (mSegments == null || (mStates != States.Prepared && mStates != States.Started
                && mStates != States.Paused && mStates != States.PlaybackCompleted)) {
            return;
        }
        if (mStates == States.PlaybackCompleted) {
            // A seek after the end leaves the player paused, so start resumes at the new position
            // instead of replaying from segment 0.
            mStates = States.Paused;
        }
        int index = 0;
        int offset = 0;
        // Moves forward while the target lies beyond the current segment, e.g. lengths 10000 and
        // 8000 with msec 12500 give index 1 and offset 10000, so 2500 ms into segment 1; the last
        // segment takes any remainder.
        while (index < mSegments.length - 1 && mSegmentMs[index] > 0
                && msec >= offset + mSegmentMs[index]) {
            offset += mSegmentMs[index];
            index++;
        }
        mSeeking = true;
        // Within the same prepared segment the platform player seeks in place; otherwise the
        // target segment is opened and sought once it is prepared.
        if (index == mIndex && mSegmentReady) {
            mPlayer.seekTo(msec - offset);
        } else {
            openSegment(index, msec - offset);
        }
    }

    public int getCurrentPosition() {
        if (mSegments == null) {
            return 0;
        }
        // While a segment is opening, the pending offset is reported, so the time does not jump
        // back to the start of the segment.
        int position = mSegmentReady ? mPlayer.getCurrentPosition() : mPendingSeekMs;
        // Adds the lengths of the earlier segments, e.g. index 2 with lengths 10000 and 8000 and
        // 3000 ms inside gives 21000.
        for (int i = 0; i < mIndex; i++) {
            position += mSegmentMs[i];
        }
        return position;
    }

    @Override
    public int getDuration() {
        // The sum of the known lengths; unknown segments add 0, so the total can grow as segments
        // are prepared.
        int duration = 0;
        if (mSegmentMs != null) {
            for (int ms : mSegmentMs) {
                duration += ms;
            }
        }
        return duration;
    }

    @Override
    public int getVideoWidth() {
        // The size of the current segment's video, as the platform player reports it.
        return mPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    public boolean isPlaying() {
        // Follows the logical state, so it stays true while the next segment is opening.
        return mStates == States.Started;
    }

    public States getState() {
        return mStates;
    }

    public void setDisplay(SurfaceHolder holder) {
        mHolder = holder;
        // Also saved for the segments opened later.
        mPlayer.setDisplay(holder);
    }

    public void detachDisplay() {
        mHolder = null;
        mPlayer.setDisplay(null);
    }

    /**
     * The platform player decodes with the device's codecs, hardware ones where it has them, so a
     * request for hardware decoding is taken as granted.
     */
    public void enableHardDecode(boolean enable) {
        mHardDecode = enable;
    }

    @Override
    public boolean isHardDecoding() {
        return mHardDecode;
    }

    /**
     * In this mode the file is still being downloaded: a failure after the start is reported to
     * the OnDownloadingPlayError listener and the player stays usable, so a later seek opens the
     * segment again.
     */
    public void enableDownloadingPlay(boolean enable) {
        mDownloadingPlay = enable;
    }

    /**
     * The platform player keeps its own network cache.
     */
    public void setMaxCacheSize(long size) {
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        mOnPositionChangeListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnDownloadingPlayError(OnDownloadingPlayError listener) {
        mOnDownloadingPlayError = listener;
    }

    /**
     * Probes a media file or URL; the format is the container's usual file extension. Returns null
     * when it cannot be read.
     */
    public static VideoInfo getVideoInfo(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url);
            String mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            return new VideoInfo(MimeTypeMap.getSingleton().getExtensionFromMimeType(mime));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // The retriever is released whether or not probing worked.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The platform player reads HLS URLs as they are.
     */
    public static String getHLSUrl(String baseUrl, String lib) {
        // lib has no effect on the result.
        return baseUrl;
    }

    /**
     * Opening a segment while playing counts as buffering: 0 now, 100 once it is prepared. A
     * segment that cannot be opened is reported from the main looper, as the platform player
     * reports its errors.
     */
    private void openSegment(int index, int seekMs) {
        // The index and flags are set before the platform calls, so a failure or a later callback
        // already sees the new segment.
        mIndex = index;
        mSegmentReady = false;
        mPendingSeekMs = seekMs;
        // No buffering report is sent during the first prepare, which ends with onPrepared
        // instead.
        if (mStates != States.Preparing) {
            notifyBuffering(0);
        }
        try {
            // reset returns the platform player to its idle state, which setDataSource needs,
            // whatever segment it held before.
            mPlayer.reset();
            // Every segment is requested with the same source headers.
            mPlayer.setDataSource(mPlayerContext, Uri.parse(mSegments[index].url), mHeaders);
            if (mHolder != null) {
                mPlayer.setDisplay(mHolder);
            }
            // The outcome arrives in Callbacks.onPrepared or onError.
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // Checked and unchecked failures are reported the same way.
            mHandler.post(mOpenFailedTask);
        } catch (RuntimeException e) {
            e.printStackTrace();
            mHandler.post(mOpenFailedTask);
        }
    }

    private void notifyBuffering(int percent) {
        if (mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    private void seekDone() {
        mSeeking = false;
        if (mOnSeekCompleteListener != null) {
            mOnSeekCompleteListener.onSeekComplete(this);
        }
    }

    private void fail(int code, Object extra) {
        // Any failure stops the position loop and marks the segment unusable; a seek in progress
        // is dropped without seekDone.
        mHandler.removeCallbacks(mPositionTask);
        mSegmentReady = false;
        mSeeking = false;
        // Without an OnDownloadingPlayError listener, or during the first prepare, the normal
        // error path runs even when playing while downloading.
        if (mDownloadingPlay && mStates != States.Preparing && mOnDownloadingPlayError != null) {
            if (mStates == States.Started) {
                mStates = States.Paused;
            }
            mOnDownloadingPlayError.onPlayError(code);
            return;
        }
        // In Error, start and seekTo do nothing until stop or reset.
        mStates = States.Error;
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(this, code, extra);
        }
    }

    private class Callbacks implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Marks the segment usable before the seek or start below.
            mSegmentReady = true;
            int duration = mp.getDuration();
            // The platform length replaces the source's, e.g. 9000 from JSON becomes 9040 if the
            // file says so; a duration of zero or less keeps the old value.
            if (duration > 0) {
                mSegmentMs[mIndex] = duration;
            }
            // A pending offset is sought now, and seekDone waits for the platform seek completion;
            // with offset 0 a seek is already at its target.
            if (mPendingSeekMs > 0) {
                mp.seekTo(mPendingSeekMs);
            } else if (mSeeking) {
                seekDone();
            }
            mPendingSeekMs = 0;
            // The first prepare only reports readiness; playback waits for start, and no buffering
            // end is sent.
            if (mStates == States.Preparing) {
                mStates = States.Prepared;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(QihooMediaPlayer.this);
                }
                return;
            }
            if (mStates == States.Started) {
                // Later segments start at once while playing; when paused they stay prepared until
                // start.
                mp.start();
            }
            // Ends the buffering that openSegment began with 0.
            notifyBuffering(100);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Completions are ignored while no segment is marked ready, as after stop or a failure
            // has cleared the flag.
            if (!mSegmentReady) {
                return;
            }
            if (mIndex + 1 < mSegments.length) {
                // Moves straight to the start of the next segment; mStates stays Started, so
                // onPrepared resumes playback.
                openSegment(mIndex + 1, 0);
                return;
            }
            mHandler.removeCallbacks(mPositionTask);
            mStates = States.PlaybackCompleted;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(QihooMediaPlayer.this);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Network errors are told apart by the extra code, where the platform puts its I/O and
            // timeout codes.
            boolean network = extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT;
            fail(network ? ERROR_NETWORK : ERROR_STREAM, extra);
            // Returning true tells the platform the error is handled, so it does not also call
            // onCompletion.
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                notifyBuffering(0);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                notifyBuffering(100);
            }
            return false;
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Only stored here; the position reports carry it.
            mBufferedPercent = percent;
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Platform seek completions with no seekTo pending are not passed on.
            if (mSeeking) {
                seekDone();
            }
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            if (mOnVideoSizeChangedListener != null) {
                // Passed on as reported, so each segment may report its own size.
                mOnVideoSizeChangedListener.onVideoSizeChanged(QihooMediaPlayer.this, width, height);
            }
        }
    }
}
