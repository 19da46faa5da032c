package com.telsavo.limdesk.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsavo.limdesk.ErrorNotification;
import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.LoadNotification;
import com.telsavo.limdesk.NoDefaultSpinner;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.UncaughtExceptionHandler;
import com.telsavo.limdesk.classes.LoggedUser;
import com.telsavo.limdesk.classes.User;
import com.telsavo.limdesk.click.OnAddTicketAssignToClick;
import com.telsavo.limdesk.click.OnAddTicketConClientClick;
import com.telsavo.limdesk.click.OnTicketOpenClick;
import com.telsavo.limdesk.click.OnTicketReportedByItemSelected;
import com.telsavo.limdesk.database.UsersDatabase;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Screen for creating a ticket. The public static fields hold the form state that the click
 * listeners fill in; onCreate sets them back to what a new form's buttons show.
 */
public class AddTicket extends ActionBarActivity {
    /**
     * List of users we have to asign the ticket to
     */
    public static ArrayList<Integer> assignToUsersId = new ArrayList<Integer>();

    /**
     * ID of client we have to add ticket to
     */
    public static int clientId;

    /**
     * ID describing who reported this ticket
     */
    public static int reportedBy = 1;

    /**
     * variable that describes if activity is running
     */
    public static boolean active = false;

    /**
     * Popup notification
     */
    private LoadNotification loadNotification;

    /**
     * List of users (displayed inside dialog after clicking on assignTo button)
     */
    private ArrayList<User> users = new ArrayList<User>();

