/*
 * Keeps the news and video channel lists in the local channels table, one row per channel tagged
 * with a kind value and a selected flag. Server lists go through replaceChannels, which rebuilds
 * every row of one kind inside a transaction while carrying over which ids were unselected before.
 * The read methods then split news rows into user channels (selected = 1) and other channels
 * (selected = 0). The move methods flip the flag of a single news row in place, so a later server
 * refresh still remembers the choice.
 */
package com.app.wantoutiao.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.app.wantoutiao.bean.config.ChannelItem;
import com.app.wantoutiao.db.DatabaseManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 频道列表，保存在本地数据库。新闻频道分为用户的频道和其他频道，按保存的顺序排列。
 */
public class ChannelManager {

    private static final String TABLE = "channels";
    /**
     * Values of the kind column; every query, update and delete here filters on it, so news rows
     * and video rows never mix.
     */
    private static final int KIND_COMMON = 0;
    private static final int KIND_VIDEO = 1;

    private static ChannelManager instance;

    private ChannelManager() {
    }

    public static synchronized ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    /**
     * A writable database is fetched from DatabaseManager on every call rather than kept in a
     * field; all reads and writes in this class go through it.
     */
    private SQLiteDatabase getDatabase() {
        return DatabaseManager.getInstance().getDbHelper().getWritableDatabase();
    }

    /**
     * 保存服务器下发的新闻频道；用户移出过的频道仍在其他频道里
     */
    public boolean saveCommonChannels(List<ChannelItem> items) {
        return replaceChannels(items, KIND_COMMON);
    }

    /**
     * 保存服务器下发的视频频道
     */
    public boolean saveVideoChannels(List<ChannelItem> items) {
        return replaceChannels(items, KIND_VIDEO);
    }

    /**
     * Returns true when the whole list was written and false when a SQLException rolled everything
     * back. On rollback the delete is undone too, so the previous rows of this kind are kept.
     */
    private boolean replaceChannels(List<ChannelItem> items, int kind) {
        SQLiteDatabase db = getDatabase();
        // The unselected ids are read before the transaction deletes the rows that hold them; an
        // id the server no longer sends is simply dropped.
        Set<String> removedIds = new HashSet<>();
        for (ChannelItem item : queryChannels(kind, false)) {
            removedIds.add(item.getId());
        }
        db.beginTransaction();
        try {
            // Only rows of this kind are removed, so saving video channels never touches news rows
            // and vice versa.
            db.delete(TABLE, "kind = ?", new String[]{String.valueOf(kind)});
            for (ChannelItem item : items) {
                // Example: stored rows a (selected) and b (unselected), server sends a, b, c; a
                // and c are saved selected and b stays unselected.
                item.setSelected(!removedIds.contains(item.getId()));
                insertChannel(db, item, kind);
            }
            // Without this mark, endTransaction in the finally block rolls the delete and all
            // inserts back.
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The selected column is taken from the item, so callers must set the flag on the item before
     * this runs.
     */
    private void insertChannel(SQLiteDatabase db, ChannelItem item, int kind) {
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("name", item.getName());
        values.put("typeid", item.getTypeid());
        values.put("selected", item.isSelected() ? 1 : 0);
        values.put("kind", kind);
        db.insert(TABLE, null, values);
    }

    private ArrayList<ChannelItem> queryChannels(int kind, boolean selected) {
        ArrayList<ChannelItem> channels = new ArrayList<>();
        // Only rows matching both kind and flag come back, sorted by the _id column; each item
        // gets the queried flag instead of reading it back from the row.
        Cursor cursor = getDatabase().query(TABLE, new String[]{"id", "name", "typeid"}, "kind = ? and selected = ?",
                new String[]{String.valueOf(kind), selected ? "1" : "0"}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                ChannelItem item = new ChannelItem();
                item.setId(cursor.getString(0));
                item.setName(cursor.getString(1));
                item.setTypeid(cursor.getString(2));
                item.setSelected(selected);
                channels.add(item);
            }
        } finally {
            // Closed in finally so the cursor is released even if a getter throws.
            cursor.close();
        }
        return channels;
    }

    /**
     * 用户的新闻频道
     */
    public List<ChannelItem> getChannels() {
        // Same result as getUserChannels.
        return getUserChannels();
    }

    public List<ChannelItem> getUserChannels() {
        return queryChannels(KIND_COMMON, true);
    }

    public List<ChannelItem> getOtherChannels() {
        return queryChannels(KIND_COMMON, false);
    }

    /**
     * 服务器下发的视频频道
     */
    public List<ChannelItem> getVideoChannels() {
        // Only selected video rows are read; no method in this class ever marks a video row
        // unselected, since updateSelected touches news rows only.
        return queryChannels(KIND_VIDEO, true);
    }

    /**
     * 把频道从用户的频道移到其他频道
     */
    public void moveToOtherChannels(ChannelItem item) {
        updateSelected(item, false);
    }

    /**
     * 把频道从其他频道移到用户的频道
     */
    public void moveToUserChannels(ChannelItem item) {
        updateSelected(item, true);
    }

    /**
     * A null item is ignored. The in-memory item is updated first, then the news row with the same
     * id; an id missing from the table changes nothing in the database.
     */
    private void updateSelected(ChannelItem item, boolean selected) {
        if (item == null) {
            return;
        }
        item.setSelected(selected);
        ContentValues values = new ContentValues();
        values.put("selected", selected ? 1 : 0);
        getDatabase().update(TABLE, values, "kind = ? and id = ?", new String[]{String.valueOf(KIND_COMMON), item.getId()});
    }

    /**
     * 清空新闻频道
     */
    public void clearChannels() {
        // Deletes news rows only; video rows stay.
        getDatabase().delete(TABLE, "kind = ?", new String[]{String.valueOf(KIND_COMMON)});
    }

    /**
     * 按顺序追加新闻频道
     */
    public void saveChannels(List<ChannelItem> items) {
        // Appends without deleting anything, writing each item's current selected flag as it is; a
        // null list does nothing, and any exception escaping the loop makes the finally block roll
        // back the whole batch.
        if (items == null) {
            return;
        }
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (ChannelItem item : items) {
                insertChannel(db, item, KIND_COMMON);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
