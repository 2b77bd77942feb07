package com.hyphenate.easeui.domain;

/**
 * One emoticon, known by the code that stands for it in a message text, e.g. "[微笑]".
 */
public class EaseEmojicon {
    private String identityCode;

    public EaseEmojicon(String identityCode) {
        this.identityCode = identityCode;
    }

    public String getIdentityCode() {
        return identityCode;
    }
}
