/*
 * init() has an empty body; calling it triggers the static block, which loads the common library
 * and, only on success, runs QMediaPlayer.staticInit().
 */
package com.qihoo.qplayer;

import com.qihoo.video.utils.LoadLibraryUtils;

public class QUtils {

    static {

        if (LoadLibraryUtils.loadCommonLibrary())
            QMediaPlayer.staticInit();
    }

    public static void init() {

    }

}
