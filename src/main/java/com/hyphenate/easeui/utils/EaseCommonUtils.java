/*
 * Sets a contact's section letter: the first character of the nickname, or of the username when
 * the nickname is blank, converted by PinYinUtils, with '#' otherwise.
 */
package com.hyphenate.easeui.utils;

import com.example.nb.myapplication.Util.PinYinUtils;
import com.hyphenate.easeui.domain.EaseUser;

/**
 * EaseUI 通用工具（本项目用到的部分）
 */
public class EaseCommonUtils {

    /**
     * 设置联系人的首字母（昵称优先，否则用户名），用于通讯录分组和侧边栏；不是字母的归到 "#"
     */
    public static void setUserInitialLetter(EaseUser user) {
        String letter = "#";
        String name = user.getNickname();
        if (name == null || "".equals(name.trim())) {
            name = user.getUsername();
        }
        if (name != null && name.trim().length() > 0) {
            String first = PinYinUtils.getPinyin(name.trim().substring(0, 1)).substring(0, 1);
            char c = first.charAt(0);
            // Only upper-case A to Z are accepted, so a lower-case result from getPinyin also ends
            // up as '#'.
            if (c >= 'A' && c <= 'Z') {
                letter = first;
            }
        }
        user.setInitialLetter(letter);
    }
}
