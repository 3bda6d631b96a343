/*
 * Reuses NormalVideoSource's single-URL handling unchanged; only the type marks the source as
 * live.
 */
package com.qihoo.qplayer;

/**
 * A live stream: one URL with no known length.
 */
public class LiveVideoSource extends NormalVideoSource {

    public LiveVideoSource(String url) {
        super(url);
    }
}
