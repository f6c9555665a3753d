/*
 * Opens the database through SQLiteOpenHelper, whose onCreate runs only when the database does not
 * exist yet.
 */
package cn.fenvaro.tools.soundmeter.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the "History" table that HistoryManager reads and writes.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each row holds one SoundRecord as JSON; the id stays outside the JSON and is set on the
        // record when it is read.
        db.execSQL("CREATE TABLE History(id INTEGER PRIMARY KEY AUTOINCREMENT, historyJson TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
