/*
 * Builds and updates the home screen's views: the activity board rows, the comment rows of the
 * open entry screen, and the count badges on three action-bar tabs. The hosting code hands in the
 * tabs and containers through the setters, and each method does nothing when the target it needs
 * was never set. Board rows and comment rows store their record id as text in a content
 * description. The lookup, position and avatar-refresh methods later read that id back to find
 * rows and reload the matching records from the local databases. Badge methods keep the count as
 * the badge's own text and parse it back for each change.
 */
package com.telsavo.limdesk.view_controllers;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.RefreshTime;
import com.telsavo.limdesk.activities.Entry;
import com.telsavo.limdesk.classes.ActivityComment;
import com.telsavo.limdesk.classes.User;
import com.telsavo.limdesk.click.OnAddCommentClick;
import com.telsavo.limdesk.click.OnClientClick;
import com.telsavo.limdesk.click.OnEntryOpenClick;
import com.telsavo.limdesk.click.OnUserClick;
import com.telsavo.limdesk.database.ActivitiesDatabase;
import com.telsavo.limdesk.database.TicketsDatabase;
import com.telsavo.limdesk.database.UsersDatabase;
import com.telsavo.limdesk.sns.handlers.GetTicketHandler;

import java.util.ArrayList;

/**
 * Badge counts live in each tab's custom view rather than in fields, so every change first reads
 * the current text.
 */
public class HomeController {
    /**
     * Tab selectors passed to the counter methods and resolved by getTab; any other value resolves
     * to no tab, and the call does nothing.
     */
    public final static int ACTIVITIES = 0;
    public final static int TICKETS = 1;
    public final static int CUSTOMERS = 2;

    LinearLayout activitiesContent;
    LinearLayout activityCommentsContent;
    LinearLayout activityContent;

    ActionBar.Tab activitiesTab;
    ActionBar.Tab ticketsTab;
    ActionBar.Tab customersTab;

    Activity activity;
    Activity commentActivity;

    public boolean isActualView = true;

    public HomeController(Activity activity) {
        this.activity = activity;
    }

    public void setCommentActivity(Activity commentActivity) {
        this.commentActivity = commentActivity;
    }

    public void setActivitiesTab(ActionBar.Tab activitiesTab) {
        this.activitiesTab = activitiesTab;
    }

    public void setTicketsTab(ActionBar.Tab ticketsTab) {
        this.ticketsTab = ticketsTab;
    }

    public void setCustomersTab(ActionBar.Tab customersTab) {
        this.customersTab = customersTab;
    }

    public void setActivitiesContent(LinearLayout activitiesContent) {
        this.activitiesContent = activitiesContent;
    }

    public void setActivityCommentsContent(LinearLayout activityCommentsContent) {
        this.activityCommentsContent = activityCommentsContent;
    }

    public void setActivityContent(LinearLayout activityContent) {
        this.activityContent = activityContent;
    }

    /**
     * A zero count hides the badge through clearCounter. Any other value is written as text and
     * shown, so setCounter(TICKETS, 3) shows "3" on the tickets tab.
     */
    public void setCounter(int atab, int count) {

        ActionBar.Tab tab = this.getTab(atab);

        if (this.isTab(tab)) {

            TextView tabCounter = (TextView) tab.getCustomView().findViewById(R.id.tab_counter);

            if(count == 0) {
                this.clearCounter(atab);
            } else {
                tabCounter.setText(String.valueOf(count));

                // checkNew must run before the badge is made visible, because it picks its
                // animation from the visibility the badge had before this call.
                this.checkNew(tabCounter);

                tabCounter.setVisibility(View.VISIBLE);
            }


        }
    }

    public void incrementCounter(int atab) {
        ActionBar.Tab tab = this.getTab(atab);

        if (this.isTab(tab)) {
            TextView tabCounter = (TextView) tab.getCustomView().findViewById(R.id.tab_counter);
            // Relies on the badge text always being a number; clearCounter writes "0", so
            // incrementing a cleared badge gives 1.
            int count = Integer.parseInt(tabCounter.getText().toString());

            tabCounter.setText(String.valueOf(count + 1));

            this.checkNew(tabCounter);

            tabCounter.setVisibility(View.VISIBLE);
        }
    }

