/*
 * Reloads the chat group list into SaveContacts.groupList one page at a time. refreshGroupList
 * asks ManageFriend for page groupPage. Each non-empty page is appended, and the method calls
 * itself for the next page until a page comes back empty. The page counter is shared state: an
 * empty page or a failure resets it to 0, so the next refresh starts again from the first page.
 */
package com.example.nb.myapplication.model;

import android.content.Context;
import android.util.Log;

import com.example.nb.myapplication.Icallback.ChatGroupCallBack;
import com.example.nb.myapplication.MyApplication;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.domain.ChatGroup;

import java.util.List;

/**
 * 对数据进行刷新
 */
public class RefreshModel {

    /**
     * Lazily created single instance. getInstance is not synchronized, so it should be called from
     * one thread.
     */
    private static RefreshModel refreshModel;
    private Context context;
    //群列表的分页
    int groupPage;


    private RefreshModel(){
        context=MyApplication.getContext();

    }

    public static RefreshModel getInstance(){
        if (refreshModel==null){
            refreshModel=new RefreshModel();
        }
        return refreshModel;
    }

    /**
     * 刷新群列表
     */
    public void refreshGroupList(){
        ManageFriend.getInstance().getChatGroupList(new ChatGroupCallBack() {
            @Override
            public void onLoginSucceed(List<ChatGroup> chatgroupList) {
                // The first page replaces the groups kept so far, so a refresh lists each group once.
                if (groupPage == 0) {
                    SaveContacts.groupList.clear();
                }
                // Example: pages 0 and 1 hold groups and page 2 is empty. That makes three
                // requests, with the counter going 1, 2, 3 and then back to 0. A second refresh
                // started while one is still running shares this counter.
                groupPage++;
                if (chatgroupList.size()==0){
                    groupPage=0;
                    Log.i("refreshGroupList:","刷新成功");
                }else {
                    SaveContacts.groupList.addAll(chatgroupList);
                    refreshGroupList();
                }
            }

            @Override
            public void onLoginFailed(Object o) {
                // Groups appended before the failure stay in the list; the next refresh clears
                // them because it starts again at page 0.
                groupPage=0;
                Log.i("refreshGroupList:",o.toString());
            }
        },groupPage);

    }
}
