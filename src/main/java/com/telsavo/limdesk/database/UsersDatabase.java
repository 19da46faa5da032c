/*
 * Local SQLite store for cached users, the signed-in user's key pair and integer-keyed settings,
 * kept in three tables: Users, LoggedUser and Config. The data methods open the writable database
 * on each call and run one query or statement. Most of them catch exceptions, print them, log them
 * through Limdesk.Log and return a fallback value (null, false, true or the list built so far)
 * instead of throwing. addLoggedUser writes the user into Users before it writes the LoggedUser
 * row, because getLoggedUser looks the stored id up again through getUserById. Readers fetch
 * columns by position, so the column order in onCreate is part of their contract.
 */
package com.telsavo.limdesk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.classes.LoggedUser;
import com.telsavo.limdesk.classes.User;

import java.util.ArrayList;

public class UsersDatabase extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops and
     * recreates all three tables and loses their rows.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "UsersLimdesk";
    /**
     * The shown methods use the context only when they pass a caught exception to Limdesk.Log.
     */
    Context context;

    public UsersDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No column is a primary key or unique, so nothing in the schema stops duplicate ids.
        // getAllUsers and getUserById read indexes 0 to 4 as id, avatar_url, avatar, name and
        // email, so reordering these columns breaks them.
        String CREATE_USERS_TABLE = "CREATE TABLE Users (" +
                                        "id INTEGER, " +
                                        "avatar_url TEXT, " +
                                        "avatar BLOB, " +
                                        "name TEXT, " +
                                        "email TEXT " +
                                    ")";
        // getLoggedUser reads index 1 as user_id, 2 as public_key and 3 as private_key.
        // addLoggedUser never sets the leading id column, so it stays null.
        String CREATE_LOGGEDUSER_TABLE = "CREATE TABLE LoggedUser (" +
                                            "id INTEGER, " +
                                            "user_id TEXT, " +
                                            "public_key TEXT, " +
                                            "private_key TEXT " +
                                         ")";
        // getConfig returns index 1, so config_value must stay the second column.
        String CREATE_CONFIGURATION_TABLE = "CREATE TABLE Config (" +
                                                "config_key INTEGER," +
                                                "config_value TEXT " +
                                            ")";
        db.execSQL(CREATE_USERS_TABLE);
        db.execSQL(CREATE_LOGGEDUSER_TABLE);
        db.execSQL(CREATE_CONFIGURATION_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The version numbers are ignored: any upgrade clears all stored data and rebuilds the
        // current schema.
        dropDatabase(db);
        onCreate(db);
    }

    /**
     * IF EXISTS lets this run when some tables are already gone. Afterwards onCreate must run
     * before any data method touches the tables.
     */
    public void dropDatabase(SQLiteDatabase db) {
        String DROP_USER_TABLE = "DROP TABLE IF EXISTS Users";
        String DROP_LOGGED_USER_TABLE = "DROP TABLE IF EXISTS LoggedUser";
        String DROP_CONFIGURATION_TABLE = "DROP TABLE IF EXISTS Config";
        db.execSQL(DROP_USER_TABLE);
        db.execSQL(DROP_LOGGED_USER_TABLE);
        db.execSQL(DROP_CONFIGURATION_TABLE);
    }

    //WORK WITH DATABASE -- USERS
    public ArrayList<User> getAllUsers() {
        // Builds one User per row in the table's stored order. An empty table gives an empty list,
        // and an exception partway through returns the users read before it.
        ArrayList<User> users = new ArrayList<>();
        User user;
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM Users";
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    user = new User (
                            cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getBlob(2),
                            cursor.getString(3),
                            cursor.getString(4)
                    );
                    users.add(user);
                } while (cursor.moveToNext());
            }

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return users;
    }

    /**
     * Returns the first row with this id, or null when no row matches or the query throws.
     */
    public User getUserById(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM Users WHERE id="+id;
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                return new User (
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getBlob(2),
                        cursor.getString(3),
                        cursor.getString(4)
                );
            }

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    public void addUser(User user) {
        // Deleting any existing row first keeps at most one row per id on this path. Re-adding a
        // user therefore replaces its name, email and URL, and keeps its stored avatar.
        byte[] avatar = null;
        if(isUser(user.getId())) {
            // The avatar is read before the delete so the new row can carry it over.
            avatar = getUserById(user.getId()).getAvatar();
            dropUser(user.getId());
        }

        try{
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", user.getId());
            values.put("avatar_url", user.getAvatarUrl());
            values.put("name", user.getName());
            values.put("email", user.getEmail());
            // A new user has no avatar yet; addUserAvatar fills it in on the existing row.
            values.put("avatar", avatar);
            db.insert("Users", null, values);

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
        }
    }

    /**
     * Changes only the avatar column of rows with this id. If no such row exists, the update
     * matches nothing and no row is created, so addUser has to run first.
     */
    public void addUserAvatar(User user, byte[] avatar) {
        try{
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("avatar", avatar);
            db.update("Users", values, "id = "+user.getId(), null);

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
        }
    }

    /**
     * COUNT(*) gives exactly one row, so the answer is true for one or more matches. It is false
     * both when the id is absent and when the query throws.
     */
    public boolean isUser(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT COUNT(*) FROM Users WHERE id="+id;
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * No try/catch here: addUser calls this outside its own try block, so a failing delete
     * propagates out of addUser.
     */
    public void dropUser(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("Users", "id = "+id, null);
        db.close();
    }

    /**
     * Clears Users but leaves LoggedUser. getLoggedUser would then build a LoggedUser whose user
     * is null.
     */
    public void dropAllUsers(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("Users",null, null);
        db.close();
    }

    public void dropAllLoggedUsers() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("LoggedUser",null, null);
        db.close();
    }

    //WORK WITH DATABASE -- LOGGED USER
    public void addLoggedUser(String public_key, String private_key, User user) {
        // Clearing first leaves at most one LoggedUser row on this path. addUser then makes sure
        // the id stored below can be found again in Users.
        dropAllLoggedUsers();
        addUser(user);

        try{
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("user_id", user.getId());
            values.put("public_key", public_key);
            values.put("private_key", private_key);
            db.insert("LoggedUser", null, values);

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
        }

    }

    /**
     * Returns the first LoggedUser row, or null when none is stored or the query throws.
     */
    public LoggedUser getLoggedUser() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM LoggedUser";
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                // Only the id is stored here. Name, email and avatar come from the Users row, so a
                // deleted Users row yields a null user.
                return new LoggedUser(
                        getUserById(cursor.getInt(1)),
                        cursor.getString(2),
                        cursor.getString(3)
                );
            }

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    //WORK WITH DATABASE -- CONFIGURATION
    public boolean isFirstTime() {
        // Any row in Config, whatever its key, ends the first-time state. A failing query also
        // answers true.
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT COUNT(*) FROM Config";
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0) == 0;
            }

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * Counts the rows for the key, then updates them all if there is at least one; otherwise it
     * inserts a new row with both the key and the value.
     */
    public void setConfig(int config_key, String config_value) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The key is quoted here but not in getConfig. Both forms match the INTEGER column,
        // because SQLite applies the column's numeric affinity to the literal: '3' compares equal
        // to 3.
        String selectQuery = "SELECT COUNT(*) FROM Config WHERE config_key = " + "'" + config_key + "'";
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            ContentValues values = new ContentValues();
            values.put("config_value", config_value);

            if (cursor.moveToFirst()) {
                if(cursor.getInt(0) > 0) {
                    db.update("Config", values, "config_key = "+"'"+config_key+"'", null);
                } else {
                    values.put("config_key", config_key);
                    db.insert("Config", null, values);
                }
            } else {
                db.insert("Config", null, values);
            }

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * For example, after setConfig(3, "x"), getConfig(3) returns "x". An unset key or a failing
     * query gives null.
     */
    public String getConfig(int config_key) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM Config WHERE config_key = " + config_key;
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(1);
            }

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

}
