/*
 * Declares an empty builder class with no fields or methods.
 */
package com.qihoo.video.thirdmediaplayer.letv;

public class ThirdMediaPlayerProxyBuilder {
}
