/*
 * Keeps app-wide state in static fields: the application context, an OSS client, the current
 * user's chat name and icon, the known chat groups, a user map and colour strings. Every field is
 * static, so the object from getInstance is needed only to call getChatGroup, which looks up a
 * group by its chat id and records it as the current group.
 */
package com.hyphenate.easeui;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSClient;
import com.hyphenate.easeui.domain.ChatGroup;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaveContacts {
    public static SaveContacts instance;

    /**
     * Lazily creates the one shared instance; synchronized so that concurrent first calls still
     * get the same object.
     */
    public static synchronized SaveContacts getInstance() {
        if (instance == null) {
            instance = new SaveContacts();
        }
        return instance;
    }

    public static boolean feirnd_requested=false;

    public static Context app;

    public static OSSClient oss;

    public static String easename="";
    public static String easeicon="";

    public static ChatGroup currentGroup;
    public static List<ChatGroup> groupList=new ArrayList<>();
    public static Map<String,EaseUser> map=new HashMap<>();

    /**
     * Scans groupList in order and returns the first group whose hxGroupid equals the argument,
     * also storing it in currentGroup. When nothing matches it returns null and leaves
     * currentGroup as it was. A null hxchatId throws NullPointerException once the list is
     * non-empty.
     */
    public ChatGroup getChatGroup(String hxchatId){
        ChatGroup mchatgroup=null;
        for(ChatGroup item:groupList){
            if(hxchatId.equals(item.getHxGroupid())){
                mchatgroup = item;
                currentGroup = item;
                break;
            }
        }
        return mchatgroup;
    }

    public static Boolean isBell = true;

    public static String bucketName="szss";
    public static String xlgreen="#228b22";
    public static String green="#00cc00";
    public static String pink="#FFFF6899";
    public static String lightpink="#FFFAA1BE";
}
