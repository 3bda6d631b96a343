/*
 * Builds a PlayFolderInfo for a played file; when no matching group is found, it falls back to a
 * list holding just that file.
 */
package com.qihoo.video.privateutils;

import android.net.Uri;

import com.qihoo.qplayer.LocalVideoSource;

import java.io.File;
import java.util.ArrayList;

public class PlayFolder {

    /**
     * Gathers the files beside the played one whose names share its prefix (the parts of a
     * split video), as LocalVideoSource.guessSimilarVideoList picks them. The title is the file
     * name without its extension. Returns null for a URI without a path.
     */
    public static PlayFolderInfo guessSimilarVideo(Uri uri) {
        String path = uri.getPath();
        if (path == null) {
            return null;
        }
        File file = new File(path);
        PlayFolderInfo info = new PlayFolderInfo();
        // getAbsoluteFile gives a relative path a parent folder to search.
        File folder = file.getAbsoluteFile().getParentFile();
        if (folder != null) {
            info.paths = LocalVideoSource.guessSimilarVideoList(folder.getPath(), file.getName());
            // indexOf compares the rebuilt full path as text, so the played file is found only
            // when the list spells its path exactly that way.
            info.index = info.paths.indexOf(folder.getPath() + File.separator + file.getName());
        }
        if (info.paths == null || info.index < 0) {
            info.paths = new ArrayList<String>();
            info.paths.add(path);
            info.index = 0;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name whole, and "a.b.mp4" gives "a.b".
        info.videoTitle = dot > 0 ? name.substring(0, dot) : name;
        return info;
    }
}
