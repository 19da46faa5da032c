/*
 * Logging out happens entirely in the constructor: it signs out through the API, empties every
 * local table of users, clients, tickets, activities and response templates, closes the databases,
 * and opens Login as a fresh task before finishing the current screen.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.content.Intent;

import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.activities.Login;
import com.telsavo.limdesk.database.ActivitiesDatabase;
import com.telsavo.limdesk.database.ClientsDatabase;
import com.telsavo.limdesk.database.ResponseTemplatesDatabase;
import com.telsavo.limdesk.database.TicketsDatabase;
import com.telsavo.limdesk.database.UsersDatabase;

/**
 * Log out, clear all local data and return to Login
 */
public class OnLogoutClick  {

    public OnLogoutClick(Activity activity) {
        LimdeskAPI.logout(activity);

        ClientsDatabase clientsDB = new ClientsDatabase(activity);
        TicketsDatabase ticketsDB = new TicketsDatabase(activity);
        ActivitiesDatabase activitiesDB = new ActivitiesDatabase(activity);
        UsersDatabase usersDB = new UsersDatabase(activity);
        ResponseTemplatesDatabase responseDB = new ResponseTemplatesDatabase(activity);

        // All drops run before any close, so each helper is still open while its tables are
        // emptied.
        usersDB.dropAllUsers();
        usersDB.dropAllLoggedUsers();
        clientsDB.dropAllClients();
        clientsDB.dropAllClientsContacts();
        clientsDB.dropAllClientsContactsPersons();
        ticketsDB.dropAllTickets();
        ticketsDB.dropAllTicketsAnswers();
        activitiesDB.dropAllActivities();
        activitiesDB.dropAllActivityComment();
        responseDB.dropAllResponseTemplates();

        clientsDB.close();
        ticketsDB.close();
        activitiesDB.close();
        usersDB.close();
        responseDB.close();

        Intent intent = new Intent(activity, Login.class);
        // NEW_TASK with CLEAR_TOP removes screens above Login, and finish closes the current one,
        // so back does not lead to the logged-out screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_gone);

        activity.finish();
    }

}
