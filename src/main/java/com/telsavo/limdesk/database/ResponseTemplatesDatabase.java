/*
 * Keeps response templates in a local SQLite table keyed by the id each template carries.
 * addResponseTemplate works as an upsert: it asks isResponseTemplate whether the id is present,
 * deletes that row through dropResponseTemplate if so, and then inserts the new values under the
 * same id. Reads come back as a full list, a single template or null, or a yes/no existence check.
 * Each method opens the writable database on its own, so one add can open and close it several
 * times. A schema version change drops and recreates the table, losing all templates.
 */
package com.telsavo.limdesk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.classes.ResponseTemplate;

import java.util.ArrayList;

public class ResponseTemplatesDatabase extends SQLiteOpenHelper {

    /**
     * Changing this triggers onUpgrade, which deletes all stored templates.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ResponseTemplatesLimdesk";

    Context context;
    public ResponseTemplatesDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.context = context;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Unlike the logs table, ids here are supplied by the caller, since addResponseTemplate
        // always puts the template's own id.
        String CREATE_ResponseTemplates_TABLE = "CREATE TABLE ResponseTemplates (id INTEGER PRIMARY KEY, name TEXT, content TEXT )";
        db.execSQL(CREATE_ResponseTemplates_TABLE);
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
        db.execSQL("DROP TABLE IF EXISTS ResponseTemplates");
    }

    // Getting All ResponseTemplates
    public ArrayList<ResponseTemplate> getAllResponseTemplates() {
        ArrayList<ResponseTemplate> responseTemplates = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM ResponseTemplates";
        // Columns come back in table order (id, name, content), matching the index-based getters
        // below.
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            //If moveToFirst() returns false then cursor is empty
            if (cursor.moveToFirst()) {
                do {
                    ResponseTemplate responseTemplate = new ResponseTemplate(
                            cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getString(2)
                    );

                    responseTemplates.add(responseTemplate);

                } while (cursor.moveToNext());
            }

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
            // Null signals a read error; an empty table gives an empty list.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return responseTemplates;
    }

    // Getting single ResponseTemplate by ID
    public ResponseTemplate getResponseTemplate(int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The int id is written straight into the query text, so id 7 produces "SELECT * FROM
        // ResponseTemplates WHERE id = 7".
        String selectQuery = "SELECT * FROM ResponseTemplates WHERE id = "+id;

        Cursor cursor = db.rawQuery(selectQuery, null);
        try {

            //If moveToFirst() returns false then cursor is empty
            if (cursor.moveToFirst()) {

                // id is the primary key, so the first row is the only match; returning from inside
                // try still runs finally, which closes the cursor.
                return new ResponseTemplate(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2)
                );
            } else {
                db.close();
                // Null means no template has this id.
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Adding new ResponseTemplate
    public void addResponseTemplate(ResponseTemplate responseTemplate) {

        if (responseTemplate != null) {

            // Writes the existence check result to the Android log, running the same query that
            // the next line runs again.
            Log.i("isResponseTemplate(responseTemplate.getId())",""+isResponseTemplate(responseTemplate.getId()));

            // Removing the old row first lets the insert reuse the id; otherwise the primary key
            // would clash and insert would return -1, leaving the old row in place.
            if (isResponseTemplate(responseTemplate.getId())){
                dropResponseTemplate(responseTemplate.getId());
            }

            try {
                SQLiteDatabase db = this.getWritableDatabase();

                ContentValues values = new ContentValues();
                // Storing the caller's id keeps template 12 under id 12, so
                // getResponseTemplate(12) finds it later.
                values.put("id", responseTemplate.getId());
                values.put("name", responseTemplate.getName());
                values.put("content", responseTemplate.getContent());

                // Insert Row
                db.insert("ResponseTemplates", null, values);
                db.close(); // Closing database connection
            } catch (Exception e) {
                e.printStackTrace();
                Limdesk.Log(context, Helpers.throwableToString(e));
            }
        }
    }

    // Drop all ResponseTemplates
    public void dropAllResponseTemplates(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("ResponseTemplates", null, null);
        db.close();
    }

    // Drop one ResponseTemplate
    public void dropResponseTemplate(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        // The id is concatenated into the where clause, and being the primary key it matches at
        // most one row.
        db.delete("ResponseTemplates", "id = " + id, null);
        db.close();
    }

    // Check if ResponseTemplate exists
    public boolean isResponseTemplate(int id) {
        // Stays false for both an empty result and an error.
        boolean isResponseTemplate = false;
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM ResponseTemplates WHERE id = "+id;

        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            //If moveToFirst() returns false then cursor is empty
            if (cursor.moveToFirst()) {
                // A row with this id exists, whatever the id's value.
                isResponseTemplate = true;
            } else {
                // Only reached when no row matched, so this returns false.
                db.close();
                return isResponseTemplate;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
            // An error reports false, the same answer as a missing id.
            return isResponseTemplate;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isResponseTemplate;
    }
}
