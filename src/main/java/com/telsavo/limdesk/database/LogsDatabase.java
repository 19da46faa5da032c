/*
 * Stores log entries in a local SQLite database with one Logs table holding an id, a date and a
 * content column. addLog writes the date and content and lets SQLite pick the id, getAllLogs reads
 * every row back as an array of each LimdeskLog's JSON form, and dropAllLogs empties the table but
 * keeps it. A schema version change runs onUpgrade, which drops the table and recreates it empty.
 */
package com.telsavo.limdesk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.classes.LimdeskLog;

import org.json.JSONArray;

public class LogsDatabase extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which discards every stored log.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "LogsLimdesk";

    /**
     * Used only to pass caught exceptions on to Limdesk.Log.
     */
    Context context;
    public LogsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.context = context;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because id is INTEGER PRIMARY KEY, SQLite fills it with a new rowid whenever an insert
        // leaves it out, as addLog does.
        String CREATE_Logs_TABLE = "CREATE TABLE Logs (id INTEGER PRIMARY KEY, date TEXT, content TEXT )";
        db.execSQL(CREATE_Logs_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        dropDatabase(db);

        // Create tables again
        onCreate(db);
    }

    // Drop current db
    public void dropDatabase(SQLiteDatabase db){
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS Logs");
    }

    // Getting All Logs
    public JSONArray getAllLogs() {
        JSONArray jsonArray = new JSONArray();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM Logs";
        // SELECT * returns columns in table order (id, date, content), which the index-based
        // getters below depend on.
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            //If moveToFirst() returns false then cursor is empty
            if (cursor.moveToFirst()) {
                do {
                    // Column 0 is id, 1 is date and 2 is content.
                    LimdeskLog limdeskLog = new LimdeskLog(
                            cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getString(2)
                    );

                    jsonArray.put(limdeskLog.getJSON());

                } while (cursor.moveToNext());
            }

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
            // Null marks a failed read, while an empty table yields an empty array.
            return null;
        } finally {
            // Runs on both the normal and the exception path, so the cursor is closed either way.
            if (cursor != null) {
                cursor.close();
            }
        }

        return jsonArray;
    }

    // Adding new Log
    public void addLog(LimdeskLog limdeskLog) {

        // A null log is ignored without any message.
        if (limdeskLog != null) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();

                ContentValues values = new ContentValues();

                // No id is put, so the new row gets the next rowid.
                values.put("date", limdeskLog.getDate());
                values.put("content", limdeskLog.getContent());

                // Insert Row
                db.insert("Logs", null, values);
                db.close(); // Closing database connection
            } catch (Exception e) {
                e.printStackTrace();
                // Insert errors are logged here and not rethrown, so the caller cannot tell the
                // write failed.
                Limdesk.Log(context, Helpers.throwableToString(e));
            }
        }
    }

    // Drop all Logs
    public void dropAllLogs(){
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row; the table itself stays, unlike dropDatabase.
        db.delete("Logs", null, null);
        db.close();
    }
}
