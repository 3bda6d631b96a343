/*
 * Plain pair of a resource id and a duration; no behavior.
 */
package com.qihoo.video.model;

/**
 * 动画缓存对象
 *
 */
public class AnimationItem{
    public int resId;
    public long duration;
}
