/*
 * Stores a local copy of client records in a SQLite database: one Clients table plus three child
 * tables for contacts, contact persons and guard user ids, each keyed by client_id. Readers query
 * the Clients row first and then fill in its children with one query per child table. Writers use
 * replace-by-delete: an existing row is deleted and inserted again rather than updated in place.
 * Three origin flags record which source (tickets, activities, clients list) supplied a client, so
 * dropAllClientsFrom can clear one source without losing clients shared with another. Nearly every
 * method opens the database itself and closes it before returning.
 */
package com.telsavo.limdesk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.classes.Client;
import com.telsavo.limdesk.classes.ClientContact;
import com.telsavo.limdesk.classes.ClientContactPerson;
import com.telsavo.limdesk.classes.User;

import java.util.ArrayList;

public class ClientsDatabase extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade drop and recreate all four tables, so every stored row
     * is lost on that upgrade.
     */
    private static final int DATABASE_VERSION = 6;
    private static final String DATABASE_NAME = "ClientsLimdesk";

    /**
     * These three source codes select which origin flag addClient sets: 1 sets is_ticket, 2 sets
     * is_activity and 3 sets is_client. Any other value sets none of them.
     */
    public static final int ADD_CLIENT_FROM_TICKETS = 1;
    public static final int ADD_CLIENT_FROM_ACTIVITIES = 2;
    public static final int ADD_CLIENT_FROM_CLIENTS = 3;

    /**
     * Used to open the extra ClientsDatabase and UsersDatabase helpers and to pass to Limdesk.Log
     * when a query fails.
     */
    Context context;

    public ClientsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.context = context;
    }

    /**
     * The readers below use SELECT * and read columns by position, so the column order here is
     * part of the contract. In Clients, 0 is id, 12 is star, 13 to 15 are the origin flags and 16
     * is removed. Adding or moving a column means updating every cursor index.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tabela Clientów
        db.execSQL("CREATE TABLE Clients (" +
                "id INTEGER PRIMARY KEY, " +
                "avatar_url TEXT, " +
                "avatar BLOB, " +
                "name TEXT, " +
                "nippesel TEXT, " +
                "address TEXT, " +
                "correspondence_address TEXT, " +
                "notes TEXT, " +
                "vip INTEGER, " +
                "tickets_total_new INTEGER, " +
                "tickets_total_open INTEGER, " +
                "tickets_total INTEGER, " +
                "star INTEGER," +
                "is_ticket INTEGER, " +
                "is_activity INTEGER, " +
                "is_client INTEGER," +
                "removed INTEGER)");

        // Tabela Kontaktów
        db.execSQL("CREATE TABLE ClientContacts (" +
                "id INTEGER PRIMARY KEY, " +
                "client_id INTEGER, " +
                "type INTEGER, " +
                "value TEXT)");

        // Tabela Osób do Kontaktów
        db.execSQL("CREATE TABLE ClientContactsPersons (" +
                "id INTEGER PRIMARY KEY, " +
                "client_id INTEGER, " +
                "name TEXT, " +
                "phone TEXT, " +
                "email TEXT)");

        // Tabela Opiekunów Klienta
        db.execSQL("CREATE TABLE ClientGuard (" +
                "client_id INTEGER, " +
                "user_id INTEGER," +
                "FOREIGN KEY(client_id) REFERENCES Clients(id) )");
    }

    /**
     * The old version number is ignored: every upgrade drops all tables and recreates them empty,
     * whatever versions are involved.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropDatabase(db);
        onCreate(db);
    }

    /**
     * Removes the four tables themselves, not only their rows. A caller outside onUpgrade must run
     * onCreate afterwards, or every later query fails.
     */
    public void dropDatabase(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS Clients");
        db.execSQL("DROP TABLE IF EXISTS ClientContacts");
        db.execSQL("DROP TABLE IF EXISTS ClientContactsPersons");
        db.execSQL("DROP TABLE IF EXISTS ClientGuard");
    }

    /**
     * Returns starred clients first and drops soft-removed rows. Each row gets its contacts,
     * contact persons and guards filled in. On any exception it returns null rather than a partial
     * list, so callers must check for null.
     */
    public ArrayList<Client> getAllClients() {
        ArrayList<Client> clientArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();

        // With default SQLite ordering, clients B (starred), A (unstarred) and C (starred) come
        // back as B, C, A. The name comparison is binary, so "Zeta" sorts before "alpha".
        String selectQuery = "SELECT * FROM " + "Clients" + " WHERE removed = 0 ORDER BY star DESC, name ASC";

        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    // Each row runs three more queries, one per child table, before the Client is
                    // built. They run on a helper of their own, because each closes its database
                    // and this cursor's must stay open to read the rows past its first window.
                    ClientsDatabase childrenDB = new ClientsDatabase(context);
                    // Column 0 is the client id, and it is the key every child table uses as
                    // client_id.
                    ArrayList<ClientContact> clientContacts = childrenDB.getClientContacts(cursor.getInt(0));
                    ArrayList<ClientContactPerson> clientContactPersons = childrenDB.getClientContactsPersons(cursor.getInt(0));
                    ArrayList<User> clientGuards = childrenDB.getClientGuards(cursor.getInt(0));
                    childrenDB.close();

                    // Columns 13 to 15, the origin flags, are not passed to Client. Column 16
                    // always yields false here because the WHERE clause keeps only rows with
                    // removed = 0. A flag counts as true only when it is exactly 1.
                    clientArrayList.add(new Client(
                            cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getBlob(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            cursor.getString(7),
                            cursor.getInt(8) == 1,
                            cursor.getInt(9),
                            cursor.getInt(10),
                            cursor.getInt(11),
                            cursor.getInt(12) == 1,
                            clientContacts,
                            clientContactPersons,
                            clientGuards,
                            cursor.getInt(16) == 1));
                } while (cursor.moveToNext());
            }

            db.close();

        } catch (Exception e) {
            // Any rows added before the failure are discarded, so the caller gets null and not a
            // partial list.
            clientArrayList = null;
            e.printStackTrace();

            Limdesk.Log(context, Helpers.throwableToString(e));
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return clientArrayList;
    }

    /**
     * Returns every contact stored under the client id, an empty list when there are none, or null
     * if the query fails.
     */
    public ArrayList<ClientContact> getClientContacts(int client_id) {
        ArrayList<ClientContact> clientContacts = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();

        // The id is quoted as text, but it still matches the INTEGER client_id column because
        // SQLite applies numeric affinity to the literal before comparing.
        String selectQuery = "SELECT * FROM " + "ClientContacts" + " WHERE client_id = '" + client_id + "'";

        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    // Reads id, type and value from columns 0, 2 and 3. The client_id in column 1
                    // is not kept in the ClientContact.
                    ClientContact clientContact = new ClientContact(cursor.getInt(0),
                            cursor.getInt(2),
                            cursor.getString(3));

                    clientContacts.add(clientContact);
                } while (cursor.moveToNext());
            }

            db.close();

        } catch (Exception e) {
            clientContacts = null;
            e.printStackTrace();

            Limdesk.Log(context, Helpers.throwableToString(e));
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return clientContacts;
    }

    public ArrayList<ClientContactPerson> getClientContactsPersons(int client_id) {
        ArrayList<ClientContactPerson> clientContactsPersons = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + "ClientContactsPersons" + " WHERE client_id = '" + client_id + "'";

        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    ClientContactPerson clientContactPerson = new ClientContactPerson(cursor.getInt(0),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4));

                    clientContactsPersons.add(clientContactPerson);
                } while (cursor.moveToNext());
            }

            db.close();

        } catch (Exception e) {
            clientContactsPersons = null;
            e.printStackTrace();

            Limdesk.Log(context, Helpers.throwableToString(e));
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return clientContactsPersons;
    }

    /**
     * Resolves each guard row to a User by calling UsersDatabase.getUserById once per row, through
     * a single UsersDatabase helper that is closed after the loop. Returns null if anything fails.
     */
    public ArrayList<User> getClientGuards(int client_id) {
        ArrayList<User> clientGuards = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + "ClientGuard" + " WHERE client_id = '" + client_id + "'";

        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            UsersDatabase usersDatabase = new UsersDatabase(context);

            if (cursor.moveToFirst()) {
                do {
                    // Column 1 is user_id. addClientGuard never checks for an existing pair, so a
                    // user stored twice for the same client appears twice in this list.
                    User user = usersDatabase.getUserById(cursor.getInt(1));
                    clientGuards.add(user);
                } while (cursor.moveToNext());
            }

            usersDatabase.close();
            db.close();

        } catch (Exception e) {
            clientGuards = null;
            e.printStackTrace();

            Limdesk.Log(context, Helpers.throwableToString(e));
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return clientGuards;
    }

    /**
     * Returns the client even when it is soft-removed. Returns null when no row has the id and
     * also when a query fails, so a null result does not tell the two cases apart.
     */
    public Client getClientById(int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + "Clients" + " WHERE id=" + id;

        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                // Unlike getAllClients, these child lookups run on this same helper. Only the
                // first row is read, and moveToFirst has already loaded it into the cursor.
                ArrayList<ClientContact> clientContacts = getClientContacts(cursor.getInt(0));
                ArrayList<ClientContactPerson> clientContactPersons = getClientContactsPersons(cursor.getInt(0));
                ArrayList<User> clientGuards = getClientGuards(cursor.getInt(0));

                // When the row is found the method returns from here. The db.close below is
                // reached only when no row matched, and the cursor is still closed by finally.
                return new Client(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getBlob(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getInt(8) == 1,
                        cursor.getInt(9),
                        cursor.getInt(10),
                        cursor.getInt(11),
                        cursor.getInt(12) == 1,
                        clientContacts,
                        clientContactPersons,
                        clientGuards,
                        cursor.getInt(16) == 1);
            }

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
     * Stores the client by replacing any existing row with the same id. It also writes the
     * client's contacts and contact persons. Guards are left alone, so rows added earlier through
     * addClientGuard remain after the client is replaced.
     */
    public void addClient(Client client, int from) {
        if (client == null)
            return;

        // For a new client exactly one flag is 1 when from is 1, 2 or 3. Example: from =
        // ADD_CLIENT_FROM_ACTIVITIES gives {0, 1, 0}.
        int[] isFrom = new int[3];

        isFrom[0] = from == ADD_CLIENT_FROM_TICKETS ? 1 : 0;
        isFrom[1] = from == ADD_CLIENT_FROM_ACTIVITIES ? 1 : 0;
        isFrom[2] = from == ADD_CLIENT_FROM_CLIENTS ? 1 : 0;

        // When the client already exists, mergeClient keeps its stored flags, adds the new source,
        // and deletes the old row along with its contacts and contact persons.
        if (isClient(client.getId()))
            isFrom = mergeClient(client.getId(), from);

        // After a successful merge the row is already gone, so this delete runs only when the row
        // still exists at this point.
        if (isClient(client.getId()))
            dropClient(client.getId());

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            // The avatar column is not set, so after a replace the stored avatar blob is NULL
            // until addClientAvatar is called again.
            ContentValues values = new ContentValues();
            values.put("id", client.getId());
            values.put("avatar_url", String.valueOf(client.getAvatarUrl()));
            values.put("name", client.getName());
            values.put("nippesel", client.getNipPesel());
            values.put("address", client.getAddress());
            values.put("correspondence_address", client.getCorrespondenceAddress());
            values.put("notes", client.getNotes());
            values.put("vip", client.getIntVip());
            values.put("tickets_total_new", client.getTicketsTotalNew());
            values.put("tickets_total_open", client.getTicketsTotalOpen());
            values.put("tickets_total", client.getTicketsTotal());
            values.put("star", client.isStar() ? 1 : 0);
            values.put("is_ticket", isFrom[0]);
            values.put("is_activity", isFrom[1]);
            values.put("is_client", isFrom[2]);
            values.put("removed", client.isRemoved() ? 1 : 0);

            db.insert("Clients", null, values);

            // Each contact and contact person is written by a method that opens and closes the
            // database itself. Ids already present elsewhere are moved to this client.
            ArrayList<ClientContact> contacts = client.getContacts();
            for (ClientContact contact : contacts)
                addClientContact(client.getId(), contact);

            ArrayList<ClientContactPerson> contactsPersons = client.getContactsPersons();
            for (ClientContactPerson contactPerson : contactsPersons)
                addClientContactPerson(client.getId(), contactPerson);

            db.close();

        } catch (Exception e) {
            e.printStackTrace();

            Limdesk.Log(context, Helpers.throwableToString(e));
        }
    }

    /**
     * Writes the avatar bytes into an existing Clients row. When no row has the id, nothing
     * changes. A later addClient for the same id clears the avatar again.
     */
    public void addClientAvatar(Client client, byte[] avatar) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("avatar", avatar);
            db.update("Clients", cv, "id = " + client.getId(), null);

            db.close();

        } catch (Exception e) {
            e.printStackTrace();

            Limdesk.Log(context, Helpers.throwableToString(e));
        }
    }

    /**
     * Returns true only when a Clients row has the id, including soft-removed rows. Returns false
     * when a query fails.
     */
    public boolean isClient(int clientId) {
        boolean clientExist = false;

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT COUNT(*) FROM " + "Clients" + " WHERE id=" + clientId;

        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            // COUNT(*) always returns exactly one row, so the method returns here. The db.close
            // below is not reached on this path.
            if (cursor.moveToFirst()) {
                clientExist = cursor.getInt(0) > 0;
                return clientExist;
            }

            db.close();

        } catch (Exception e) {
            e.printStackTrace();

            Limdesk.Log(context, Helpers.throwableToString(e));
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return clientExist;
    }

    /**
     * Returns the merged origin flags for a stored client and deletes that client's row, contacts
     * and contact persons. addClient then inserts the new data. Example: stored flags 1, 0, 0
     * merged with ADD_CLIENT_FROM_CLIENTS give {1, 0, 1}. When no row has the id, it returns {0,
     * 0, 0} and deletes nothing.
     */
    public int[] mergeClient(int clientId, int from) {
        int[] isFrom = new int[3];

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + "Clients" + " WHERE id=" + clientId;

        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                // Columns 13, 14 and 15 are is_ticket, is_activity and is_client. A flag already
                // set stays set, and the incoming source forces its own flag to 1.
                isFrom[0] = from == ADD_CLIENT_FROM_TICKETS ? 1 : cursor.getInt(13);
                isFrom[1] = from == ADD_CLIENT_FROM_ACTIVITIES ? 1 : cursor.getInt(14);
                isFrom[2] = from == ADD_CLIENT_FROM_CLIENTS ? 1 : cursor.getInt(15);

                // These deletes run while the cursor is still being read. Only its first row is
                // needed, and that row was already loaded by moveToFirst.
                dropClient(clientId);

                dropClientContactByClient(clientId);

                dropClientContactPersonByClient(clientId);
            }

            db.close();

        } catch (Exception e) {
            e.printStackTrace();

            Limdesk.Log(context, Helpers.throwableToString(e));
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return isFrom;
    }

    /**
     * Soft delete. The row stays in place with removed = 1, so getAllClients hides it but
     * getClientById and isClient still find it. A later addClient with an unremoved client writes
     * removed = 0 again.
     */
    public void removeClient(int clientId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("removed", 1);
        db.update("Clients", cv, "id = " + clientId, null);

        db.close();
    }

    /**
     * Hard delete of the Clients row only. Contacts, contact persons and guards keyed by this id
     * remain.
     */
    public void dropClient(int clientId) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("Clients", "id = " + clientId, null);

        db.close();
    }

    /**
     * Empties only the Clients table. The three child tables are cleared by their own methods.
     */
    public void dropAllClients() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("Clients", null, null);

        db.close();
    }

    /**
     * Deletes clients whose only origin is the given source, together with their contacts and
     * contact persons. A client with flags 1, 0, 1 survives
     * dropAllClientsFrom(ADD_CLIENT_FROM_TICKETS) because its is_client flag is also set.
     */
    public void dropAllClientsFrom(int from) {
        String where = "";

        if (from == ADD_CLIENT_FROM_TICKETS)
            where += "is_ticket = 1 AND is_activity = 0 AND is_client = 0";

        if (from == ADD_CLIENT_FROM_ACTIVITIES)
            where += "is_ticket = 0 AND is_activity = 1 AND is_client = 0";

        if (from == ADD_CLIENT_FROM_CLIENTS)
            where += "is_ticket = 0 AND is_activity = 0 AND is_client = 1";

        // The three tests above exclude each other, so at most one clause is added. An unknown
        // source leaves the WHERE empty, and the query then selects and drops every client.
        if (!where.equals(""))
            where = "WHERE " + where;

        SQLiteDatabase db = this.getWritableDatabase();

        // Only the ids are read, so they fit one cursor window: the drops below close the
        // database, and the cursor could not be refilled.
        String selectQuery = "SELECT id FROM " + "Clients" + " " + where;

        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    // Deletes the client row, its contacts and its contact persons. Guards are not
                    // touched here.
                    dropClient(cursor.getInt(0));

                    dropClientContactByClient(cursor.getInt(0));

                    dropClientContactPersonByClient(cursor.getInt(0));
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
     * Looks a contact up by its own id, not by client. Returns null both when it is missing and
     * when the query fails.
     */
    public ClientContact getClientContactById(int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + "ClientContacts" + " WHERE id=" + id;

        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                return new ClientContact(cursor.getInt(0),
                        cursor.getInt(2),
                        cursor.getString(3));
            }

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
     * Replace by id: a contact with this id is deleted first, even if it belongs to another
     * client. The contact is then inserted under clientId, which moves it to that client.
     */
    public void addClientContact(int clientId, ClientContact clientContact) {
        if (isClientContact(clientContact.getId()))
            dropClientContact(clientContact.getId());

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", clientContact.getId());
            values.put("client_id", clientId);
            values.put("type", clientContact.getType());
            values.put("value", clientContact.getValue());

            db.insert("ClientContacts", null, values);

            db.close();

        } catch (Exception e) {
            e.printStackTrace();

            Limdesk.Log(context, Helpers.throwableToString(e));
        }
    }

    /**
     * Returns true when any contact row has this id. COUNT(*) always returns one row, so the
     * method returns inside the if.
     */
    public boolean isClientContact(int clientContactId) {
        boolean clientContactExist = false;

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT COUNT(*) FROM " + "ClientContacts" + " WHERE id=" + clientContactId;

        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                clientContactExist = cursor.getInt(0) > 0;
                return clientContactExist;
            }

            db.close();

        } catch (Exception e) {
            e.printStackTrace();

            Limdesk.Log(context, Helpers.throwableToString(e));
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return clientContactExist;
    }

    public void dropClientContact(int clientContactId) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("ClientContacts", "id = " + clientContactId, null);

        db.close();
    }

    /**
     * Deletes all contacts whose client_id matches. Used when a client is merged or dropped by
     * source.
     */
    public void dropClientContactByClient(int clientId) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("ClientContacts", "client_id = " + clientId, null);

        db.close();
    }

    /**
     * Empties the contacts table for every client, while the Clients rows remain.
     */
    public void dropAllClientsContacts() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("ClientContacts", null, null);

        db.close();
    }

    /**
     * Same replace-by-id rule as addClientContact: a person with this id is deleted first, then
     * inserted under clientId, even if it belonged to another client.
     */
    public void addClientContactPerson(int clientId, ClientContactPerson clientContactPerson) {
        if (isClientContactPerson(clientContactPerson.getId()))
            dropClientContactPerson(clientContactPerson.getId());

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", clientContactPerson.getId());
            values.put("client_id", clientId);
            values.put("name", clientContactPerson.getName());
            values.put("phone", clientContactPerson.getPhone());
            values.put("email", clientContactPerson.getEmail());

            db.insert("ClientContactsPersons", null, values);

            db.close();

        } catch (Exception e) {
            e.printStackTrace();

            Limdesk.Log(context, Helpers.throwableToString(e));
        }
    }

    /**
     * Returns true when a contact-person row has this id, and false when none has it or the query
     * fails.
     */
    public boolean isClientContactPerson(int clientContactPersonId) {
        boolean clientContactPersonExist = false;

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT COUNT(*) FROM " + "ClientContactsPersons" + " WHERE id=" + clientContactPersonId;

        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                clientContactPersonExist = cursor.getInt(0) > 0;
                return clientContactPersonExist;
            }

            db.close();

        } catch (Exception e) {
            e.printStackTrace();

            Limdesk.Log(context, Helpers.throwableToString(e));
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return clientContactPersonExist;
    }

    public void dropClientContactPerson(int clientContactPersonId) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("ClientContactsPersons", "id = " + clientContactPersonId, null);

        db.close();
    }

    /**
     * Deletes every contact person stored for the client, leaving the Clients row and contacts in
     * place.
     */
    public void dropClientContactPersonByClient(int clientId) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("ClientContactsPersons", "client_id = " + clientId, null);

        db.close();
    }

    public void dropAllClientsContactsPersons() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("ClientContactsPersons", null, null);

        db.close();
    }

    /**
     * Inserts a new pair with no check for an existing one. ClientGuard has no key of its own, so
     * repeated calls store duplicate rows.
     */
    public void addClientGuard(int clientId, int userId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("client_id", clientId);
            values.put("user_id", userId);

            db.insert("ClientGuard", null, values);

            db.close();
        } catch (Exception e) {
            e.printStackTrace();

            Limdesk.Log(context, Helpers.throwableToString(e));
        }
    }

    /**
     * Removes all guard rows of the client. It is the only method that deletes from ClientGuard
     * apart from dropDatabase.
     */
    public void dropClientGuardsByClient(int clientId) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("ClientGuard", "client_id = " + clientId, null);

        db.close();
    }

    /**
     * Stores the value as given. Readers treat only 1 as starred, while sorting uses the raw
     * number, so callers pass 0 or 1.
     */
    public void setStar(int clientId, int star) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("star", star);
        db.update("Clients", values, "id = " + clientId, null);

        db.close();
    }

    /**
     * Stores the value as given. getAllClients and getClientById report vip only when the stored
     * value is exactly 1.
     */
    public void setVip(int clientId, int vip) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("vip", vip);
        db.update("Clients", values, "id = " + clientId, null);

        db.close();
    }
}
