/* Stand-in for the push protocol library's Message. */
package com.qihoo.protocol;

public class Message {
}
