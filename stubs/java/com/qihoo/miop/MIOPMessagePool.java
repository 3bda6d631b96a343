/* Stand-in for the MIOP push library's MIOPMessagePool. */
package com.qihoo.miop;

public class MIOPMessagePool {
}
