/*
 * Stores and reads bookmarked News records in a SQLite table named collect, keyed by the pair of
 * doc_id and detail_url. The constructor opens a database handle through DBOpenHelper and keeps it
 * in a field that every query method uses, so the object must be constructed before use and close
 * must come last. Saving first looks up the key pair, then either inserts a full row or updates
 * only the non-empty fields of the existing one. Reads build News objects from the same six
 * columns, and most methods serialize on one static lock shared by all instances.
 */
package com.sylevia.xpaper.collect.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sylevia.bean.News;

import java.util.ArrayList;
import java.util.List;

public class CollectInfoDb {

    private DBOpenHelper dbOpenHelper = null;
    private SQLiteDatabase sqLiteDatabase = null;
	/**
	 * Static, so every CollectInfoDb instance in the process synchronizes on the same monitor
	 * rather than each on its own.
	 */
	private static Object mLock = new Object();

    /**
     * init
     * 
     * @param context
     */
    public CollectInfoDb(Context context) {
    	//考虑到并发访问数据库问题, 此处加入同步代码
    	synchronized (mLock) {
    		dbOpenHelper = new DBOpenHelper(context);
        	// The handle opened here is reused by every method until close clears it.
        	sqLiteDatabase = dbOpenHelper.getReadableDatabase();
		}
    }

    /**
     * 关闭CollectInfoDb(数据库)
     */
    public void close() {
    	synchronized (mLock) {
    		try {
    			// The null checks make a second call to close do nothing rather than fail.
    			if (sqLiteDatabase != null) {
					if (sqLiteDatabase.isOpen()) {
						sqLiteDatabase.close();
					}
					sqLiteDatabase = null;
				}
    			dbOpenHelper = null;
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
		}
    }

    /**
     * Returns the shared handle, or null once close has run; callers that use it directly do not
     * go through mLock.
     */
    public SQLiteDatabase getSqLiteDatabase() {
        return sqLiteDatabase;
    }

    /**
     * 设置收藏
     * 
     * @param news
     * @throws Exception
     */
    public void setCollectInfo(News news) throws Exception {
    	synchronized (mLock) {
    		Cursor cursor = null;
        	// Becomes true when a row with the same doc_id and detail_url already exists, which
        	// selects the update branch below.
        	boolean newInfo = false;
            // If the lookup throws, the exception is swallowed, newInfo stays false and the code
            // falls through to an insert.
            try {
                String sql = "select * from collect where doc_id=? and detail_url=?";
                cursor = sqLiteDatabase.rawQuery(sql, 
                		new String[] { news.getDoc_id(), news.getDetail_url() });
                newInfo = cursor.moveToNext();
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // No existing row, so all six fields are inserted as given, including empty or null
            // ones.
            if (!newInfo) {
                String newsSql = "insert into collect"
                        + " (detail_url,title,doc_id,type,have_pic,time) values"
                        + " (?,?,?,?,?,?)";
                sqLiteDatabase.execSQL(newsSql,
                        new Object[] { news.getDetail_url(),
                                news.getDoc_title(), news.getDoc_id(),
                                news.getType(), news.getDoc_have_pic(),
                                news.getDoc_edit_time() });
            } else {
                // Existing row, so only non-empty fields are written; a News with an empty title,
                // for example, leaves the stored title unchanged.
                ContentValues cvValues = new ContentValues();
                if (!TextUtils.isEmpty(news.getDetail_url())) {
                    cvValues.put("detail_url", news.getDetail_url());
                }
                if (!TextUtils.isEmpty(news.getDoc_title())) {
                    cvValues.put("title", news.getDoc_title());
                }
                if (!TextUtils.isEmpty(news.getDoc_id())) {
                    cvValues.put("doc_id", news.getDoc_id());
                }
                if (!TextUtils.isEmpty(news.getType())) {
                    cvValues.put("type", news.getType());
                }
                if (!TextUtils.isEmpty(news.getDoc_have_pic())) {
                    cvValues.put("have_pic", news.getDoc_have_pic());
                }
                if (!TextUtils.isEmpty(news.getDoc_edit_time())) {
                    cvValues.put("time", news.getDoc_edit_time());
                }
                // The where clause uses the same key pair as the lookup, so every row matching
                // that pair is updated.
                sqLiteDatabase.update("collect", cvValues,
                        "doc_id=? and detail_url=?",
                        new String[] { news.getDoc_id(), news.getDetail_url() });
            }
		}
    }

    /**
     * 删除收藏
     * 
     * @param doc_id
     * @param detail_url
     */
    public void deleteCollectInfo(String doc_id, String detail_url) {
    	synchronized (mLock) {
    		// Both key values must match; a pair with no matching row deletes nothing and reports
    		// nothing.
    		String sql = "delete from collect  where doc_id=? and detail_url=?";
            sqLiteDatabase.execSQL(sql, new Object[] { doc_id, detail_url });
		}
    }

    /**
     * 查询单独新闻的收藏
     * 
     * @param detail_url
     * @return
     */
    public News getCollectInfo(String detail_url) {
    	synchronized (mLock) {
    		Cursor cursor = null;
        	News news = null;
            try {
                // Unlike save and delete, this lookup matches detail_url alone, so when several
                // rows share a URL only the first row returned is read.
                String sql = "select * from collect"
                        + " where detail_url=?";
                cursor = sqLiteDatabase.rawQuery(sql,
                        new String[] { detail_url });

                if (cursor.moveToNext()) {
                    news = new News();
                    news.setDetail_url(cursor.getString(cursor
                            .getColumnIndex("detail_url")));
                    news.setDoc_title(cursor.getString(cursor
                            .getColumnIndex("title")));
                    news.setDoc_id(cursor.getString(cursor
                            .getColumnIndex("doc_id")));
                    news.setType(cursor
                            .getString(cursor.getColumnIndex("type")));
                    news.setDoc_have_pic(cursor.getString(cursor
                            .getColumnIndex("have_pic")));
                    news.setDoc_edit_time(cursor.getString(cursor
                            .getColumnIndex("time")));
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Null means either no match or a failed query; the caller cannot tell the two cases
            // apart.
            return news;
		}
    }

    /**
     * 查询全部新闻的收藏
     * 
     * @return
     */
    public List<News> getAllCollect() {
        // Reads without taking mLock; every row becomes one News, and the list is empty, never
        // null, when the table has no rows or the query fails.
        Cursor cursor = null;
        List<News> infoList = new ArrayList<News>();
        try {
            String sql = "select * from collect";
            cursor = sqLiteDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                News info = new News();
                info.setDetail_url(cursor.getString(cursor
                        .getColumnIndex("detail_url")));
                info.setDoc_title(cursor.getString(cursor
                        .getColumnIndex("title")));
                info.setDoc_id(cursor.getString(cursor.getColumnIndex("doc_id")));
                info.setType(cursor.getString(cursor.getColumnIndex("type")));
                info.setDoc_have_pic(cursor.getString(cursor
                        .getColumnIndex("have_pic")));
                info.setDoc_edit_time(cursor.getString(cursor
                        .getColumnIndex("time")));
                infoList.add(info);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infoList;
    }

    /**
     * 删除表
     */
    public void dropTable() {
    	synchronized (mLock) {
    		// An SQLException, for example when the table is already gone, is caught and ignored,
    		// so calling this twice does not throw.
    		String sql = "drop table collect";
            try {
                sqLiteDatabase.execSQL(sql);
            } catch (SQLException e) {
            }
		}
    }
}
