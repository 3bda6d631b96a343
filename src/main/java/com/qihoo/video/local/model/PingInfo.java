/*
 * Takes ip as the text before the first space of messagebody; when messagebody is null, ip keeps
 * whatever value the superclass gave it.
 */
package com.qihoo.video.local.model;

/**
 * The NetInfo of a host lookup: its text is "address hostname", and the address is the ip.
 */
public class PingInfo extends NetInfo {

    public PingInfo(String nominalMessageBody) {
        super(nominalMessageBody);
        if (messagebody != null) {
            ip = messagebody.split(" ")[0];
        }
    }
}
