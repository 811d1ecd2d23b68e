/*
 * Creates and upgrades the local SQLite store for chat messages, which is one table, chatmsg. It
 * holds an autoincrement _id and text columns qunid, id, userid, name, headimg, content, ctype,
 * sendtime, duration, latitude and longitude. Any version change drops the table and recreates it
 * empty, so stored messages do not survive an upgrade.
 */
package com.valtavel.wanbaowang.tabfragment;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库
 */

public class MySqliteHelper extends SQLiteOpenHelper {
    // 表名
    public static final String TABLE_NAME = "chatmsg";

    public MySqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
        super(context, name, factory, version);
    }

    @Override public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_NAME
                +" ( _id integer primary key autoincrement,"
                +"qunid varchar,id varchar,userid varchar,name varchar,headimg varchar,content text,ctype varchar,sendtime varchar,duration varchar,latitude varchar,longitude varchar) ");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }
}
