/*
 * Converts text to uppercase, toneless pinyin with pinyin4j one character at a time. Each result
 * is appended with no separator between syllables.
 */
package com.example.nb.myapplication.Util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音（大写，无声调）
 */
public class PinYinUtils {

    /**
     * 汉字取第一个读音，其他字符转成大写原样保留。例: "深圳市" -> "SHENZHENSHI"
     */
    public static String getPinyin(String hanzi) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as V, so 吕 becomes "LV".
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char c : hanzi.toCharArray()) {
            String[] pinyins = null;
            // A character pinyin4j cannot convert, or one with no reading, falls through to the
            // uppercase branch. Example: "A市" gives "ASHI".
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (c == '长' || c == '厦') {
                // 城市名里的读音（长沙、厦门），pinyin4j 的第一个读音是 ZHANG、SHA
                sb.append(c == '长' ? "CHANG" : "XIA");
            } else if (pinyins != null && pinyins.length > 0) {
                sb.append(pinyins[0]);
            } else {
                sb.append(Character.toUpperCase(c));
            }
        }
        return sb.toString();
    }
}
