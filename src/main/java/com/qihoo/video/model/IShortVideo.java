/*
 * Contract for components that accept a new PlayerInfo through newIntent.
 */
package com.qihoo.video.model;

public interface IShortVideo {
    public void newIntent(PlayerInfo playerinfo);
}
