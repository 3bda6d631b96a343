/* Stand-in for the MIOP push library's MIOP6MessageData: one chat message. */
package com.qihoo.miop;

public class MIOP6MessageData {
    public String body;
}
