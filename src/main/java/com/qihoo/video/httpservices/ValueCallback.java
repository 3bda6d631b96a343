package com.qihoo.video.httpservices;

/**
 * Simple callback used to deliver values to an asynchronous caller.
 */
public interface ValueCallback<T> {
    /**
     * Invoked when the value is available.
     * @param value The callback's parameter.
     */
    void onReceiveValue(T value);
}
