/*
 * Wraps a list of emoticons; the getter returns the very list given to the constructor, so later
 * changes to it show through.
 */
package com.hyphenate.easeui.domain;

import java.util.List;

/**
 * A set of emoticons.
 */
public class EaseEmojiconGroupEntity {
    private List<EaseEmojicon> emojiconList;

    public EaseEmojiconGroupEntity(List<EaseEmojicon> emojiconList) {
        this.emojiconList = emojiconList;
    }

    public List<EaseEmojicon> getEmojiconList() {
        return emojiconList;
    }
}
