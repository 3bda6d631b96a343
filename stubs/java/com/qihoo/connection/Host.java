/* Stand-in for the connection library's Host: an address a protocol client connects to. */
package com.qihoo.connection;

public interface Host {
}
