/*
 * Wraps a city name with its uppercase pinyin, which serves as the sort key, and the first letter
 * of that pinyin, which files the city under a WordsNavigation letter. All three values are fixed
 * at construction.
 */
package com.example.nb.myapplication.Entity;

import com.example.nb.myapplication.Util.PinYinUtils;

/**
 * 城市：名称、拼音（排序用）和首字母（分组用）
 */
public class SortModel {
    private String name = "";
    private String pinyin = "";
    private String headerWord = "";

    public SortModel(String name) {
        this.name = name;
        // Example: "长沙" gives "CHANGSHA" because PinYinUtils special-cases 长, so the header is
        // "C".
        this.pinyin = PinYinUtils.getPinyin(name);
        // 首字母与 PinYinUtils 和字母导航一样用大写
        this.headerWord = pinyin.length() > 0 ? pinyin.substring(0, 1) : "#";
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getHeaderWord() {
        return headerWord;
    }
}
