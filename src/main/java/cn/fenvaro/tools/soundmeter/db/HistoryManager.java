/*
 * Stores saved measurements in the History table of the history_db SQLite database, one row per
 * record, each with an integer id and a JSON text. A single process-wide instance is built on the
 * first getInstance call. It opens the database for writing once and keeps it open, and every
 * later call reuses it whatever context is passed. Rows are listed newest id first and are updated
 * or deleted by id.
 */
package cn.fenvaro.tools.soundmeter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.fenvaro.tools.soundmeter.model.HistoryItem;

import java.util.ArrayList;
import java.util.List;

public class HistoryManager {
    private static HistoryManager instance;

    private SQLiteDatabase database;

    private HistoryManager(Context context) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context, "history_db", null, 1);
        database = databaseHelper.getWritableDatabase();
    }

    /**
     * Synchronized so that two threads arriving together cannot each build an instance and open
     * the database twice.
     */
    public synchronized static HistoryManager getInstance(Context context) {
        if (instance == null) instance = new HistoryManager(context);
        return instance;
    }

    public void deleteById(int id) {
        database.delete("History", "id=?", new String[]{String.valueOf(id)});
    }

    public List<HistoryItem> getAll() {
        List<HistoryItem> historyItems = new ArrayList<>();
        // Null arguments select every column and row; "id desc" puts the highest id first, so
        // after inserts that got ids 1, 2 and 3 the list reads 3, 2, 1.
        Cursor cursor = database.query("History", null, null, null, null, null, "id desc");
        if (cursor.moveToFirst()) {
            do {
                HistoryItem historyItem = new HistoryItem();
                historyItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
                historyItem.setHistoryJson(cursor.getString(cursor.getColumnIndex("historyJson")));
                historyItems.add(historyItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return historyItems;
    }

    /**
     * A null item is ignored; only historyJson is put, so the item's own id is not stored.
     */
    public void insert(HistoryItem historyItem) {
        if (historyItem != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("historyJson", historyItem.getHistoryJson());
            database.insert("History", null, contentValues);
        }
    }

    /**
     * Unlike insert, a null item throws here; an id that matches no row changes nothing.
     */
    public void update(int id, HistoryItem historyItem) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("historyJson", historyItem.getHistoryJson());
        database.update("History", contentValues, "id=?", new String[]{String.valueOf(id)});
    }

}
