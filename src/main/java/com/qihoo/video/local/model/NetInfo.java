/*
 * Holds an IP string and a message body, and formats them for display. The IP alone decides
 * validity, and toShowString's output is the first part of toString. Subclasses set prefix to
 * change the label shown above the IP.
 */
package com.qihoo.video.local.model;

import android.text.TextUtils;

public class NetInfo {
    
    public String ip = null;
    
    public String messagebody = null;
    
    protected String prefix = null;
    
    /**
     * An empty or null body is not stored, so messagebody stays null.
     */
    protected NetInfo(String nominalMessageBody) {
        super();
        if (!TextUtils.isEmpty(nominalMessageBody)) {
            this.messagebody = nominalMessageBody;
        }
    }
    
    /**
     * Validity depends only on ip being non-empty; messagebody plays no part.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(this.ip) && true;
    }
    
    /**
     * Fills in a default label the first time it is needed. With ip "a" and no prefix, this
     * returns "ip Address:\na".
     */
    public String toShowString() {
        if (this.isValid()) {
            if (TextUtils.isEmpty(prefix)) {
                this.prefix = "ip Address";
            }
            return prefix + ":\n" + this.ip;
        }
        return null;
    }

    @Override
    public String toString() {
        String showString = this.toShowString();
        if (!TextUtils.isEmpty(showString)) {
            if (TextUtils.isEmpty(this.messagebody)) {
                return showString;
            }
            return showString + "\n" + "metaData:\n" + this.messagebody;
        }
        // With no valid IP, a null body is joined by string concatenation, giving
        // "metaData:\nnull".
        return "metaData:\n" + this.messagebody;
    }
}
