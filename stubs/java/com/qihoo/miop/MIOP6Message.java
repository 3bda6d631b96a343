/* Stand-in for the MIOP push library's MIOP6Message: a batch of chat messages. */
package com.qihoo.miop;

import com.qihoo.protocol.Message;

import java.util.ArrayList;

public class MIOP6Message extends Message {
    private final ArrayList<MIOP6MessageData> mMessages = new ArrayList<MIOP6MessageData>();

    public ArrayList<MIOP6MessageData> getMessages() {
        return mMessages;
    }
}
