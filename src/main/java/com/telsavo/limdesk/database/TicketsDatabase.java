/*
 * Keeps a local SQLite copy of tickets, their answers, the users assigned to each ticket and the
 * users seconded on each answer, in four tables, and turns rows back into Ticket and TicketAnswer
 * objects. Writes replace rather than update: addTicket deletes any row with the same id before
 * inserting, then passes each answer to addTicketAnswer and rewrites the user links. Reads build a
 * ticket from its row, its answers, its client from ClientsDatabase and its users from
 * UsersDatabase. Two flags, is_activity and is_ticket, record which list a row came from, so
 * dropAllTicketsFrom can clear one list and keep rows the other still shows. Dates are stored as
 * JSON text and parsed back through LimdeskDate, and the list readers return null rather than a
 * partial list when any row fails.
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
import com.telsavo.limdesk.classes.Client;
import com.telsavo.limdesk.classes.LimdeskDate;
import com.telsavo.limdesk.classes.Ticket;
import com.telsavo.limdesk.classes.TicketAnswer;
import com.telsavo.limdesk.classes.User;

import java.util.ArrayList;

import org.json.JSONObject;

public class TicketsDatabase extends SQLiteOpenHelper {
    /**
     * Any change to this number runs onUpgrade, which discards every table and all cached rows, so
     * a schema change must come with a bump here.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "TicketsLimdesk";

    /**
     * Used to open the ClientsDatabase, UsersDatabase and extra TicketsDatabase helpers, to build
     * LimdeskDate values and to log errors through Limdesk.Log.
     */
    Context context;

    public TicketsDatabase(Context c) {
        super(c, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = c;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order is part of the contract: every reader uses SELECT * and reads by position
        // (0 id through 15 is_ticket), so a new column must go at the end or every cursor index
        // below shifts. added and date_last_answer hold LimdeskDate JSON text, boolean columns
        // hold 0 or 1, and client_id 0 stands for no client.
        db.execSQL("CREATE TABLE Tickets (" +
                        "id INTEGER PRIMARY KEY, " +
                        "number INTEGER, " +
                        "client_id INTEGER, " +
                        "visited INTEGER, " +
                        "added TEXT, " +
                        "closed TEXT, " +
                        "state INTEGER, " +
                        "number_of_answers INTEGER, " +
                        "title TEXT, " +
                        "unreaded INTEGER, " +
                        "star INTEGER," +
                        "date_last_answer TEXT, " +
                        "reported_by INTEGER," +
                        "urgent INTEGER, " +
                        "is_activity INTEGER," +
                        "is_ticket INTEGER )"
        );



        // content holds "" for no content and user_id 0 for no author; getTicketAnswers turns both
        // back into null.
        db.execSQL("CREATE TABLE TicketsAnswers (" +
                        "id INTEGER PRIMARY KEY, " +
                        "ticket_id INTEGER, " +
                        "content TEXT, " +
                        "private INTEGER, " +
                        "added TEXT, " +
                        "new_state INTEGER, " +
                        "user_id INTEGER)"
        );

        // Link table of users assigned to a ticket; it has no key, so nothing here stops a
        // duplicate pair, which is why addTicket clears a ticket's rows before writing them again.
        db.execSQL("CREATE TABLE TicketsUsers (" +
                        "ticket_id INTEGER, " +
                        "user_id INTEGER," +
                        "FOREIGN KEY(ticket_id) REFERENCES Tickets(id) )"
        );

        // Same shape for users seconded on an answer, rewritten by addTicketAnswer.
        db.execSQL("CREATE TABLE TicketsAnswersUsers (" +
                        "answer_id INTEGER, " +
                        "user_id INTEGER," +
                        "FOREIGN KEY(answer_id) REFERENCES TicketsAnswers(id) )"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing is migrated: every cached ticket, answer and link is lost and must be stored
        // again.
        dropDatabase(db);
        onCreate(db);
    }

    /**
     * Each DROP uses IF EXISTS, so this also runs on a schema that is missing some of the tables.
     */
    public void dropDatabase(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS Tickets");
        db.execSQL("DROP TABLE IF EXISTS TicketsAnswers");
        db.execSQL("DROP TABLE IF EXISTS TicketsUsers");
        db.execSQL("DROP TABLE IF EXISTS TicketsAnswersUsers");
    }

    /**
     * Returns open (state 0) tickets from the tickets list, sorted starred first, then urgent,
     * then unread, then by the added text descending; rows flagged only as activities are left
     * out. Returns an empty list when none match and null if any row fails, for instance when a
     * date column is not valid JSON.
     */
    public ArrayList<Ticket> getAllTickets() {
        ArrayList<Ticket> tickets = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM Tickets WHERE is_ticket = 1 AND state = 0 ORDER BY star DESC, urgent DESC, unreaded DESC, added DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if(cursor.moveToFirst()) {
                do {
                    // The answers and assigned users are read on a helper of their own, because
                    // each read closes its database and this cursor's must stay open past its
                    // first window.
                    TicketsDatabase childrenDB = new TicketsDatabase(context);
                    // Column 0 is the ticket id, the key the answer and link tables use.
                    ArrayList<TicketAnswer> ticketAnswers = childrenDB.getTicketAnswers(cursor.getInt(0));

                    ClientsDatabase cb = new ClientsDatabase(context);
                    // Column 2 is client_id; a ticket stored without a client holds 0 and that 0
                    // is passed to getClientById as is.
                    Client client = cb.getClientById(cursor.getInt(2));
                    cb.close();
                    ArrayList<User> users = childrenDB.getAssignedUsers(cursor.getInt(0));
                    childrenDB.close();
                    // Arguments follow the column positions set in onCreate; the integer flags
                    // become booleans by comparison with 1, so any other stored value reads as
                    // false.
                    tickets.add(new Ticket(
                            cursor.getInt(0), //ID
                            cursor.getInt(1), //NUMBER
                            client, //CLIENT
                            (cursor.getInt(3) == 1), //VISITED
                            new LimdeskDate(context, new JSONObject(cursor.getString(4))), //ADDED
                            cursor.getString(5), //CLOSED
                            cursor.getInt(6), //STATE
                            cursor.getInt(7), //NUMBER OF ANSWERS
                            cursor.getString(8), //TITLE
                            (cursor.getInt(9) == 1), //UNREADED
                            ticketAnswers,
                            (cursor.getInt(10) == 1), //STAR
                            users,
                            new LimdeskDate(context, new JSONObject(cursor.getString(11))), //DATE LAST ANSWER
                            cursor.getInt(12), //REPORTED BY
                            (cursor.getInt(13) == 1), //URGENT
                            (cursor.getInt(14) == 1), //IS ACTIVITY
                            (cursor.getInt(15) == 1))); //IS_TICKET

                } while (cursor.moveToNext());
            }


            db.close();

        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));

            // Callers get null, not the tickets read so far, so they must tell a failure from an
            // empty list.
            tickets = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return tickets;
    }

    /**
     * Returns the answers of one ticket, each with its author and seconded users; for ticketId 7
     * the query is "SELECT * FROM TicketsAnswers WHERE ticket_id = 7". Empty list when none are
     * stored, null if any row fails.
     */
    public ArrayList<TicketAnswer> getTicketAnswers(int ticketId) {
        ArrayList<TicketAnswer> answers = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM TicketsAnswers WHERE ticket_id = " + ticketId;
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            // One UsersDatabase serves every answer author in the loop and is closed after it.
            UsersDatabase ub = new UsersDatabase(context);
            ArrayList<User> seconded;
            if(cursor.moveToFirst()) {
                do {
                    // Read on a helper of its own, as in getAllTickets.
                    TicketsDatabase secondedDB = new TicketsDatabase(context);
                    seconded = secondedDB.getSecondedUsers(cursor.getInt(0));
                    secondedDB.close();
                    // "" content and user_id 0 are the markers addTicketAnswer writes for null
                    // content and no user, and are mapped back to null here.
                    answers.add(new TicketAnswer(
                            cursor.getInt(0),
                            cursor.getInt(1),
                            (cursor.getString(2).equals("")) ? null : cursor.getString(2),
                            (cursor.getInt(3) == 1),
                            new LimdeskDate(context, new JSONObject(cursor.getString(4))),
                            cursor.getInt(5), //NEW STATE
                            (cursor.getInt(6) == 0) ? null : ub.getUserById((cursor.getInt(6))),
                            seconded)
                    );

                } while (cursor.moveToNext());
            }
            ub.close();

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));

            // As in getAllTickets, a failure yields null rather than the answers read so far.
            answers = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return answers;
    }

    /**
     * Looks up one ticket by id with its answers, client and assigned users. With withClosed false
     * only state 0 matches: id 42 gives "SELECT * FROM Tickets WHERE state = 0 AND id=42"; with
     * true the condition is empty, giving "SELECT * FROM Tickets WHERE  id=42". Returns null when
     * no row matches or reading fails.
     */
    public Ticket getTicketById(int itemId, boolean withClosed) {
        SQLiteDatabase db = this.getWritableDatabase();

        String stateCondition = (withClosed) ? "" : "state = 0 AND";
        String selectQuery = "SELECT * FROM Tickets WHERE " + stateCondition + " id=" + itemId;
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if(cursor.moveToFirst()) {
                ArrayList<TicketAnswer> ticketAnswers = getTicketAnswers(itemId);

                ClientsDatabase cb = new ClientsDatabase(context);
                // Here client_id 0 yields a null client without asking ClientsDatabase.
                Client client = (cursor.getInt(2) == 0) ? null : cb.getClientById(cursor.getInt(2));
                cb.close();

                ArrayList<User> users = getAssignedUsers(cursor.getInt(0));

                return new Ticket(
                        cursor.getInt(0), //ID
                        cursor.getInt(1), //NUMBER
                        client, //CLIENT
                        (cursor.getInt(3) == 1), //VISITED
                        new LimdeskDate(context, new JSONObject(cursor.getString(4))), //ADDED
                        cursor.getString(5), //CLOSED
                        cursor.getInt(6), //STATE
                        cursor.getInt(7), //NUMBER OF ANSWERS
                        cursor.getString(8), //TITLE
                        (cursor.getInt(9) == 1), //UNREADED
                        ticketAnswers, //TICKETANSWERS
                        (cursor.getInt(10) == 1), //STAR
                        users, // ASSIGNED USERS
                        new LimdeskDate(context, new JSONObject(cursor.getString(11))), //DATE LAST ANSWER
                        cursor.getInt(12), //REPORTED BY
                        (cursor.getInt(13) == 1), //URGENT
                        (cursor.getInt(14) == 1), //IS ACTIVITY
                        (cursor.getInt(15) == 1)); //IS_TICKET
            }

            db.close();

        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));

            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return null;
    }

    /**
     * Source codes passed as fromWhere; they decide which of is_activity and is_ticket a write
     * sets and which one dropAllTicketsFrom clears.
     */
    public static final int ADD_TICKET_FROM_ACTIVITIES = 2;
    public static final int ADD_TICKET_FROM_TICKETS = 1;

    /**
     * Stores a ticket and its children, replacing any row with the same id. The flags start from
     * fromWhere alone, e.g. ADD_TICKET_FROM_TICKETS gives {0, 1}; if the id exists, mergeTicket
     * keeps the stored flag of the other source and deletes the old row so the insert does not hit
     * the primary key. Example: a row with is_activity 1 and is_ticket 0 added again from tickets
     * becomes {1, 1}. A fromWhere of neither constant sets no flag of its own.
     */
    public void addTicket(Ticket ticket, int fromWhere) {
        int[] merged = new int[]{(fromWhere == ADD_TICKET_FROM_ACTIVITIES) ? 1 : 0, (fromWhere == ADD_TICKET_FROM_TICKETS) ? 1 : 0};
        if(isTicket(ticket.getId()))
            merged = mergeTicket(ticket.getId(), fromWhere);

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", ticket.getId());
            values.put("number", ticket.getNumber());
            // An empty client is stored as 0, the value getTicketById reads back as no client.
            values.put("client_id", (ticket.isEmptyClient()) ? 0 : ticket.getClient().getId());
            values.put("visited", ticket.getIntVisited());
            values.put("added", ticket.getAdded().getLimdeskDateJSON(context));
            values.put("closed", ticket.getClosed());
            values.put("state", ticket.getState());
            values.put("number_of_answers", ticket.getNumberOfAnswer());
            values.put("title", ticket.getTitle());
            values.put("unreaded", ticket.getIntUnreaded());
            values.put("star", ticket.getIntStars());
            values.put("date_last_answer", ticket.getDateLastAnswer().getLimdeskDateJSON(context));
            values.put("reported_by", ticket.getReportedBy());
            values.put("urgent", (ticket.isUrgent()) ? 1 : 0);
            values.put("is_activity", merged[0]);
            values.put("is_ticket", merged[1]);

            db.insert("Tickets", null, values);

            // Each answer goes through addTicketAnswer, which replaces an answer with the same id,
            // so re-adding a ticket does not duplicate answers; stored answers absent from
            // getAnswers() are kept.
            for (TicketAnswer ticketAnswer : ticket.getAnswers())
                addTicketAnswer(ticketAnswer);

            // Assigned users are cleared first and then written again, so the link table ends up
            // matching getAssignedUsers() exactly.
            dropAllAssignedUser(ticket.getId());

            for (User user : ticket.getAssignedUsers())
                addAssignedUsers(ticket.getId(), user.getId());

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
        }
    }

    /**
     * True when a Tickets row with this id exists, whatever its state or source flags; false when
     * there is none or the query fails.
     */
    public boolean isTicket(int itemId) {
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT COUNT(*) FROM Tickets WHERE id=" + itemId;
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if(cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }

            db.close();

        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return false;
    }

    /**
     * Returns the flags the replacing row must carry: the calling source's flag is 1 and the other
     * keeps its stored value (column 14 is_activity, 15 is_ticket). It also deletes the old row,
     * so it must run only right before the insert that replaces it. If no row is found the result
     * is {0, 0}.
     */
    public int[] mergeTicket(int itemId, int fromWhere) {
        int[] merged = new int[2];
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM Tickets WHERE id=" + itemId;
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if(cursor.moveToFirst()) {
                merged[0] = (fromWhere == ADD_TICKET_FROM_ACTIVITIES) ? 1 : cursor.getInt(14); //IS_ACTIVITY
                merged[1] = (fromWhere == ADD_TICKET_FROM_TICKETS) ? 1 : cursor.getInt(15); //IS_TICKET

                // Only the Tickets row goes; answers and user links stay for addTicket to
                // overwrite.
                dropTicket(itemId);
            }

            db.close();

        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return merged;
    }

    /**
     * Deletes only the Tickets row; rows in TicketsAnswers, TicketsUsers and TicketsAnswersUsers
     * for this id are left.
     */
    public void dropTicket(int itemId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("Tickets", "id = " + itemId, null);
        db.close();
    }

    /**
     * Empties Tickets only; answers and both link tables keep their rows.
     */
    public void dropAllTickets() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("Tickets", null, null);
        db.close();
    }

    /**
     * Clears what only one source contributed. Rows flagged for both sources survive with only the
     * other source's flag, so a ticket seen in both lists is kept when one list is refreshed.
     */
    public void dropAllTicketsFrom(int fromWhere) {
        // With a fromWhere of neither constant the condition stays empty, so the select below
        // matches every ticket and all of them are dropped with their answers.
        String where = "";

        if(fromWhere == ADD_TICKET_FROM_ACTIVITIES)
            where += "is_activity = 1 AND is_ticket = 0";

        if(fromWhere == ADD_TICKET_FROM_TICKETS)
            where += "is_activity = 0 AND is_ticket = 1";

        if(!where.equals(""))
            where = "WHERE " + where;

        SQLiteDatabase db = this.getWritableDatabase();

        // A ticket from both sources no longer counts as coming from this one.
        ContentValues values = new ContentValues();
        // For any source other than ACTIVITIES the is_ticket flag is the one cleared. Example with
        // ACTIVITIES: a row with both flags 1 becomes is_activity 0, is_ticket 1, no longer
        // matches is_activity = 1 AND is_ticket = 0, and survives.
        values.put((fromWhere == ADD_TICKET_FROM_ACTIVITIES) ? "is_activity" : "is_ticket", 0);
        db.update("Tickets", values, "is_activity = 1 AND is_ticket = 1", null);

        String selectQuery = "SELECT * FROM Tickets " + where;
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if(cursor.moveToFirst()) {
               do {
                   // Each matching ticket loses its row and its answers; its assigned and seconded
                   // user links are not deleted here.
                   dropTicket(cursor.getInt(0));
                   dropTicketAnswerByTicket(cursor.getInt(0));
                } while (cursor.moveToNext());
            }

            db.close();

        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Replaces an answer by id: an existing row is deleted, the new one inserted with null content
     * as "" and a missing user as 0, then its seconded users are cleared and written again. That
     * last step comes after db.close(), as dropAllSecondedUser and addSecondedUsers open and close
     * the database themselves.
     */
    public void addTicketAnswer(TicketAnswer ticketAnswer) {
        if(isTicketAnswer(ticketAnswer.getId()))
            dropTicketAnswer(ticketAnswer.getId());

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", ticketAnswer.getId());
            values.put("ticket_id", ticketAnswer.getTicketId());
            values.put("content", ticketAnswer.getContent() == null ? "" : ticketAnswer.getContent());
            values.put("private", ticketAnswer.getIntPrivate());
            values.put("added", ticketAnswer.getAdded().getLimdeskDateJSON(context));
            values.put("new_state", ticketAnswer.getNewState());
            values.put("user_id", (ticketAnswer.isEmptyUser()) ? 0 : ticketAnswer.getUser().getId());

            db.insert("TicketsAnswers", null, values);

            db.close();

            dropAllSecondedUser(ticketAnswer.getId());
            for (User user : ticketAnswer.getSeconded())
                addSecondedUsers(ticketAnswer.getId(), user.getId());

        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
        }
    }

    /**
     * Same check as isTicket, for the answers table.
     */
    public boolean isTicketAnswer(int itemId) {
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT COUNT(*) FROM TicketsAnswers WHERE id=" + itemId;
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if(cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }

            db.close();

        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return false;
    }

    public void dropTicketAnswer(int itemId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("TicketsAnswers", "id = " + itemId, null);
        db.close();
    }

    /**
     * Removes every answer of a ticket; their seconded-user links remain.
     */
    public void dropTicketAnswerByTicket(int itemId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("TicketsAnswers", "ticket_id = " + itemId, null);
        db.close();
    }

    public void dropAllTicketsAnswers() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("TicketsAnswers", null, null);
        db.close();
    }

    /**
     * stars is stored as given; readers treat only 1 as starred, while getAllTickets sorts higher
     * values first.
     */
    public void setStar(int itemId, int stars) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("star", stars);

        db.update("Tickets", values, "id = " + itemId, null);

        db.close();
    }

    /**
     * Marks a ticket opened: visited 1 and unreaded 0, which removes it from getCountNewTickets
     * and moves it below unread tickets in getAllTickets' order.
     */
    public void readAndVisit(int itemId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("visited", 1);
        values.put("unreaded", 0);

        db.update("Tickets", values, "id = " + itemId, null);

        db.close();
    }

    /**
     * Any state other than 0 hides the ticket from getAllTickets and from getTicketById with
     * withClosed false; the row itself stays.
     */
    public void changeState(int itemId, int state) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("state", state);

        db.update("Tickets", values, "id = " + itemId, null);

        db.close();
    }

    /**
     * Returns the users linked to the ticket in TicketsUsers, each looked up by user_id (column 1)
     * through UsersDatabase and added as that lookup returns it. Empty list when none are linked;
     * null on error.
     */
    public ArrayList<User> getAssignedUsers(int ticketId) {
        ArrayList<User> users = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM TicketsUsers WHERE ticket_id = " + ticketId;
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            UsersDatabase ub = new UsersDatabase(context);

            if(cursor.moveToFirst()) {
                do {
                    users.add(ub.getUserById(cursor.getInt(1)));

                } while (cursor.moveToNext());
            }
            ub.close();

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));

            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return users;
    }

    /**
     * Inserts one link with no duplicate check; callers clear the ticket's links first, as
     * addTicket does.
     */
    public void addAssignedUsers(int ticketId, int userId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("ticket_id", ticketId);
            values.put("user_id", userId);

            db.insert("TicketsUsers", null, values);

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
        }
    }

    public void dropAllAssignedUser(int ticketId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("TicketsUsers", "ticket_id = " + ticketId, null);
        db.close();
    }

    /**
     * Same as getAssignedUsers, for the users seconded on one answer.
     */
    public ArrayList<User> getSecondedUsers(int answerId) {
        ArrayList<User> users = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM TicketsAnswersUsers WHERE answer_id = " + answerId;
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            UsersDatabase ub = new UsersDatabase(context);

            if(cursor.moveToFirst()) {
                do {
                    users.add(ub.getUserById(cursor.getInt(1)));

                } while (cursor.moveToNext());
            }
            ub.close();

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));

            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return users;
    }

    /**
     * Inserts one seconded-user link; addTicketAnswer clears the answer's links before calling
     * this.
     */
    public void addSecondedUsers(int answerId, int userId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("answer_id", answerId);
            values.put("user_id", userId);

            db.insert("TicketsAnswersUsers", null, values);

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
        }
    }

    public void dropAllSecondedUser(int answerId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("TicketsAnswersUsers", "answer_id = " + answerId, null);
        db.close();
    }

    /**
     * Counts rows with unreaded 1 across the whole table, including closed tickets and rows from
     * either source, and logs the count under the tag COUNT. Returns 0 when none match or the
     * query fails.
     */
    public int getCountNewTickets() {
        int i = 0;
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT COUNT(*) FROM Tickets WHERE unreaded=1";

        Cursor cursor = db.rawQuery(selectQuery, null);

        try {

            if(cursor.moveToFirst())
                i = cursor.getInt(0);

            db.close();

        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
        } finally {
            if (cursor != null)
                cursor.close();
        }
        Log.i("COUNT", (i + ""));
        return i;
    }

    /**
     * Reads one answer by id. Unlike getTicketAnswers, content is returned as stored, so an answer
     * saved with null content comes back as "" here. Returns null when no row matches or reading
     * fails.
     */
    public TicketAnswer getTicketAnswerById (int itemId) {
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM TicketsAnswers WHERE id = " + itemId;
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            UsersDatabase ub = new UsersDatabase(context);
            ArrayList<User> seconded;
            if(cursor.moveToFirst()) {
                seconded = getSecondedUsers(cursor.getInt(0));
                return new TicketAnswer(
                        cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getString(2),
                        (cursor.getInt(3) == 1),
                        new LimdeskDate(context, new JSONObject(cursor.getString(4))),
                        cursor.getInt(5), //NEW STATE
                        (cursor.getInt(6) == 0) ? null : ub.getUserById((cursor.getInt(6))),
                        seconded);
            }
            ub.close();

            db.close();

        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return null;
    }

    /**
     * Sets number_of_answers to count + 1 without reading the stored value, so the caller passes
     * the current count: count 3 stores 4. Repeating the call with the same count stores the same
     * value again rather than adding one more.
     */
    public void incrementAnswersCount(int ticketId, int count) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("number_of_answers", (count + 1));

        db.update("Tickets", values, "id = " + ticketId, null);

        db.close();
    }
}
