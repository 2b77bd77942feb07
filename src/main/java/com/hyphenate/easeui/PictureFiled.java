/*
 * Holds shared name fragments for picture storage paths: folder prefixes, suffixes for big and
 * round variants, and the image extension.
 */
package com.hyphenate.easeui;

public class PictureFiled {
    public static String userAvator="avator/";
    public static String bigUserAvator="_big";
    public static String RoundGroupAvator="_round";
    public static String PicFormat=".png";
    public static String chatGroupAvator="chatGroupAvator/";
    public static String share_avator="share_avator/";
    public static String share_pic="share_pic/";
}
