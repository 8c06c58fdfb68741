package com.app.wantoutiao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.wantoutiao.app.AppApplication;

/**
 * 应用的本地数据库：搜索记录、点过赞的评论、阅读记录、频道
 */
public class DatabaseManager {

    /** 点过赞的评论表（comment_zan）唯一的列：评论id */
    public static final String COMMENT_ZAN_ID = "comment_id";

    private static final String DB_NAME = "wantoutiao.db";
    private static final int DB_VERSION = 1;
    /** 阅读记录保留 7 天 */
    private static final long READ_HISTORY_KEEP_TIME = 7L * 24 * 60 * 60 * 1000;

    private static DatabaseManager instance;
    private final DbHelper dbHelper;

    private DatabaseManager(Context context) {
        dbHelper = new DbHelper(context);
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager(AppApplication.getInstance());
        }
        return instance;
    }

    public SQLiteOpenHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * 执行一条不返回结果的 SQL
     */
    public void execSql(String sql) {
        try {
            dbHelper.getWritableDatabase().execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void execSQL(String sql) {
        execSql(sql);
    }

    /**
     * 记录或删除一篇文章/视频的阅读记录
     */
    public void updateReadState(boolean read, String articleId, boolean isVideo) {
        if (articleId == null) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (read) {
            ContentValues values = new ContentValues();
            values.put("article_id", articleId);
            values.put("is_video", isVideo ? 1 : 0);
            values.put("read_time", System.currentTimeMillis());
            db.insertWithOnConflict("read_history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            db.delete("read_history", "article_id = ? and is_video = ?",
                    new String[]{articleId, isVideo ? "1" : "0"});
        }
    }

    /**
     * 删除过期的阅读记录
     */
    public void clearExpiredData() {
        long expireTime = System.currentTimeMillis() - READ_HISTORY_KEEP_TIME;
        try {
            dbHelper.getWritableDatabase().delete("read_history", "read_time < ?",
                    new String[]{String.valueOf(expireTime)});
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table if not exists search_records(id integer primary key autoincrement, name text)");
            db.execSQL("create table if not exists comment_zan(" + COMMENT_ZAN_ID + " text)");
            db.execSQL("create table if not exists read_history(article_id text, is_video integer, read_time integer,"
                    + " primary key(article_id, is_video))");
            db.execSQL("create table if not exists channels(_id integer primary key autoincrement, id text, name text,"
                    + " typeid text, selected integer, kind integer)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
