/* Stand-in for the connection library's IPHost: a host given by IP address and port. */
package com.qihoo.connection;

public class IPHost implements Host {
    public IPHost(String ip, int port) {
    }
}
