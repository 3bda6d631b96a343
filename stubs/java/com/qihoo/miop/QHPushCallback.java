/* Stand-in for the MIOP push library's QHPushCallback. */
package com.qihoo.miop;

import com.qihoo.miop.message.MessageData;

import java.util.List;

public interface QHPushCallback {
    void connectionLost(Throwable throwable);

    void messageArrived(String passportId, List<MessageData> messages);
}
