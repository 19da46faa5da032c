/*
 * Shows one user's name and avatar, loaded from the local users database by the user_id extra, and
 * sets the action bar title to that name. The static active flag is true from onResume until
 * onStop.
 */
package com.telsavo.limdesk.activities;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsavo.limdesk.R;
import com.telsavo.limdesk.UncaughtExceptionHandler;
import com.telsavo.limdesk.database.UsersDatabase;

public class User extends ActionBarActivity {
    int userId;
    public static boolean active = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed as the process-wide default handler for uncaught exceptions before the layout
        // is set.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
        setContentView(R.layout.activity_user);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();
        if(bundle.get("user_id") != null) {
            // Parsed from the extra's string form, so an Integer or a numeric String both work and
            // a non-numeric value throws NumberFormatException. Without the extra the layout keeps
            // its default content and title.
            userId = Integer.parseInt(bundle.get("user_id").toString());
            UsersDatabase usersDB = new UsersDatabase(this);
            com.telsavo.limdesk.classes.User currentUser = usersDB.getUserById(userId);
            createUserView(currentUser);
            getSupportActionBar().setTitle(currentUser.getName());
            usersDB.close();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }
    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }
    private void createUserView(com.telsavo.limdesk.classes.User currentUser) {
        ImageView clientImage = (ImageView) findViewById(R.id.client_image);
        TextView activity_user_name = (TextView) findViewById(R.id.activity_user_name);
        // Without an avatar a placeholder drawable is used; otherwise the stored bytes are decoded
        // into a bitmap for the background.
        if(!currentUser.isAvatar()) {
            clientImage.setBackgroundResource(R.drawable.avatar_none);
        } else {
            clientImage.setBackground(new BitmapDrawable(BitmapFactory.decodeByteArray(currentUser.getAvatar(), 0, currentUser.getAvatar().length)));
        }
        activity_user_name.setText(currentUser.getName());

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The up arrow goes through onBackPressed, so both ways out finish with the same
                // slide-out transition.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in_show, R.anim.slide_out_left);
    }
}
