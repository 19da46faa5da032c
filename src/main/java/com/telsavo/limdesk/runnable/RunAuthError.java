/*
 * Runnable that sends the user from the given activity to Login. It sets SplashScreen.splashStart
 * and checks UsersDatabase for a first run; when it is not a first run, it drops the user, client,
 * ticket, activity and response-template data through each database's drop methods. It then starts
 * Login in a new, top-cleared task and finishes the activity.
 */
package com.telsavo.limdesk.runnable;

import android.app.Activity;
import android.content.Intent;

import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.activities.Login;
import com.telsavo.limdesk.activities.SplashScreen;
import com.telsavo.limdesk.database.ActivitiesDatabase;
import com.telsavo.limdesk.database.ClientsDatabase;
import com.telsavo.limdesk.database.ResponseTemplatesDatabase;
import com.telsavo.limdesk.database.TicketsDatabase;
import com.telsavo.limdesk.database.UsersDatabase;

public class RunAuthError implements Runnable {
	
	Activity activity;
	
	public RunAuthError(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		SplashScreen.splashStart = true;
		
		UsersDatabase usersDB = new UsersDatabase(activity); 
		Class<?> runClass = null;
		
		// On a first run only Limdesk.firstTime is set and nothing is dropped; otherwise every
		// drop call below runs before the activity switch.
		if(usersDB.isFirstTime()) {
			Limdesk.firstTime = true;
			runClass = Login.class;
				
		} else {
			ClientsDatabase clientsDB = new ClientsDatabase(activity);
			TicketsDatabase ticketsDB = new TicketsDatabase(activity);
			ActivitiesDatabase activitiesDB = new ActivitiesDatabase(activity);
			ResponseTemplatesDatabase responseDB = new ResponseTemplatesDatabase(activity);
			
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
			
			// The four extra databases are closed inside the branch that opened them, after all
			// drops have run.
			clientsDB.close();
			ticketsDB.close();
			activitiesDB.close();
			responseDB.close();
			
			runClass = Login.class;
		}
		
		// usersDB is closed here, outside the branch, because it is opened before the check and
		// used on both paths.
		usersDB.close();
		
		Intent intent = new Intent(activity, runClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		activity.startActivity(intent);
    	activity.overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_gone);
        activity.finish();	
	}

}