    public void decrementCounter(int atab) {
        ActionBar.Tab tab = this.getTab(atab);

        if (this.isTab(tab)) {
            TextView tabCounter = (TextView) tab.getCustomView().findViewById(R.id.tab_counter);
            int count = Integer.parseInt(tabCounter.getText().toString());

            // A count of 1 or less becomes 0, so the badge is cleared and hidden instead of
            // showing "0". For example, a badge at 1 is hidden, and one at 5 shows 4.
            if(count <= 1) {
                this.clearCounter(atab);
            } else {
                tabCounter.setText(String.valueOf(count - 1));

                this.checkNew(tabCounter);

                tabCounter.setVisibility(View.VISIBLE);
            }
        }
    }

    public void clearCounter(int atab) {
        ActionBar.Tab tab = this.getTab(atab);

        if (this.isTab(tab)) {
            TextView tabCounter = (TextView) tab.getCustomView().findViewById(R.id.tab_counter);

            // Resets the text to "0" so later increment and decrement calls can still parse it
            // while the badge is hidden.
            tabCounter.setText(String.valueOf(0));

            // The hide animation plays only when the badge was showing, so clearing an already
            // hidden badge has no visible effect.
            if(tabCounter.getVisibility() == View.VISIBLE) {
                Animation animFadein = AnimationUtils.loadAnimation(activity, R.anim.pimp_hide);
                tabCounter.startAnimation(animFadein);
            }

            tabCounter.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A badge that was INVISIBLE plays the appear animation. Any other visibility, including GONE,
     * plays the animation for a badge that is already shown.
     */
    private void checkNew(TextView tabCounter) {
        if(tabCounter.getVisibility() == View.INVISIBLE) {
            Animation animFadein = AnimationUtils.loadAnimation(activity, R.anim.pimp);
            tabCounter.startAnimation(animFadein);
        } else {
            Animation animFadein = AnimationUtils.loadAnimation(activity, R.anim.pimp_exist);
            tabCounter.startAnimation(animFadein);
        }
    }

    /**
     * Position 0 in the three-argument form means append at the end, not insert at the top.
     */
    public void addActivity(com.telsavo.limdesk.classes.Activity currentActivity, boolean animation) {
        this.addActivity(currentActivity, animation, 0);
    }

    public void addActivity(com.telsavo.limdesk.classes.Activity currentActivity, int position) {
        this.addActivity(currentActivity, false, position);
    }

    /**
     * Inflates one board row, fills it from the activity and inserts it. The animated path always
     * puts the row at the top. The non-animated path appends when position is 0 and inserts at the
     * index otherwise; for example, position 3 makes the row the fourth child.
     */
    public void addActivity(final com.telsavo.limdesk.classes.Activity currentActivity, boolean animation, int position) {

        if (activitiesContent != null) {

            // objects
            View board_item = activity.getLayoutInflater().inflate(R.layout.board_item, null);

            LinearLayout board_client_special =    (LinearLayout) board_item.findViewById(R.id.board_client_special_content);
            ImageView board_client_image =      (ImageView) board_item.findViewById(R.id.board_client_image);
            TextView  board_client_name =       (TextView)  board_item.findViewById(R.id.board_client_name);
            TextView  board_post_time =         (TextView)  board_item.findViewById(R.id.board_post_time);
            LinearLayout board_post_content =      (LinearLayout) board_item.findViewById(R.id.board_post_content);
            Button    board_post_add_comment =  (Button)    board_item.findViewById(R.id.add_comment);
            Button    board_post_comments_count = (Button) board_item.findViewById(R.id.comments_count);

            LinearLayout activity_item = (LinearLayout) board_item.findViewById(R.id.activity_item);
            // The id stored here is how getActivityView, getPosition and setAvatar map a row back
            // to its activity; it must stay a plain integer string.
            activity_item.setContentDescription(String.valueOf(currentActivity.getId()));

            // get user
            UsersDatabase usersDB = new UsersDatabase(this.activity);

            User user = usersDB.getLoggedUser().getUser();

            // client image & name
            setActivityAvatar(currentActivity, board_client_name, board_client_image, user);

            usersDB.close();

            // time
            board_post_time.setText(currentActivity.getAdded().getFormatedDate(this.activity));
            // comments count
            this.setCommentsCount(board_post_comments_count, currentActivity.getComments().size());
            // add comment handler
            board_post_add_comment.setOnClickListener(new OnAddCommentClick(this.activity, currentActivity.getId()));
            // open comemnts handler
            board_post_comments_count.setOnClickListener(new OnEntryOpenClick(this.activity, currentActivity.getId()));
            board_item.setContentDescription("0");

            // content
            if(currentActivity.isSpecialType()) {
                // Special activities lose their name view entirely, so later lookups of
                // board_client_name in this row return null and setAvatar skips the row.
                LinearLayout nameParent = (LinearLayout) board_client_name.getParent();
                nameParent.removeView(board_client_name);
                board_client_special.addView(currentActivity.getEndContent(this.activity));
                board_client_special.setVisibility(View.VISIBLE);
            } else {
                board_client_special.setVisibility(View.GONE);
                board_post_content.addView(currentActivity.getEndContent(this.activity));
            }

            // set refresh of post time
            new RefreshTime(this.activity, board_post_time, currentActivity.getAdded());

            // insert
            if (animation) {
                this.activitiesContent.addView(board_item, 0);

                // Only the animated path queues a ticket fetch, by posting the activity's ticket
                // to a GetTicketHandler with the API_RESPONSE_OK code.
                if(!currentActivity.isTicketEmpty()) {
                    // push ticket request to queue
                    new GetTicketHandler(activity).obtainMessage(LimdeskAPI.API_RESPONSE_OK, currentActivity.getTicket()).sendToTarget();
                }
            } else {
                if(position != 0) {
                    this.activitiesContent.addView(board_item, position);
                } else {
                    this.activitiesContent.addView(board_item);
                }
            }
        }
    }

    public void addActivityComment(int entry_id, com.telsavo.limdesk.classes.ActivityComment ac) {
        // A comment is rendered only if a comment screen is attached and that screen, which must
        // be an Entry, shows the same entry id.
        if (this.activityCommentsContent != null && this.commentActivity != null && ((Entry)this.commentActivity).entry_id == entry_id) {

            // objects
            View comment_item = activity.getLayoutInflater().inflate(R.layout.comment_item, null);

            LinearLayout activity_comment_item = (LinearLayout) comment_item.findViewById(R.id.comment_item_content);

            ImageView comment_client_image = (ImageView) comment_item.findViewById(R.id.comment_client_image);
            TextView  comment_client_name = (TextView)  comment_item.findViewById(R.id.comment_client_name);
            TextView  comment_post_time =   (TextView)  comment_item.findViewById(R.id.comment_post_time);
            TextView comment_post_content = (TextView)  comment_item.findViewById(R.id.comment_post_content);

            // set avatar
            Helpers.setAvatar(ac.getUser(), comment_client_image);

            // Stores the comment id so setAvatar can reload this comment's author later.
            activity_comment_item.setContentDescription(String.valueOf(ac.getId()));

            // name
            comment_client_name.setText(ac.getUser().getName());
            // set user click
            comment_client_name.setOnClickListener(new OnUserClick(this.activity, ac.getUser().getId()));
            // time
            comment_post_time.setText(ac.getAdded().getFormatedDate(this.activity));
            // content
            comment_post_content.setText(ac.getContent());
            // set refresh of post time
            new RefreshTime(this.activity, comment_post_time, ac.getAdded());

            // scroll to the end
            ((Entry)this.commentActivity).comments_scroll_view.fullScroll(View.FOCUS_DOWN);

            // insert
            this.activityCommentsContent.addView(comment_item);
        }
    }

    /**
     * The source of the avatar and name is chosen in order: user, then client, then consultant,
     * then the app fallback image with the fixed name. Only the first non-empty one is used.
     */
    public void setActivityAvatar(com.telsavo.limdesk.classes.Activity currentActivity, TextView board_client_name, ImageView board_client_image, User loggedUser) {
        // Padding is reset first because the fallback branch adds 10 on each side, and setAvatar
        // reuses rows that may have shown the fallback before.
        board_client_image.setPadding(0,0,0,0);

        if(!currentActivity.isUserEmpty()) {
            Helpers.setAvatar(currentActivity.getUser(), board_client_image);
            board_client_name.setText(currentActivity.getUser().getName());
            board_client_name.setOnClickListener(new OnUserClick(this.activity, currentActivity.getUser().getId()));
        } else if (!currentActivity.isClientEmpty()) {
            Helpers.setAvatar(currentActivity.getClient(), board_client_image);
            board_client_name.setText(currentActivity.getClient().getName());
            // A removed client still shows its name and avatar but gets no click listener.
            if(!currentActivity.getClient().isRemoved()) {
                board_client_name.setOnClickListener(new OnClientClick(this.activity, currentActivity.getClient().getId()));
            }
        } else if (!currentActivity.isConsultantEmpty()) {
            Helpers.setAvatar(currentActivity.getConsultant(), board_client_image);
            board_client_name.setText(currentActivity.getConsultant().getName());
            board_client_name.setOnClickListener(new OnUserClick(this.activity, currentActivity.getConsultant().getId()));
        } else {
            board_client_image.setBackgroundResource(R.drawable.ic_launcher_margin);
            board_client_image.setPadding(10,10,10,10);
            board_client_name.setText("Limdesk");
        }
    }

    /**
     * Linear scan of the board by stored id. It returns the whole board row, not the inner
     * activity_item, or null when no row matches.
     */
    private LinearLayout getActivityView(int entry_id) {
        LinearLayout re = null;
        LinearLayout activity_item = null;

        for (int i = 0; i < this.activitiesContent.getChildCount(); i++) {
            activity_item = (LinearLayout) this.activitiesContent.getChildAt(i).findViewById(R.id.activity_item);

            int v_entry_id = Integer.valueOf(activity_item.getContentDescription().toString());

            if (v_entry_id == entry_id) {
                re = (LinearLayout) this.activitiesContent.getChildAt(i);
                break;
            }
        }

        return re;
    }

    /**
     * Reloads the activity from the database so the button reflects the stored comment list, then
     * plays the small pulse animation on it. Nothing happens when the entry has no row on the
     * board.
     */
    public void setActualCommentCount(int entry_id) {
        LinearLayout view = this.getActivityView(entry_id);

        if (view != null) {
            Button board_post_comments_count = (Button)    view.findViewById(R.id.comments_count);

            ActivitiesDatabase activitiesDB = new ActivitiesDatabase(activity);
            com.telsavo.limdesk.classes.Activity currentActivity = activitiesDB.getActivityById(entry_id);
            this.setCommentsCount(board_post_comments_count, currentActivity.getComments().size());
            Animation animFadein = AnimationUtils.loadAnimation(activity, R.anim.pimp_exist_small);

            activitiesDB.close();

            board_post_comments_count.startAnimation(animFadein);
        }
    }

    private void setCommentsCount(Button board_post_comments_count, int count) {
        // Passes the count and three string resources to Helpers.SimpleVariety, and its result
        // becomes the button text.
        board_post_comments_count.setText(Helpers.SimpleVariety(count, activity.getResources().getString(R.string.board_comment_0), activity.getResources().getString(R.string.board_comment_1), activity.getResources().getString(R.string.board_comment_2)));
    }

    /**
     * Sets the tickets badge from the stored count of new tickets. A count of 0 leaves the badge
     * as it was instead of clearing it.
     */
    public void makeEnd() {
        TicketsDatabase ticketsDB = new TicketsDatabase(activity);

        int count = ticketsDB.getCountNewTickets();
        ticketsDB.close();
        if(count > 0) {
           this.setCounter(TICKETS, count);
        }
    }

    /**
     * An unknown selector falls through the switch and returns null, which isTab then rejects.
     */
    private ActionBar.Tab getTab(int atab) {
        ActionBar.Tab tab = null;

        switch (atab) {
            case TICKETS:
                tab = ticketsTab;
                break;
            case CUSTOMERS:
                tab = customersTab;
                break;
            case ACTIVITIES:
                tab = activitiesTab;
                break;
        }

        return tab;
    }

    private boolean isTab(ActionBar.Tab tab) {
        return tab != null;
    }

    /**
     * Re-renders avatars and names on the board, in the open comment list and in the single
     * activity view. Requires the activities container to be set. Board rows whose activity is no
     * longer in the database are skipped, and so are views of a special type, whose name view was
     * taken out.
     */
    public void setAvatar() {

        ActivitiesDatabase activitiesDB = new ActivitiesDatabase(this.activity);
        UsersDatabase usersDB = new UsersDatabase(this.activity);

        User user = usersDB.getLoggedUser().getUser();

        for (int i = 0; i < this.activitiesContent.getChildCount(); i++) {
            LinearLayout activity_item = (LinearLayout) this.activitiesContent.getChildAt(i).findViewById(R.id.activity_item);

            ImageView board_client_image = (ImageView) activity_item.findViewById(R.id.board_client_image);
            TextView board_client_name = (TextView) activity_item.findViewById(R.id.board_client_name);

            int entry_id = Integer.valueOf(activity_item.getContentDescription().toString());

            com.telsavo.limdesk.classes.Activity currentActivity = activitiesDB.getActivityById(entry_id);

            // The null name check is what skips special-type rows, whose name view was removed in
            // addActivity.
            if (currentActivity != null && board_client_name != null) {
                this.setActivityAvatar(currentActivity, board_client_name, board_client_image, user);
            }
        }

        if(this.activityCommentsContent != null) {
            for (int i = 0; i < this.activityCommentsContent.getChildCount(); i++) {
                LinearLayout activity_comment_item = (LinearLayout) this.activityCommentsContent.getChildAt(i).findViewById(R.id.comment_item_content);

                ImageView comment_client_image = (ImageView) activity_comment_item.findViewById(R.id.comment_client_image);

                int ac_id = Integer.valueOf(activity_comment_item.getContentDescription().toString());
                // Every comment row is expected to map to a stored comment, since its author is
                // read without a null check.
                ActivityComment ac = activitiesDB.getActivityCommentById(ac_id);
                // set avatar
                Helpers.setAvatar(ac.getUser(), comment_client_image);
            }
        }

        if(this.activityContent != null) {
            ImageView board_client_image = (ImageView) this.activityContent.findViewById(R.id.board_client_image);
            TextView board_client_name = (TextView) this.activityContent.findViewById(R.id.board_client_name);

            // This single activity view must carry its entry id in its own content description,
            // just as the board rows do.
            int entry_id = Integer.valueOf(this.activityContent.getContentDescription().toString());

            com.telsavo.limdesk.classes.Activity currentActivity = activitiesDB.getActivityById(entry_id);

            if (currentActivity != null && board_client_name != null) {
                this.setActivityAvatar(currentActivity, board_client_name, board_client_image, user);
            }
        }

        activitiesDB.close();
        usersDB.close();
    }

    /**
     * Re-renders each board row that belongs to this client. The fresh row is inserted just after
     * the old one, and the old one is then removed, so the new row takes the old index. For
     * example, a row at index 2 is re-added at 3 and moves to 2 once the old row is removed.
     */
    public void removeClient(int client_id) {
        ActivitiesDatabase activitiesDb = new ActivitiesDatabase(this.activity);
        ArrayList<com.telsavo.limdesk.classes.Activity> activities = activitiesDb.getActivitiesByClient(client_id);

        for (com.telsavo.limdesk.classes.Activity activity : activities) {
            View view = this.getActivityView(activity.getId());

            if (view != null) {
                int position = this.getPosition(activity.getId());
                Log.i("position", "" + position);
                this.addActivity(activity, position + 1);
                LinearLayout viewParent = (LinearLayout) view.getParent();
                viewParent.removeView(view);
            }
        }

        activitiesDb.close();
    }

    /**
     * Returns 0 both when the row is first and when no row matches, so callers check that the row
     * exists first, as removeClient does through getActivityView.
     */
    public int getPosition(int entry_id) {
        int position = 0;

        LinearLayout activity_item = null;

        for (int i = 0; i < this.activitiesContent.getChildCount(); i++) {
            activity_item = (LinearLayout) this.activitiesContent.getChildAt(i).findViewById(R.id.activity_item);

            int v_entry_id = Integer.valueOf(activity_item.getContentDescription().toString());

            if (v_entry_id == entry_id) {
                position = i;
                break;
            }
        }

        return position;
    }

}
