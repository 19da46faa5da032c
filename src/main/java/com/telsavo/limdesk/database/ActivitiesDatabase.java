/*
 * Keeps a local SQLite copy of activities and their comments in two tables, with this class as the
 * open helper for both. Writers flatten each Activity into one row. Its user, client, ticket and
 * consultant are stored only as ids, with 0 for none, its date as JSON text, and its two helpdesk
 * strings as empty text for null. Comments go to a second table keyed by activity_id. Readers
 * reverse this, looking each id up again through UsersDatabase, ClientsDatabase and
 * TicketsDatabase and re-parsing the date. Errors are logged and turned into null, false or a
 * skipped write instead of being thrown.
 */
package com.telsavo.limdesk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.classes.Activity;
import com.telsavo.limdesk.classes.ActivityComment;
import com.telsavo.limdesk.classes.Client;
import com.telsavo.limdesk.classes.LimdeskDate;
import com.telsavo.limdesk.classes.Ticket;
import com.telsavo.limdesk.classes.User;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivitiesDatabase extends SQLiteOpenHelper {
    /**
     * Raising this number runs onUpgrade, which drops both tables and recreates them, so every
     * stored activity and comment is lost and must be written again.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "ActivitiesLimdesk";
    /**
     * Kept for the helpers each read creates, for LimdeskDate parsing and JSON conversion, and for
     * logging.
     */
    Context context;

    public ActivitiesDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The readers depend on this column order, because they fetch by position after SELECT *:
        // 0 is id, 1 type, 2 content, 3 the JSON date, 4 to 7 the user, client, ticket and
        // consultant ids, 8 import_count, and 9 and 10 the helpdesk strings.
        String CREATE_ACTIVITY_TABLE = "" +
                "CREATE TABLE Activities (" +
                "id INTEGER PRIMARY KEY, " +
                "type INTEGER, " +
                "content TEXT, " +
                "added TEXT, " +
                "user_id INTEGER," +
                "client_id INTEGER," +
                "ticket_id INTEGER," +
                "consultant_id INTEGER," +
                "import_count INTEGER," +
                "helpdesk_category TEXT," +
                "helpdesk_article TEXT" + " )";

        // Comment rows link to their activity only through activity_id, with no foreign key, so an
        // activity's comments disappear with it only because dropActivity deletes them explicitly.
        String CREATE_ACTIVITY_COMMENTS_TABLE = "" +
                "CREATE TABLE ActivitiesComments (" +
                "id INTEGER PRIMARY KEY, " +
                "activity_id INTEGER, " +
                "content TEXT, " +
                "added TEXT, " +
                "user_id INTEGER)";

        db.execSQL(CREATE_ACTIVITY_TABLE);
        db.execSQL(CREATE_ACTIVITY_COMMENTS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: an old schema is discarded whole and rebuilt empty.
        dropDatabase(db);
        onCreate(db);
    }

    /**
     * Leaves no tables behind, so onCreate must run before this helper is read or written again.
     */
    public void dropDatabase(SQLiteDatabase db) {
        String DROP_ACTIVITY_TABLE = "DROP TABLE IF EXISTS Activities";
        String DROP_ACTIVITY_COMMENTS_TABLE = "DROP TABLE IF EXISTS ActivitiesComments";
        db.execSQL(DROP_ACTIVITY_TABLE);
        db.execSQL(DROP_ACTIVITY_COMMENTS_TABLE);
    }

    public ArrayList<Activity> getAllActivities() {
        ArrayList<Activity> activities = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM Activities ORDER BY added DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor != null)
                if (cursor.moveToFirst()) {
                    do {
                        // The comments are read on a helper of their own, because the read closes
                        // its database and this cursor's must stay open past its first window.
                        ActivitiesDatabase commentsDB = new ActivitiesDatabase(context);
                        ArrayList<ActivityComment> activityComments = commentsDB.getActivityComments(cursor.getInt(0));
                        commentsDB.close();
                        UsersDatabase usersDB = new UsersDatabase(context);
                        ClientsDatabase clientsDB = new ClientsDatabase(context);
                        TicketsDatabase ticketsDB = new TicketsDatabase(context);
                        // An id of 0 is how addActivity stores a missing reference, so it maps
                        // back to null without a lookup. For example, a row with client_id 0 and
                        // ticket_id 12 gives a null client and ticket 12 read through
                        // TicketsDatabase.
                        User user = cursor.getInt(4)==0 ? null : usersDB.getUserById(cursor.getInt(4));
                        Client client = cursor.getInt(5)==0 ? null : clientsDB.getClientById(cursor.getInt(5));
                        Ticket ticket = cursor.getInt(6)==0 ? null : ticketsDB.getTicketById(cursor.getInt(6), true);
                        User consultant = cursor.getInt(7)==0 ? null : usersDB.getUserById(cursor.getInt(7));
                        // Empty helpdesk strings become null again, undoing the empty text that
                        // addActivity writes for null. The added text is parsed back into a
                        // JSONObject, so a row whose date is not valid JSON throws and ends the
                        // whole read.
                        activities.add(new Activity(cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
                                new LimdeskDate(context, new JSONObject(cursor.getString(3))), activityComments, user, client, ticket,
                                consultant, cursor.getInt(8), cursor.getString(9).equals("") ? null : cursor.getString(9),
                                cursor.getString(10).equals("") ? null : cursor.getString(10)));
                        ticketsDB.close();
                        clientsDB.close();
                        usersDB.close();
                    } while (cursor.moveToNext());
                }
            db.close();
        } catch (Exception e) {
            // A failure on any row discards the partial list, so callers get null rather than a
            // shortened list and must check for it.
            activities = null;
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return activities;
    }

    public ArrayList<ActivityComment> getActivityComments(int activity_id) {
        ArrayList<ActivityComment> activityComments = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Comments come back in whatever order SQLite returns them, since the query has no ORDER
        // BY.
        String selectQuery = "SELECT * FROM ActivitiesComments WHERE activity_id = " + activity_id;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            UsersDatabase usersDB = new UsersDatabase(context);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Unlike the activity readers, this passes the comment's user id to
                        // getUserById even when it is 0.
                        activityComments.add(new ActivityComment(cursor.getInt(0), cursor.getString(2),
                                new LimdeskDate(context, new JSONObject(cursor.getString(3))), usersDB.getUserById(cursor.getInt(4))));
                    } while (cursor.moveToNext());
                }
            }
            usersDB.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
            // Callers get null on error but an empty list when the activity simply has no
            // comments.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return activityComments;
    }

    /**
     * Returns the one activity with this id, assembled as getAllActivities does, or null when no
     * row matches or reading fails.
     */
    public Activity getActivityById(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM Activities WHERE id=" + id;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor != null)
                if (cursor.moveToFirst()) {
                    // Comments are fetched through this same helper before the row's own columns
                    // are read from the cursor.
                    ArrayList<ActivityComment> activityComments = getActivityComments(id);
                    UsersDatabase usersDB = new UsersDatabase(context);
                    ClientsDatabase clientsDB = new ClientsDatabase(context);
                    TicketsDatabase ticketsDB = new TicketsDatabase(context);
                    User user = cursor.getInt(4)==0 ? null : usersDB.getUserById(cursor.getInt(4));
                    Client client = cursor.getInt(5)==0 ? null : clientsDB.getClientById(cursor.getInt(5));
                    Ticket ticket = cursor.getInt(6)==0 ? null : ticketsDB.getTicketById(cursor.getInt(6), true);
                    User consultant = cursor.getInt(7)==0 ? null : usersDB.getUserById(cursor.getInt(7));
                    ticketsDB.close();
                    clientsDB.close();
                    usersDB.close();
                    return new Activity(cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
                            new LimdeskDate(context, new JSONObject(cursor.getString(3))), activityComments, user, client, ticket,
                            consultant, cursor.getInt(8), cursor.getString(9).equals("") ? null : cursor.getString(9),
                            cursor.getString(10).equals("") ? null : cursor.getString(10));
                }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns null both when no comment has this id and when reading fails, so callers cannot tell
     * the two apart.
     */
    public ActivityComment getActivityCommentById(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM ActivitiesComments WHERE id = " + id;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            UsersDatabase usersDB = new UsersDatabase(context);
            if (cursor != null)
                if (cursor.moveToFirst()) {
                    return new ActivityComment(cursor.getInt(0), cursor.getString(2),
                            new LimdeskDate(context, new JSONObject(cursor.getString(3))),
                            usersDB.getUserById(cursor.getInt(4)));
                }
            usersDB.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public void addActivity(Activity activity) {
        // A second row with the same primary key would make insert fail rather than overwrite, so
        // an existing activity is removed first. dropActivity also deletes its stored comments,
        // and the loop below writes the current ones back.
        if (isActivity(activity.getId())) {
            dropActivity(activity.getId());
        }
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", activity.getId());
            values.put("type", activity.getType());
            values.put("content", activity.getContent());
            values.put("added", activity.getAdded().getLimdeskDateJSON(context));
            // Missing references are written as 0, the value the readers turn back into null.
            values.put("user_id", activity.isUserEmpty() ? 0 : activity.getUser().getId());
            values.put("client_id", activity.getClient()==null ? 0 : activity.getClient().getId());
            values.put("ticket_id", activity.getTicket()==null ? 0 : activity.getTicket().getId());
            values.put("consultant_id", activity.getConsultant()!=null ? activity.getConsultant().getId() : 0);
            values.put("import_count", activity.getImportCount());
            // Null helpdesk fields are stored as empty text because the readers call equals on the
            // column value, which would throw on a null.
            values.put("helpdesk_category", activity.getHelpdeskCategory()==null ? "" : activity.getHelpdeskCategory());
            values.put("helpdesk_article", activity.getHelpdeskArticle()==null ? "" : activity.getHelpdeskArticle());
            db.insert("Activities", null, values);
            // Each comment goes through addActivityComment, which opens and closes this helper's
            // database on its own.
            for (ActivityComment activityComment : activity.getComments()) {
                addActivityComment(activityComment, activity.getId());
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
        }
    }

    /**
     * Counts matching rows instead of loading them, and reports false both when none exist and
     * when the query fails.
     */
    public boolean isActivity(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT COUNT(*) FROM Activities WHERE id=" + id;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor != null)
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

    public void dropActivity(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The activity's comments go with it, so a re-added activity shows only its own.
        db.delete("Activities", "id = " + id, null);
        db.delete("ActivitiesComments", "activity_id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    public void dropAllActivities() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row in Activities, and every comment with them.
        db.delete("Activities", null, null);
        db.delete("ActivitiesComments", null, null);
        db.close();
    }

    public void addActivityComment(ActivityComment activityComment, int activity_id) {
        // Uses the same replace-by-delete as addActivity, keyed on the comment's own id, so a
        // comment passed with another activity_id is rewritten under the new one.
        if (isActivityComment(activityComment.getId())) {
            dropActivityComment(activityComment.getId());
        }
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", activityComment.getId());
            values.put("activity_id", activity_id);
            values.put("content", activityComment.getContent());
            values.put("added", activityComment.getAdded().getLimdeskDateJSON(context));
            // A comment whose getUser() is null throws here; the catch logs it and that comment is
            // not stored.
            values.put("user_id", activityComment.getUser().getId());
            db.insert("ActivitiesComments", null, values);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
        }
    }

    /**
     * Mirrors isActivity for the comments table, with false also standing for a failed query.
     */
    public boolean isActivityComment(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT COUNT(*) FROM ActivitiesComments WHERE id=" + id;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor != null)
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
     * Removes only the comment row and leaves its activity untouched.
     */
    public void dropActivityComment(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("ActivitiesComments", "id = " + id, null);
        db.close();
    }

    /**
     * Clears the comments of every activity but keeps the activity rows, which then read back with
     * empty comment lists.
     */
    public void dropAllActivityComment() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("ActivitiesComments", null, null);
        db.close();
    }

    /**
     * Assembles activities the same way as getAllActivities, limited to rows whose client_id
     * matches and ordered by the added text descending. Passing 0 returns the activities stored
     * without a client.
     */
    public ArrayList<Activity> getActivitiesByClient(int clientId) {
        ArrayList<Activity> activities = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM Activities WHERE client_id = " + clientId + " ORDER BY added DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor != null)
                if (cursor.moveToFirst()) {
                    do {
                        // The comments are read on a helper of their own, because the read closes
                        // its database and this cursor's must stay open past its first window.
                        ActivitiesDatabase commentsDB = new ActivitiesDatabase(context);
                        ArrayList<ActivityComment> activityComments = commentsDB.getActivityComments(cursor.getInt(0));
                        commentsDB.close();
                        UsersDatabase usersDB = new UsersDatabase(context);
                        ClientsDatabase clientsDB = new ClientsDatabase(context);
                        TicketsDatabase ticketsDB = new TicketsDatabase(context);
                        User user = cursor.getInt(4)==0 ? null : usersDB.getUserById(cursor.getInt(4));
                        Client client = cursor.getInt(5)==0 ? null : clientsDB.getClientById(cursor.getInt(5));
                        Ticket ticket = cursor.getInt(6)==0 ? null : ticketsDB.getTicketById(cursor.getInt(6), true);
                        User consultant = cursor.getInt(7)==0 ? null : usersDB.getUserById(cursor.getInt(7));
                        activities.add(new Activity(cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
                                new LimdeskDate(context, new JSONObject(cursor.getString(3))), activityComments, user, client, ticket,
                                consultant, cursor.getInt(8), cursor.getString(9).equals("") ? null : cursor.getString(9),
                                cursor.getString(10).equals("") ? null : cursor.getString(10)));
                        ticketsDB.close();
                        clientsDB.close();
                        usersDB.close();
                    } while (cursor.moveToNext());
                }
            db.close();
        } catch (Exception e) {
            // As in getAllActivities, one bad row turns the whole result into null.
            activities = null;
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return activities;
    }
}
