/*
 * Holds only string constants that identify app pages and widgets, such as the home channel, rank,
 * settings, search, splash and detail pages.
 */
package com.qihoo.video.model;

public class PageType {

    public final static String HOME_CHANNEL_WIGHET = "home_channel_widget";
    /**
     * for channels widget 
     */
    public final static String CHANNELS_WIGHET = "channels_widget";
    /**
     * for rank widget
     */
    public final static String RANK_WIGHET = "rank_widget";
    
    /**
     * Named in camel case unlike the other constants, but its value follows the same lowercase
     * underscore style.
     */
    public final static String SettingsWidget = "settings_widget";

    public final static String CHANNEL_PAGE = "channel_page";

    public final static String SEARCH_PAGE = "search_page";

    public final static String SPLASH_PAGE = "splash_page";
    /**
     * for detailpage
     */
    public final static String DETAIL_PAGE = "detail_page";
}
