/*
 * Plain public fields that PlayFolder.guessSimilarVideo fills; a new instance has null paths,
 * index 0 and a null title.
 */
package com.qihoo.video.privateutils;

import java.util.ArrayList;

/**
 * The videos of a folder that belong with a played file: their paths in play order, the played
 * file's place among them and its title.
 */
public class PlayFolderInfo {
    public ArrayList<String> paths;
    public int index;
    public String videoTitle;
}
