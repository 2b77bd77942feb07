/*
 * Builds the default emoticon set once, on the first getData call, with one EaseEmojicon per code
 * in array order. Every later caller gets the same cached group. The method is synchronized so
 * that two first calls cannot build two sets.
 */
package com.hyphenate.easeui.model;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The default emoticons, written in a message as their codes in brackets.
 */
public class EaseWeixinDefaultEmojiconDatas {
    private static final String[] codes = {"[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]", "[流泪]", "[害羞]",
            "[闭嘴]", "[睡]", "[大哭]", "[尴尬]", "[发怒]", "[调皮]", "[呲牙]", "[惊讶]", "[难过]"};

    private static EaseEmojiconGroupEntity data;

    public static synchronized EaseEmojiconGroupEntity getData() {
        if (data == null) {
            List<EaseEmojicon> list = new ArrayList<>();
            for (String code : codes) {
                list.add(new EaseEmojicon(code));
            }
            data = new EaseEmojiconGroupEntity(list);
        }
        return data;
    }
}