    /**
     * Title-content bar (EditText)
     */
    private EditText ticket_add_title, ticket_add_content;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
        //inject action bar and other elements
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_add_ticket);

        //set defaults: assign to me only, no client, reporter 1
        AddTicket.assignToUsersId.clear();
        AddTicket.assignToUsersId.add(-2);
        AddTicket.clientId = 0;
        AddTicket.reportedBy = 1;

        //prepare popup loading notification
        this.loadNotification = new LoadNotification(this, R.layout.popup_load);
        // This popup stays up until the client-list handler hides it. The form widgets are wired
        // only in createView, which runs only on success.
        this.loadNotification.show();

        //download list of all clients
        LimdeskAPI.getAllClientsSimple(this, handler);

        //uzyskaj dostęp do bazy
        UsersDatabase usersDB = new UsersDatabase(this);

        //load all users
        //pass them to popup window - we will have chance to choose who must be assigned to ticket
        users.add(new User(-2, "", new byte[0], this.getResources().getString(R.string.ticket_add_assign_to_me), ""));
        // Pseudo-users -2 ("assign to me") and -1 ("nobody") come before the real users in the
        // assign dialog.
        users.add(new User(-1, "", new byte[0], this.getResources().getString(R.string.ticket_assign_to_nobody), ""));
        users.addAll(usersDB.getAllUsers());

        //get logged user
        LoggedUser loggedUser = usersDB.getLoggedUser();

        // The logged user is removed from the list, because entry -2 already stands for them.
        if(loggedUser != null) {
            //remove logged user from the list
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).getId() == loggedUser.getUser().getId()) {
                    users.remove(i);
                }
            }
        }
        usersDB.close();

    }

    @Override
    protected void onResume() {
        super.onResume();

        this.active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        this.active = false;
    }

    /**
     * Shows a view after successfully loaded all parameters
     */
    private void createView(){
        //buttons - assigned to
        Button add_ticket_assignt_to = (Button) findViewById(R.id.add_ticket_assignt_to);
        add_ticket_assignt_to.setOnClickListener(new OnAddTicketAssignToClick(this, add_ticket_assignt_to, users));

        Button add_ticket_client = (Button) findViewById(R.id.add_ticket_client);
        add_ticket_client.setOnClickListener(new OnAddTicketConClientClick(this, add_ticket_client));

        //spinner reported by
        NoDefaultSpinner ticketFrom = (NoDefaultSpinner) findViewById(R.id.add_ticket_from);
        //download arrays which describe who reported this ticket
        String[] some_array = getResources().getStringArray(R.array.add_ticket_from_arrays);
        //put these arrays into array adapter
        ArrayAdapter<String> adptSpnCategory = new ArrayAdapter<>(this, R.layout.button_spinner_item, some_array);
        //Set the dropdown to a simple radio button - this is the layout used to
        //render each entry in the dropdown:
        adptSpnCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Push the adapter to the spinner:
        ticketFrom.setAdapter(adptSpnCategory);
        //Set the listener for this spinner change to update other UI elements:
        ticketFrom.setOnItemSelectedListener(new OnTicketReportedByItemSelected());

        ticket_add_title = (EditText) findViewById(R.id.ticket_add_title) ;
        ticket_add_content = (EditText) findViewById(R.id.ticket_add_content);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_ticket, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id){
            //android back button
            case android.R.id.home:
                this.onBackPressed();
                return true;
            //button to save content
            case R.id.ticket_add_check:

                // Ignores the tap while a popup reports loading, so a second request is not sent
                // while one is pending.
                if(!loadNotification.isLoading()) {
                    //close keyboard
                    try {
                        // If focus is not on an EditText, the cast throws ClassCastException. It
                        // is caught and logged, and the keyboard stays open.
                        EditText focus = (EditText) getCurrentFocus();
                        if (focus != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                        }
                    } catch (Exception ex) {
                        Limdesk.Log(this, "Focus nie jest na EditText. Nie zamykaj klawiatury.");
                    }

                    //temporary - remove eventual errors
                    LinearLayout myLayout = (LinearLayout) this.findViewById(R.id.focus_request);
                    // Moves focus onto the focus_request layout, away from the input fields.
                    myLayout.requestFocus();

                    TextView tv = (TextView) this.findViewById(R.id.error_text);
                    // findViewById returns only the first view with error_text, so the lookup
                    // repeats until none is left. Each pass removes the error's parent row from
                    // its grandparent.
                    while (tv != null) {
                        LinearLayout parent = (LinearLayout) tv.getParent();
                        LinearLayout parentparent = (LinearLayout) parent.getParent();
                        parentparent.removeView(parent);
                        tv = (TextView) this.findViewById(R.id.error_text);
                    }
                    //end of temporary removing of errors

                     //generate string which describes persons to which this ticket will be assigned to
                    String assigned_to = "";
                    // Joins the ids with commas, e.g. [-2, 5, 7] gives "-2,5,7". An empty list
                    // gives "".
                    for(Integer user:AddTicket.assignToUsersId ){
                        if(!assigned_to.equals("")){
                            assigned_to += ",";
                        }
                        assigned_to += user;
                    }

                    //we have to add ticket
                    this.loadNotification = new LoadNotification(this, R.layout.popup_add_ticket);
                    this.loadNotification.show();
                    //get request params
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("title", ticket_add_title.getText().toString());
                    requestParams.put("content", ticket_add_content.getText().toString());
                    // Static value; 1 unless the spinner picked another.
                    requestParams.put("reported_by", AddTicket.reportedBy);
                    requestParams.put("assign_to", assigned_to);
                    // Static value; 0 unless a client was picked on this form.
                    requestParams.put("client_id", AddTicket.clientId);
                    //set options to API
                    System.out.println(requestParams);
                    LimdeskAPI.addTicket(this, addTicketHandler, requestParams);
                }
                return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handler which handles incoming message from server after downloading list of all clients
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Hidden before the switch, so the popup closes on every code, including unhandled
            // ones.
            AddTicket.this.loadNotification.hide();

            switch (msg.what){
                //on success
                case LimdeskAPI.API_RESPONSE_OK:
                    //show view - spinners and selectors

                    //generate view
                    AddTicket.this.createView();
                    break;

                //on timeout
                case LimdeskAPI.API_RESPONSE_ERROR:
                    //jest za wolno

                    //show error message
                    new ErrorNotification(AddTicket.this, R.layout.popup_error).showErrorNotification();
                    // Result 400 tells the caller the client list could not be loaded. The form
                    // cannot be built without it, so the screen closes.
                    AddTicket.this.setResult(Helpers.FOR_RESULT_ERROR);
                    AddTicket.this.finishActivity(400);
                    AddTicket.this.onBackPressed();
                    break;
                case LimdeskAPI.API_RESPONSE_ACCESS_ERROR:
                    //nie ma polaczenia z internetem
                    //show error message
                    new ErrorNotification(AddTicket.this, R.layout.popup_error).showErrorNotification();
                    AddTicket.this.setResult(Helpers.FOR_RESULT_ERROR);
                    AddTicket.this.finishActivity(400);
                    AddTicket.this.onBackPressed();
                    break;

            }
        }
    };

    /**
     * Handler which handles incoming message from server after adding ticket
     * to server
     */
    Handler addTicketHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                //on success - add information to user
                case LimdeskAPI.API_RESPONSE_OK:

                    //hide popup
                    AddTicket.this.loadNotification.hide();
                    AddTicket.this.setResult(Helpers.FOR_RESULT_OK);
                    AddTicket.this.finishActivity(Helpers.FOR_RESULT_ADD_TICKET);
                    // msg.arg1 is passed as the ticket to open. That screen is started with a null
                    // view before this one finishes.
                    new OnTicketOpenClick(AddTicket.this, msg.arg1).onClick(null);
                    AddTicket.this.onBackPressed();
                    break;
                //on timeout
                case LimdeskAPI.API_RESPONSE_ERROR:
                    //hide popup
                    AddTicket.this.loadNotification.hide();
                    new ErrorNotification(AddTicket.this, R.layout.popup_add_ticket_error).showErrorNotification();
                    break;

                case LimdeskAPI.API_RESPONSE_INVALID_DATA:
                    //hide popup
                    AddTicket.this.loadNotification.hide();
                    //form with errors
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    try {
                        // As in AddComment, a non-empty "content" string marks the field as
                        // invalid. A missing key throws and is logged.
                        if (!jsonObject.getString("content").equals("")) {
                            ticket_add_content.setError(getResources().getString(R.string.ticket_add_error_content));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Limdesk.Log(AddTicket.this, Helpers.throwableToString(ex));
                    }
                    Log.i("errors", jsonObject.toString());
                    break;

                //on error
                case LimdeskAPI.API_RESPONSE_ACCESS_ERROR:
                    //hide popup
                    AddTicket.this.loadNotification.hide();
                    new ErrorNotification(AddTicket.this, R.layout.popup_add_ticket_error).showErrorNotification();
                    break;
            }
        }
    };

    @Override
     public void onBackPressed() {

        finish();
        this.overridePendingTransition(R.anim.fade_in_show, R.anim.slide_out_left);
    }
}
