/* Stand-in for the MIOP push library's MessageData: one pushed message. */
package com.qihoo.miop.message;

public class MessageData {
    private String body;

    public String getBody() {
        return body;
    }
}
