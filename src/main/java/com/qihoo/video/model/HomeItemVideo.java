/*
 * Serializable base holding the title, cover images and link shared by home page video items.
 */
package com.qihoo.video.model;

import java.io.Serializable;

public class HomeItemVideo implements Serializable {

    public String title;

    public String cover;

    public String dynamicCover;
    
    public String uri;
}
