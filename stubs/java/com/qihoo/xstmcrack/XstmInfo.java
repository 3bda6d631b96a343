/* Stand-in for the xstmcrack library's XstmInfo: the stream-resolving server's answer for one page URL. */
package com.qihoo.xstmcrack;

public class XstmInfo {
    /** 0 when the server resolved the page. */
    public int errorCode;
    /** The page URL that was resolved. */
    public String refUrl;
    /** The site's own video id, for sites played through their SDK. */
    public String vid;
    /** The playable streams, as the JSON text that XstmBean and the player sources read. */
    public String xstm;
}
