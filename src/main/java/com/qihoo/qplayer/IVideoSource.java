/*
 * Implementations give matching lists, with URLs and lengths at the same segment index, plus
 * optional discontinuity flags; updateVideoLength replaces the lengths once the real ones are
 * known.
 */
package com.qihoo.qplayer;

import java.util.List;
import java.util.Map;

/**
 * What QihooVideoView plays: segment URLs with their lengths in seconds, request headers and the
 * DRM details.
 */
public interface IVideoSource {

    List<String> getUrls();

    List<Float> getVideoLength();

    boolean needDrmKey();

    String getVid();

    String getDrmKey();

    void updateVideoLength(List<Float> lengthList);

    Map<String, String> getHeader();

    List<Integer> getDiscontinuitys();

    boolean openDownloadingPlay();
}
