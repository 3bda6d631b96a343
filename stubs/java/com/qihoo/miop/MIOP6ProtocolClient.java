/* Stand-in for the MIOP push library's chat-room client; the chat server is not rebuilt, so it never connects. */
package com.qihoo.miop;

import com.qihoo.connection.Host;
import com.qihoo.protocol.Callback;

import java.util.ArrayList;

public class MIOP6ProtocolClient {
    public MIOP6ProtocolClient(ArrayList<Host> hosts, long timeoutMillis) {
    }

    public void setUser(String user) {
    }

    public void setMessagePool(MIOPMessagePool pool) {
    }

    public void setCallback(Callback callback) {
    }

    public void connect() {
    }

    public void disconnect() {
    }
}
