/*
 * Builds the information tab of one ticket from the shared Ticket.ticket: a call button, an action
 * spinner, a delegate button and one category of key and value rows. Each row comes from
 * addInformationItem and is added to the inner layout that getCategoryContent finds in the view
 * made by addClientInfoCategory. The spinner's choices are handled by OnTicketCloseItemClick,
 * which receives updateHandler; a successful update closes the activity with FOR_RESULT_OK.
 */
package com.telsavo.limdesk.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsavo.limdesk.ErrorNotification;
import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.LoadNotification;
import com.telsavo.limdesk.NoDefaultSpinner;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.click.OnClientCallClick;
import com.telsavo.limdesk.click.OnClientClick;
import com.telsavo.limdesk.click.OnDelegateTicketClick;
import com.telsavo.limdesk.click.OnTicketCloseItemClick;
import com.telsavo.limdesk.database.UsersDatabase;

public class TicketInformation {
    Activity activity;
    View view;
    int ticketId;
    LoadNotification loadNotification;
    /**
     * Read from Ticket.ticket when this object is created, so that static must be set beforehand.
     */
    com.telsavo.limdesk.classes.Ticket ticket = Ticket.ticket;

    /**
     * On success the result is set before finish, so the caller receives FOR_RESULT_OK, and the
     * transition is given after finish so it applies to this exit. On error the screen stays open
     * and a popup is shown.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message response) {
            super.handleMessage(response);
            switch (response.what) {
                case LimdeskAPI.API_RESPONSE_OK:
                    loadNotification.hide();
                    activity.setResult(Helpers.FOR_RESULT_OK);
                    activity.finishActivity(Helpers.FOR_RESULT_UPDATE_TICKET);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.fade_in_show, R.anim.slide_out_left);
                    break;
                case LimdeskAPI.API_RESPONSE_ERROR:
                    loadNotification.hide();
                    new ErrorNotification(activity, R.layout.popup_ticket_update_error).showErrorNotification();
                    break;
                default:
                    break;
            }
        }
    };

    public TicketInformation(Activity activity, View view, int ticketId, LoadNotification loadNotification) {
        this.activity = activity;
        this.view = view;
        this.ticketId = ticketId;
        this.loadNotification = loadNotification;
        generateView();
    }

    private void generateView() {
        LinearLayout ticket_information_content = (LinearLayout)view.findViewById(R.id.ticket_information_content);
        // Emptied first, so building again would not stack a second copy of the rows.
        ticket_information_content.removeAllViews();
        Button clientCall = (Button) view.findViewById(R.id.client_call);
        clientCall.setOnClickListener(new OnClientCallClick(activity, ticket.getClient()));
        // Hidden when there is no client, when the client has no phone numbers, or when the client
        // is removed; its listener is attached either way.
        if (ticket.isEmptyClient() || ticket.getClient().getPhoneList().size() == 0 || ticket.getClient().isRemoved()) {
            clientCall.setVisibility(View.GONE);
        }
        NoDefaultSpinner closeTicket = (NoDefaultSpinner) view.findViewById(R.id.close_ticket_spinner);
        // The spinner lists the entries of ticket_action_arrays, shows its selection with
        // button_spinner_item and opens the platform's default dropdown rows under the prompt set
        // below.
        String[] some_array = activity.getResources().getStringArray(R.array.ticket_action_arrays);
        ArrayAdapter<String> adptSpnCategory = new ArrayAdapter<String>(activity, R.layout.button_spinner_item, some_array);
        adptSpnCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        closeTicket.setAdapter(adptSpnCategory);
        closeTicket.setOnItemSelectedListener(new OnTicketCloseItemClick(activity, closeTicket, ticket, updateHandler, loadNotification));
        closeTicket.setPrompt(activity.getResources().getString(R.string.ticket_action_prompt));

        LinearLayout ticket_options_layout = (LinearLayout) view.findViewById(R.id.ticket_options_layout);
        // measure(0, 0) passes an UNSPECIFIED spec, so the measured width is the width the options
        // take with no limit. Example: a 720 px display with 600 px of options gives a horizontal
        // row; 800 px of options, or exactly 720, stacks them vertically.
        ticket_options_layout.measure(0, 0);
        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        if(width > ticket_options_layout.getMeasuredWidth()) {
            ticket_options_layout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            ticket_options_layout.setOrientation(LinearLayout.VERTICAL);
        }
        String assignedTo = "";
        for(com.telsavo.limdesk.classes.User assignedUser : ticket.getAssignedUsers()) {
            // Each name is followed by ", "; the last two characters are cut further down, so
            // names A and B give "A, B, " and then "A, B". With no assigned users the string stays
            // empty and nothing is cut.
            assignedTo += assignedUser.getName() + ", ";
        }
        Button delegate_ticket = (Button) view.findViewById(R.id.delegate_ticket);
        delegate_ticket.setOnClickListener(new OnDelegateTicketClick(activity, ticket, loadNotification));
        UsersDatabase usersDB = new UsersDatabase(activity);
        // Hidden when the local users table holds zero or one user; the database is closed right
        // after this count.
        if(usersDB.getAllUsers().size() < 2) {
            delegate_ticket.setVisibility(View.GONE);
        }
        usersDB.close();
        if(!assignedTo.equals("")) {
            assignedTo = assignedTo.substring(0, assignedTo.length() - 2);
        }
        LinearLayout category1 = (LinearLayout) addClientInfoCategory(activity.getResources().getString(R.string.ticket_conversation_information));
        // No title row is added for an empty title.
        if(!ticket.getTitle().equals("")) {
            getCategoryContent(category1).addView(addInformationItem(activity.getResources().getString(R.string.ticket_information_title), ticket.getTitle(), null));
        }
        // A ticket with no client gets no client row and no reported-by row, and its created-at
        // value comes from getDate rather than getFormatedDate. Both branches add the last-answer,
        // realisation-time and assigned-to rows.
        if(ticket.isEmptyClient()) {

            getCategoryContent(category1).addView(addInformationItem(activity.getResources().getString(R.string.ticket_conversation_created_at), ticket.getAdded().getDate(), null));
            getCategoryContent(category1).addView(addInformationItem(activity.getResources().getString(R.string.ticket_conversation_client_w), ticket.getDateLastAnswer().getFormatedDate(activity), null));
            getCategoryContent(category1).addView(addInformationItem(activity.getResources().getString(R.string.ticket_conversation_realisation_time), ticket.getAdded().getFormatedDate(activity), null));
            getCategoryContent(category1).addView(addInformationItem(activity.getResources().getString(R.string.ticket_assigned_to), assignedTo, null));
        } else {
            Log.i("CLIENT ID", ticket.getClient().getId()+"");
            Log.i("CLIENT", ticket.getClient().getName());
            View.OnClickListener ticketClientClick =  null;
            // A removed client is shown as plain text; otherwise the name gets an OnClientClick
            // listener built with the client's id.
            if(ticket.getClient().isRemoved()) {
                ticketClientClick = null;
            } else {
                ticketClientClick = new OnClientClick(activity, ticket.getClient().getId());
            }
            getCategoryContent(category1).addView(addInformationItem(activity.getResources().getString(R.string.ticket_conversation_client), ticket.getClient().getName(), ticketClientClick));
            getCategoryContent(category1).addView(addInformationItem(activity.getResources().getString(R.string.ticket_conversation_created_at), ticket.getAdded().getFormatedDate(activity), null));
            getCategoryContent(category1).addView(addInformationItem(activity.getResources().getString(R.string.ticket_conversation_client_w), ticket.getDateLastAnswer().getFormatedDate(activity), null));
            getCategoryContent(category1).addView(addInformationItem(activity.getResources().getString(R.string.ticket_conversation_realisation_time), ticket.getAdded().getFormatedDate(activity), null));
            getCategoryContent(category1).addView(addInformationItem(activity.getResources().getString(R.string.ticket_assigned_to), assignedTo, null));
            getCategoryContent(category1).addView(addInformationItem(activity.getResources().getString(R.string.ticket_reported_by), ticket.getReportType(activity), null));
        }
        ticket_information_content.addView(category1);
    }

    /**
     * Inflated without a parent, so the caller adds the row itself. A non-null listener turns the
     * value into a link with its own background, blue colour and bold type; with null it stays
     * plain text.
     */
    private View addInformationItem(String key, String value, View.OnClickListener onClickListener) {
        View item = activity.getLayoutInflater().inflate(R.layout.ticket_information_item, null);
        TextView item_key = (TextView) item.findViewById(R.id.ticket_information_key);
        TextView item_value = (TextView) item.findViewById(R.id.ticket_information_value);
        if(onClickListener != null) {
            item_value.setOnClickListener(onClickListener);
            item_value.setBackgroundResource(R.drawable.bg_link);
            item_value.setTextColor(activity.getResources().getColor(R.color.activity_blue_link));
            item_value.setTypeface(Typeface.DEFAULT_BOLD);

        }
        item_key.setText(key);
        item_value.setText(value);
        return item;
    }
    /**
     * Returns the whole category view. Rows go into its inner content layout through
     * getCategoryContent, and the caller adds the category to the screen once it is filled.
     */
    private View addClientInfoCategory(String name) {
        View category = activity.getLayoutInflater().inflate(R.layout.ticket_information_category, null);
        TextView categoryName = (TextView) category.findViewById(R.id.ticket_information_category_name);
        categoryName.setText(name);
        return category;
    }
    private View addInformationItemTextarea(String hint) {
        View item = activity.getLayoutInflater().inflate(R.layout.ticket_information_item_textarea, null);
        EditText notes = (EditText) item.findViewById(R.id.ticket_information_item_textarea);
        notes.setHint(hint);
        return item;
    }
    private LinearLayout getCategoryContent(View category) {
        return (LinearLayout) category.findViewById(R.id.ticket_information_category_content);
    }
}
