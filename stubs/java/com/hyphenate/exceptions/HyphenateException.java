/*
 * Stand-in for the Hyphenate chat SDK (com.hyphenate.exceptions.HyphenateException), written from this
 * project's callers; not the vendor's code. A request the chat server refused.
 */
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    public HyphenateException(String description) {
        super(description);
    }
}
