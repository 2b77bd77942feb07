/*
 * Stand-in for the Hyphenate chat SDK (com.hyphenate.chat.EMCallManager), written from this project's
 * callers; not the vendor's code. Only the action of the incoming-call broadcast; the stand-in places no calls.
 */
package com.hyphenate.chat;

public class EMCallManager {
    public String getIncomingCallBroadcastAction() {
        return "com.hyphenate.chat.INCOMING_CALL";
    }
}
