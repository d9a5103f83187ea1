package com.sylevia.xpaper.collect.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 收藏数据库，collect表的每行是一条收藏的新闻
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "collect.db";
	private static final int DB_VERSION = 1;

	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists collect"
				+ " (_id integer primary key autoincrement, detail_url text,"
				+ " title text, doc_id text, type text, have_pic text, time text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists collect");
		onCreate(db);
	}
}
