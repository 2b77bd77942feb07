package com.hyphenate.easeui.widget.chatrow;

/**
 * Supplies rows for message types of the app's own. The app returns none, so every message shows as the
 * chat screen's plain text row.
 */
public interface EaseCustomChatRowProvider {
}
