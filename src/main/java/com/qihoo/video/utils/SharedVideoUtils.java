/*
 * A lazily created singleton. getNetIp walks the network interfaces in the order the platform
 * lists them and returns the first IPv4 address that is not loopback, as dotted text.
 */
package com.qihoo.video.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Looks up this device's own network address.
 */
public class SharedVideoUtils {

    private static SharedVideoUtils sInstance;

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized SharedVideoUtils getInstance() {
        if (sInstance == null) {
            sInstance = new SharedVideoUtils();
        }
        return sInstance;
    }

    /**
     * The first IPv4 address of an interface that is not loopback, or "" when there is none.
     */
    public String getNetIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are passed over, so a device with only IPv6 addresses gets
                    // the fallback.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // A failure while listing interfaces, such as a SocketException, is logged and also
            // ends in the fallback.
            e.printStackTrace();
        }
        return "";
    }
}
