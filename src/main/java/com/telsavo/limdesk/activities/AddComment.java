/*
 * Screen for adding a comment to an activity. It shows the logged user's avatar and name above a
 * text field. The check menu item posts the text and the activity id through
 * LimdeskAPI.addActivityComment. addCommentHandler gets the reply as a Message: on success it
 * closes the screen with result OK, on a timeout or access error it shows an error popup, and on
 * invalid data it marks the text field. The static active flag lets other code see whether the
 * screen is in front.
 */
package com.telsavo.limdesk.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsavo.limdesk.ErrorNotification;
import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.LoadNotification;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.UncaughtExceptionHandler;
import com.telsavo.limdesk.classes.User;
import com.telsavo.limdesk.database.UsersDatabase;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class AddComment extends ActionBarActivity {
    TextView board_post_content;
    /**
     * Stays 0 when the intent carries no "activity_id" extra, and 0 is then sent as activity_id.
     */
    int activityId;

    /**
     * Set true in onResume and false only in onStop, so it stays true while the activity is paused
     * but still visible.
     */
    public static boolean active = false; //variable to let other functions to know if activity is running
    LoadNotification loadNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler for every thread, not just for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_add_comment);

        Bundle extras = getIntent().getExtras();
        //save activity ID
        if(extras.get("activity_id") != null) {
            // The extra is read through toString before parsing, so both an Integer and a numeric
            // String work; a non-numeric string throws NumberFormatException here.
            activityId = Integer.parseInt(extras.get("activity_id").toString());
        }

        //get data about user from database
        UsersDatabase usersDB = new UsersDatabase(this);
        User loggedUser = usersDB.getLoggedUser().getUser();
        usersDB.close();

        //load components from the view
        ImageView board_client_image = (ImageView) findViewById(R.id.board_client_image);
        TextView board_client_name = (TextView) findViewById(R.id.board_client_name);
        TextView board_post_time = (TextView) findViewById(R.id.board_post_time);
        board_post_content = (TextView) findViewById(R.id.board_post_content);

        //fill data into view
        //set avatar
        Helpers.setAvatar(loggedUser, board_client_image);
        board_client_name.setText(loggedUser.getName());
        board_post_time.setText("");
        board_post_content.setHint(this.getResources().getString(R.string.add_comment_hint_content));

        // Built once per screen and reused for every send; it is shown before each request and
        // hidden in each response case the handler handles.
        loadNotification = new LoadNotification(this, R.layout.popup_add_activity_comment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AddComment.active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        AddComment.active = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_comment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        switch (id){
            case R.id.entry_add_check:
                this.loadNotification.show();
                //we have to add comment
                //get request params
                RequestParams requestParams = new RequestParams();
                // Text is read from the view at tap time and sent even when empty; rejected
                // content comes back through API_RESPONSE_INVALID_DATA.
                requestParams.put("content", ((TextView) this.findViewById(R.id.board_post_content)).getText().toString());
                requestParams.put("activity_id", this.activityId);
                //set options to API
                LimdeskAPI.addActivityComment(this, addCommentHandler, requestParams);
                // Returns the superclass result rather than true, so the item counts as handled
                // only if the base class says so.
                return super.onOptionsItemSelected(item);

            case android.R.id.home:
                this.finish();
                // Same exit animation as onBackPressed, so Up and Back leave the screen the same
                // way.
                this.overridePendingTransition(R.anim.fade_in_show, R.anim.slide_out_left);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        this.finish();
        this.overridePendingTransition(R.anim.fade_in_show, R.anim.slide_out_left);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the UI thread and may touch views.
     */
    Handler addCommentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                //on success - add information to user
                case LimdeskAPI.API_RESPONSE_OK:
                    //hide popup
                    AddComment.this.loadNotification.hide();
                    // The result is set before the screen finishes, so the caller gets
                    // FOR_RESULT_OK. finishActivity only closes activities that this one started
                    // with that request code; onBackPressed then finishes this screen with the
                    // exit animation.
                    AddComment.this.setResult(Helpers.FOR_RESULT_OK);
                    AddComment.this.finishActivity(Helpers.FOR_RESULT_ADD_ACTIVITY_COMMENT);
                    AddComment.this.onBackPressed();
                    break;
                //on timeout
                case LimdeskAPI.API_RESPONSE_ERROR:
                    //hide popup
                    AddComment.this.loadNotification.hide();
                    new ErrorNotification(AddComment.this, R.layout.popup_add_activity_comment_error).showErrorNotification();
                    break;

                case LimdeskAPI.API_RESPONSE_INVALID_DATA:
                    //hide popup
                    AddComment.this.loadNotification.hide();
                    //form with errors
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    try {
                        if (!jsonObject.getString("content").equals("")) {
                            board_post_content.setError(getResources().getString(R.string.activity_add_comment_error_content));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Limdesk.Log(AddComment.this, Helpers.throwableToString(ex));
                    }
                    // Runs whether or not the field was marked, so the server's error object is
                    // always logged.
                    Log.i("errors", jsonObject.toString());
                    break;

                //on error
                case LimdeskAPI.API_RESPONSE_ACCESS_ERROR:
                    //hide popup
                    AddComment.this.loadNotification.hide();
                    new ErrorNotification(AddComment.this, R.layout.popup_add_activity_comment_error).showErrorNotification();
                    break;
            }
        }
    };
}
