/*
 * App-wide static state and helpers. These are the shared view controllers, the CONNECTION_PROBLEM
 * flag, the avatar byte cache used by ClientImageLoader, and the push registration id. Logging
 * goes to logcat and a per-day external file, and optionally to LogsDatabase. The helpers build a
 * device status string, pick the language, register for push messages, and store the server clock
 * offset that Helpers.formatDate reads. They also report whether any screen is active, find an
 * email-like account name and toggle a layout's children.
 */
package com.telsavo.limdesk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telsavo.limdesk.activities.AddActivity;
import com.telsavo.limdesk.activities.AddClient;
import com.telsavo.limdesk.activities.AddComment;
import com.telsavo.limdesk.activities.AddTicket;
import com.telsavo.limdesk.activities.Client;
import com.telsavo.limdesk.activities.EditClient;
import com.telsavo.limdesk.activities.Entry;
import com.telsavo.limdesk.activities.Home;
import com.telsavo.limdesk.activities.Settings;
import com.telsavo.limdesk.activities.SettingsSynchronisation;
import com.telsavo.limdesk.activities.SettingsTemplates;
import com.telsavo.limdesk.activities.Ticket;
import com.telsavo.limdesk.activities.User;
import com.telsavo.limdesk.classes.LimdeskDate;
import com.telsavo.limdesk.classes.LimdeskLog;
import com.telsavo.limdesk.database.LogsDatabase;
import com.telsavo.limdesk.database.UsersDatabase;
import com.telsavo.limdesk.view_controllers.ClientController;
import com.telsavo.limdesk.view_controllers.HomeController;
import com.telsavo.limdesk.view_controllers.TicketController;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Limdesk {

    public static final String LOG_TAG = "Limdesk";
    public final static boolean DEBUG_MODE = true;
    /**
     * Stays null until getToken's background task receives a token.
     */
    public static String registrationID;

    public static HomeController homeController;
    public static TicketController ticketController;

    /**
     * Set and cleared by message handlers such as the one in ContactsImport.
     */
    public static boolean CONNECTION_PROBLEM = false;

    public static boolean firstTime = false;

    /**
     * Keyed by client id; values are the PNG bytes produced by ClientImageLoader.
     */
    public static HashMap<Integer, byte[]> loadedClients = new HashMap<Integer, byte[]>();

    public static boolean lowMemory = false;

    public static ClientController clientController;

    /**
     * Type 1 also stores the line in LogsDatabase; any other type writes only to logcat and the
     * daily file.
     */
    public static void Log(Context context, String log, int type) {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so January appears as 0 in both the file name and the
        // stored timestamp.
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

        Log.i(Limdesk.LOG_TAG, log);

        // This lookup sits outside the try, so only failures while writing the file are caught and
        // printed; the database step still runs after them.
        String path = context.getExternalFilesDir(null).getAbsolutePath();
        String filename = "limdesk_logs-" + year + "-" + month + "-" + day + ".txt";
        String log_string = "[" + sdf.format(c.getTime()) + "] " + log + "\n";

        try {
            // Opened in append mode, so each day's lines accumulate in one file named after year,
            // month and day.
            FileWriter out = new FileWriter(path+"/"+filename, true);
            try {
                out.write(log_string);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(type == 1){
            LogsDatabase logsDatabase = new LogsDatabase(context);
            LimdeskLog limdeskLog = new LimdeskLog(
                    day+"-"+month+"-"+year+" "+sdf.format(c.getTime()),
                    log
            );
            logsDatabase.addLog(limdeskLog);
            logsDatabase.close();
        }
    }

    public static void Log(Context context, String log, boolean save) {
        // Delegates with type 1, so the line also goes to LogsDatabase.
        Limdesk.Log(context, log, 1);
    }

    public static void Log(Context context, String log) {
        // Type 0 keeps the line out of the database.
        Limdesk.Log(context, log, 0);
    }

    public static String getPhoneStatus(Context context){
        String vn = "";

        try {
            // If the lookup fails, vn stays empty and the status reads "Limdesk-v" with no
            // version.
            vn = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }

        return "APP: " + "Limdesk-v" + vn + "; MODEL:" + Limdesk.getDeviceName() + "; Android:" + Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids naming the maker twice: a manufacturer "acme" with model "acme Z9" gives "Acme
        // Z9", while model "Z9" gives "Acme Z9" from the else branch.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Upper-cases only the first character; null or empty input gives an empty string.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static String getLanguage(){
        String language = Locale.getDefault().getLanguage();
        String languageFile = "en";

        // Only Polish maps to its own file; every other default language falls back to "en".
        if(language.equals("pl")){
            languageFile = "pl";
        }

        return languageFile;
    }


    /**
     * Registers the device for push notifications and stores the registration id.
     */
    public static void getToken(final Context context){
        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

        // Registration blocks on network I/O, so it runs in an AsyncTask; an IOException is logged
        // and leaves registrationID unchanged.
        new AsyncTask() {


            @Override
            protected Object doInBackground(Object[] params) {

                try {
                    String token = gcm.register(context.getString(R.string.project_number));
                    Limdesk.registrationID = token;
                    Log.i("Registration", "Registration token received");
                } catch (IOException e) {
                    Log.i("Registration Error", e.getMessage());
                }
                return true;
            }
        }.execute(null, null, null);
    }

    public static void setDateDiff(Context context, JSONObject datetimeObject, UsersDatabase usersDB){
        LimdeskDate datetime = new LimdeskDate(context, datetimeObject);
        Date datetimeObj = datetime.getDateObject();
        Date date = new java.util.Date();

        // Stores server time minus device time plus 1,000 ms. For example, a server reading of
        // 1,000,000 ms against a device reading of 995,000 ms stores 6,000, which formatDate adds
        // to every elapsed time.
        usersDB.setConfig(Helpers.CONFIG_TIME_DIFF, String.valueOf((datetimeObj.getTime() - date.getTime()+1000)));
    }

    public static boolean limdeskIsRunning(){
        // True if any listed activity's static active flag is set.
        return (Home.active || AddActivity.active || AddClient.active || AddComment.active || AddTicket.active || Client.active || EditClient.active || Entry.active || Settings.active || SettingsSynchronisation.active || SettingsTemplates.active || Ticket.active || User.active);
    }

    public static String getPrimaryEmail(Context context){
        String name = null;

        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(context).getAccounts();
        for (Account account : accounts) {
            // Returns the first account whose name matches the email pattern, or null if none
            // does.
            if (emailPattern.matcher(account.name).matches()) {
                name = account.name;
                break;
            }
        }

        return name;
    }

    public static void setChildsEnabled(LinearLayout view, boolean enabled){
        // Affects only direct children; views nested deeper keep their state.
        for(int i = 0; i<view.getChildCount(); i++){
            View child = view.getChildAt(i);
            child.setEnabled(enabled);
        }
    }
}
