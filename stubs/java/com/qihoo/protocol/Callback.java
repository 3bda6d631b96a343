/* Stand-in for the push protocol library's connection Callback. */
package com.qihoo.protocol;

public interface Callback {
    void onConnected();

    void onMessage(Message message);

    void onKick();

    void onError(Exception e);
}
