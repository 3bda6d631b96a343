/* Stand-in for the MIOP push library's QHPushClient; the push server is not rebuilt, so it never connects or works. */
package com.qihoo.miop;

public class QHPushClient {
    public QHPushClient(String clientId, int timeout, int version) {
    }

    public void connect() {
    }

    public void asynStartLoop(QHPushCallback callback) {
    }

    public boolean isWorking() {
        return false;
    }

    public void stopPushService() {
    }
}
