/*
 * Reads the ticket for the intent's ticket_id from TicketsDatabase into the static field, titles
 * the screen with its number, and puts both pages into one pager. The active flag is true only
 * between onResume and onStop. onDestroy detaches the conversation content from the shared ticket
 * controller.
 */
package com.telsavo.limdesk.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;

import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LoadNotification;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.UncaughtExceptionHandler;
import com.telsavo.limdesk.elements.PagesAdapter;
import com.telsavo.limdesk.database.TicketsDatabase;

/**
 * Shows one ticket in two pages: the conversation and the information. The pages read the static
 * ticket when they are built, so it is set first.
 */
public class Ticket extends ActionBarActivity {

    public static boolean active = false;
    /**
     * Static and shared with the pages; each Ticket screen replaces it in onCreate, so it holds
     * the ticket of the screen created last.
     */
    public static com.telsavo.limdesk.classes.Ticket ticket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));

        setContentView(R.layout.activity_ticket);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Defaults to 0 when the extra is absent. The caller must pass the id of a stored ticket,
        // because getNumber is called on the lookup result with no check.
        int ticketId = getIntent().getIntExtra("ticket_id", 0);

        // Closed tickets too, since board links may point at one.
        TicketsDatabase ticketsDB = new TicketsDatabase(this);
        ticket = ticketsDB.getTicketById(ticketId, true);
        ticketsDB.close();

        getSupportActionBar().setTitle("#" + ticket.getNumber());

        ViewPager ticket_pager = (ViewPager) findViewById(R.id.ticket_pager);

        // Inflated with the pager as parent for layout params but not attached (false);
        // PagesAdapter attaches them when the pager asks for them.
        final View[] pages = {
                getLayoutInflater().inflate(R.layout.ticket_conversation, ticket_pager, false),
                getLayoutInflater().inflate(R.layout.ticket_information, ticket_pager, false)};

        // One LoadNotification per page, since each may show its own while the other is showing.
        new TicketConversation(this, pages[0], ticketId, new LoadNotification(this, R.layout.popup_load));
        new TicketInformation(this, pages[1], ticketId, new LoadNotification(this, R.layout.popup_load));

        // The array order becomes the swipe order: the conversation is first and the information
        // second.
        ticket_pager.setAdapter(new PagesAdapter(pages));

    }

    @Override
    protected void onResume() {

        super.onResume();

        // onStop, not onPause, clears this, so it stays true while the screen is paused but still
        // visible.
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

        // Answers that arrive after this screen closes must not be drawn into its conversation.
        Limdesk.ticketController.setTicketConversationContent(null);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // The action bar's up arrow takes the same path as the back key, including the
                // exit animation.
                onBackPressed();
                return true;

        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {

        // finish() keeps any result the pages set, so it reaches the caller.
        finish();
        // Called after finish(), so the closing uses these animations instead of the default ones.
        overridePendingTransition(R.anim.fade_in_show, R.anim.slide_out_left);

    }

}
