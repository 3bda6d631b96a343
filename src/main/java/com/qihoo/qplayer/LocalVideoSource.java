/*
 * Wraps one or more local file paths as a playback source with no DRM, no vid, empty headers, an
 * empty discontinuity list and a length list that starts empty until updateVideoLength fills it.
 * The static helpers build such path lists from a folder: getVideoList takes every file that
 * passes sFilter, and guessSimilarVideoList keeps only names that start with a prefix taken from a
 * given file name. Both sort the full paths with shorter paths first and equal lengths in string
 * order. The downloading-play flag is only what the caller last set, false by default.
 */
package com.qihoo.qplayer;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalVideoSource implements IVideoSource {
    
    private List<String>mUrlList;
    private List<Float>mLengthList;
    private Map<String, String>mHeaders;
    private List<Integer>mDiscontinuityList;
    private boolean openDownloadingPlay;
    
    public LocalVideoSource(String path) {
        mUrlList = new ArrayList<String>();
        mUrlList.add(path);
        mLengthList = new ArrayList<Float>(0); 
        mHeaders = new HashMap<String, String>();
        mDiscontinuityList = new ArrayList<Integer>();
    }
    
    public LocalVideoSource(List<String> pathList) {
        // The caller's list is kept by reference, so later changes the caller makes to it show up
        // in getUrls.
        mUrlList = pathList;
        mLengthList = new ArrayList<Float>(0);
        mHeaders = new HashMap<String, String>();
        mDiscontinuityList = new ArrayList<Integer>();
    }
    
    //得到本地视频
    public static ArrayList<String> getVideoList(final String path) {
        ArrayList<String> videoList = new ArrayList<String>();
        File sdcardFolder = new File(path);

        // A path that is missing or is a plain file comes back as a one-entry list holding the
        // path itself, unsorted.
        if (!sdcardFolder.exists() || !sdcardFolder.isDirectory()) {
            videoList.add(path);
        } else {
            String[] files = sdcardFolder.list(sFilter);
            // File.list returns null when the folder cannot be read, and the result is then an
            // empty list.
            if (files != null) {
                for (String file : files) {
                    videoList.add(path + File.separator + file);
                }
            }
            
            // Sorting by length first keeps numbered names in numeric order: "v_2.mp4" (7 chars)
            // comes before "v_10.mp4" (8 chars), whereas plain string order would put "v_10"
            // first.
            Collections.sort(videoList, new Comparator<String>() {
                
                @Override
                public int compare(String src, String desc) {
                    
                    int srcLen = src.length(), descLen = desc.length();
                    return  (srcLen == descLen) ? src.compareTo(desc) : (srcLen - descLen);
                }
            });
        }

        return videoList;
    }
    public static ArrayList<String> guessSimilarVideoList(final String path, String url) {
        ArrayList<String> videoList = new ArrayList<String>();
        File sdcardFolder = new File(path);
        String prefix = null;
        // The prefix is the text before the first underscore, so "movie_01.mp4" gives "movie".
        String[] arr = url.split("\\_");
        if(arr != null) {
            if( arr.length > 1) {
                prefix = arr[0];
                // A name that begins with an underscore gives an empty first part, so it falls
                // back to the first two-thirds of the name: "_ab" has length 3, and 3*2/3 = 2
                // gives "_a".
                if(TextUtils.isEmpty(prefix) && !TextUtils.isEmpty(url)) {
                    prefix = url.substring(0, url.length() * 2 / 3);
                }
            } else {
                if(!TextUtils.isEmpty(url)) {
                    // With no underscore, the first two-thirds of the characters are used, rounded
                    // down by integer division: "abcdef" gives 6*2/3 = 4 characters, "abcd".
                    prefix = url.substring(0, url.length() * 2 / 3);
                }
            }
        }
        
        if (!sdcardFolder.exists() || !sdcardFolder.isDirectory()) {
            videoList.add(path);
        } else {
            String[] files = sdcardFolder.list(sFilter);
            if (files != null) {
                for (String file : files) {
                    // An empty url leaves prefix null, so no file matches and the result is an
                    // empty list.
                    if(!TextUtils.isEmpty(prefix) && file.startsWith(prefix)) {
                        videoList.add(path + File.separator + file);
                    }
                    
                }
            }
            
            Collections.sort(videoList, new Comparator<String>() {
                @Override
                public int compare(String src, String desc) {
                    
                    int srcLen = src.length(), descLen = desc.length();
                    return  (srcLen == descLen) ? src.compareTo(desc) : (srcLen - descLen);
                }
            });
        }
        
        return videoList;
    }
    
    /**
     * Rejects empty names, hidden names that start with "." and the exact name "finish.txt". Both
     * folder helpers use it.
     */
    public static FilenameFilter sFilter = new FilenameFilter() {
        
        @Override
        public boolean accept(File dir, String filename) {
            return (!TextUtils.isEmpty(filename) 
                    && !filename.startsWith(".")
                    && !"finish.txt".equals(filename));
        }
    };

    @Override
    public List<String> getUrls() {
        return mUrlList;
    }

    @Override
    public List<Float> getVideoLength() {
        return mLengthList;
    }

    @Override
    public boolean needDrmKey() {
        return false;
    }

    @Override
    public String getVid() {
        return null;
    }

    @Override
    public String getDrmKey() {
        return null;
    }

    @Override
    public void updateVideoLength(List<Float> lengthList) {
        if (lengthList == null) 
            return;
        // The list object is refilled in place, so a list obtained earlier from getVideoLength
        // sees the new values; a null argument keeps the old ones.
        mLengthList.clear();
        mLengthList.addAll(lengthList);
    }

    @Override
    public Map<String, String> getHeader() {
        return mHeaders;
    }

    @Override
    public List<Integer> getDiscontinuitys() {
        return mDiscontinuityList;
    }
    /**
     * The reference is replaced, not copied, and getDiscontinuitys returns whatever was set here,
     * null included.
     */
    public void setDiscontinuitys(List<Integer> discontinuityList) {
         mDiscontinuityList = discontinuityList;
    }
    /**开启缓存边看
     */
    @Override
    public boolean openDownloadingPlay(){
        return openDownloadingPlay;
    }
    
    public void setOpenDownloadingPlay(boolean openDownloadingPlay) {
        this.openDownloadingPlay = openDownloadingPlay;
    }
}
