/*
 * Stand-in for the Hyphenate chat SDK (com.hyphenate.chat.adapter.EMAGroup), written from this project's
 * callers; not the vendor's code. The handle an EMGroup is built on; the stand-in keeps the group's data
 * in EMGroup itself.
 */
package com.hyphenate.chat.adapter;

public class EMAGroup {
}
