/*
 * Shows one stored activity entry and its comments, with the entry id read from the "entry_id"
 * extra. onCreate registers this screen, its content container and its comments container with
 * Limdesk.homeController, and onDestroy clears all three, so the controller can write into them
 * only while this screen exists. The entry is loaded from ActivitiesDatabase and the logged-in
 * user from UsersDatabase. Each stored comment is passed to the controller, and the comment list
 * is kept scrolled to the bottom.
 */
package com.telsavo.limdesk.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.RefreshTime;
import com.telsavo.limdesk.UncaughtExceptionHandler;
import com.telsavo.limdesk.additional_listener.ScrollDownRunnable;
import com.telsavo.limdesk.classes.Activity;
import com.telsavo.limdesk.classes.ActivityComment;
import com.telsavo.limdesk.click.OnAddCommentClick;
import com.telsavo.limdesk.database.ActivitiesDatabase;
import com.telsavo.limdesk.database.UsersDatabase;

public class Entry extends ActionBarActivity {

    public static boolean active = false;
    public ScrollView comments_scroll_view;
    /**
     * -1 means no id was given; onCreate then builds only the bare layout.
     */
    public int entry_id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));

        setContentView(R.layout.activity_entry);

        // Registers this screen with the controller before anything else, so comment handling can
        // reach it.
        Limdesk.homeController.setCommentActivity(this);

        comments_scroll_view = (ScrollView) findViewById(R.id.comments_scroll_view);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();

        if (bundle.get("entry_id") != null) {

            entry_id = Integer.parseInt(bundle.get("entry_id").toString());

            getSupportActionBar().setTitle("Activity");

        }

        LinearLayout activity_content = (LinearLayout) findViewById(R.id.activity_content);

        Limdesk.homeController.setActivityContent(activity_content);

        // Tags the container with the id as a string ("-1" when absent), so code holding the view
        // can tell which entry it shows.
        activity_content.setContentDescription(String.valueOf(entry_id));

        if (entry_id != -1) {

            ActivitiesDatabase activitiesDB = new ActivitiesDatabase(this);

            Activity activity = activitiesDB.getActivityById(entry_id);
            activitiesDB.close();

            LinearLayout board_client_special = (LinearLayout) findViewById(R.id.board_client_special_content);

            ImageView board_client_image = (ImageView) findViewById(R.id.board_client_image);

            TextView board_client_name = (TextView) findViewById(R.id.board_client_name);
            TextView board_post_time = (TextView) findViewById(R.id.board_post_time);
            LinearLayout board_post_content = (LinearLayout) findViewById(R.id.board_post_content);

            Button entry_add_comment = (Button) findViewById(R.id.entry_add_comment);

            UsersDatabase usersDB = new UsersDatabase(this);

            com.telsavo.limdesk.classes.User user = usersDB.getLoggedUser().getUser();

            usersDB.close();

            Limdesk.homeController.setActivityAvatar(activity, board_client_name, board_client_image, user);

            board_post_time.setText(activity.getAdded().getFormatedDate(getApplicationContext()));

            entry_add_comment.setOnClickListener(new OnAddCommentClick(this, entry_id));

            // A special-type entry shows its content in the header area in place of the client
            // name and hides the post body. Other entries show it in the post body and hide the
            // header area.
            if (activity.isSpecialType()) {
                LinearLayout nameParent = (LinearLayout) board_client_name.getParent();
                nameParent.removeView(board_client_name);
                board_client_special.addView(activity.getEndContent(this));
                board_client_special.setVisibility(View.VISIBLE);
                board_post_content.setVisibility(View.GONE);
            } else {
                board_client_special.setVisibility(View.GONE);
                board_post_content.addView(activity.getEndContent(this));
            }

            new RefreshTime(this, board_post_time, activity.getAdded());

            LinearLayout comments_content = (LinearLayout) findViewById(R.id.comments_content);

            // addActivityComment takes no container argument, so this container is registered
            // first and then filled by the loop below.
            Limdesk.homeController.setActivityCommentsContent(comments_content);

            for (ActivityComment activityComment : activity.getComments()) {

                Limdesk.homeController.addActivityComment(activity.getId(), activityComment);

            }

            // This listener is never removed, so it scrolls to the bottom after every layout pass,
            // including when comments are added later.
            comments_content.getViewTreeObserver().addOnGlobalLayoutListener(new
                    ViewTreeObserver.OnGlobalLayoutListener() {

                        public void onGlobalLayout() {
                            comments_scroll_view.fullScroll(View.FOCUS_DOWN);
                        }
                    }
            );

            // The posted runnable scrolls again after the pending layout has run, when the full
            // height is known; the direct call covers the current pass.
            comments_scroll_view.post(new ScrollDownRunnable(comments_scroll_view));
            comments_scroll_view.fullScroll(View.FOCUS_DOWN);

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

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Unregisters the views so the controller holds no references to a destroyed screen.
        Limdesk.homeController.setCommentActivity(null);
        Limdesk.homeController.setActivityContent(null);
        Limdesk.homeController.setActivityCommentsContent(null);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.entry, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.fade_in_show, R.anim.slide_out_left);
                return true;

            // Uses the same handler as the add-comment button, with no view passed in.
            case R.id.add_comment:

                (new OnAddCommentClick(this, entry_id)).onClick(null);

            default:

                return super.onOptionsItemSelected(item);

        }

    }

    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.fade_in_show, R.anim.slide_out_left);

    }

}
