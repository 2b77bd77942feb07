/*
 * Stand-in for the Hyphenate chat SDK (com.hyphenate.chat.EMTextMessageBody), written from this project's
 * callers; not the vendor's code. The text of a text message.
 */
package com.hyphenate.chat;

public class EMTextMessageBody {
    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
