package com.hyphenate.easeui.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local database of the groups seen in received messages: table groupInfo holds each group's name and
 * icon by its chat id (toid). Columns 1 and 2 are groupName and groupIcon, as DemoHelper reads them by
 * position.
 */
public class UserInfo_DB extends SQLiteOpenHelper {
    public static final String CREATE_GROUP_INFO = "create table groupInfo ("
            + "id integer primary key autoincrement, "
            + "groupName text, "
            + "groupIcon text, "
            + "toid text)";

    public UserInfo_DB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_GROUP_INFO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
