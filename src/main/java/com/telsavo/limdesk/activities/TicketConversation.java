/*
 * Drives the conversation tab of one ticket: it lists the ticket's stored answers, sends an update
 * (action 2) when the ticket is unread, and posts new answers. The constructor shows the load
 * notification and requests the client list; handler then either starts that update, whose reply
 * goes to updateHandler, or hides the notification. Posting runs through a chain of handlers: the
 * add button opens delegation, configureAddTicketAnswerHandler records the delegated users and
 * then forces a private answer or asks for the type, responseTypeAddTicketAnswerHandler sends the
 * answer, and addTicketAnswerHandler appends the reply. The chain passes its choices through the
 * static responseType and delegatedTo, which every instance shares.
 */
package com.telsavo.limdesk.activities;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.telsavo.limdesk.ErrorNotification;
import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.LoadNotification;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.additional_listener.OnTicketConversation;
import com.telsavo.limdesk.additional_listener.ScrollDownRunnable;
import com.telsavo.limdesk.classes.TicketAnswer;
import com.telsavo.limdesk.click.OnTicketConversationConfigureClick;
import com.telsavo.limdesk.click.OnTicketConversationConfigureItemClick;
import com.telsavo.limdesk.database.ResponseTemplatesDatabase;
import com.telsavo.limdesk.database.TicketsDatabase;
import com.telsavo.limdesk.view_controllers.HomeController;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class TicketConversation {
    /**
     * Read from Ticket.ticket once, when this object is created, so that static must already hold
     * the ticket to show; a later change to it does not reach this instance.
     */
    com.telsavo.limdesk.classes.Ticket ticket = Ticket.ticket;
    LoadNotification loadNotification;
    View view;
    int ticketId;
    LinearLayout ticket_conversation_content;
    EditText ticket_conversation_content_post_content;
    /**
     * Static and overwritten by each new instance; every handler below reads it, so all of them
     * act on the activity of the most recently built conversation.
     */
    public static Activity activity;
    public static View v1;
    public static View v2;
    LinearLayout linearlayout_ticket_conversation_form;

    public static final int RESPONSE_PUBLIC = 0;
    public static final int RESPONSE_PRIVATE = 1;
    /**
     * Sent as the answer's type. The constructor and each successful post reset it to
     * RESPONSE_PUBLIC, and a ticket with no client forces RESPONSE_PRIVATE.
     */
    public static int responseType = RESPONSE_PUBLIC;

    public static final int CONFIGURE_NEXT = 0;
    public static final int CONFIGURE_CANCEL = 1;

    /**
     * Comma-separated ids of the users the next answer is delegated to, or empty for none; sent
     * unchanged as delegated_to.
     */
    public static String delegatedTo = "";

    /**
     * Handles the add-answer reply. The notification is hidden first, so it clears on success, on
     * error and on any other code alike. Like the other handlers, it is bound to the looper of the
     * thread that builds this object.
     */
    Handler addTicketAnswerHandler = new Handler() {
        @Override
        public void handleMessage(Message response) {
            super.handleMessage(response);
            loadNotification.hide();
            Log.i("MSG_RESP", response.what + "");
            switch(response.what) {
                case LimdeskAPI.API_RESPONSE_OK:
                    // On success the message object must be the created TicketAnswer. Its seconded
                    // users are filled from the local tickets database before it is appended with
                    // the flag true, unlike the stored answers that generateView adds with false.
                    TicketAnswer ticketAnswer = (TicketAnswer) response.obj;
                    TicketsDatabase ticketsDB = new TicketsDatabase(activity);
                    ticketAnswer.setSeconded(ticketsDB.getSecondedUsers(ticketAnswer.getId()));
                    Limdesk.ticketController.addAnswer(ticketAnswer, ticket, true);
                    // Emptying the field means the add button's empty check blocks a repeat post
                    // until new text is typed.
                    ticket_conversation_content_post_content.setText("");
                    // The form background is reset to match, so the next answer starts as public.
                    responseType = RESPONSE_PUBLIC;
                    linearlayout_ticket_conversation_form.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ticket_conversation_form_public));
                    break;
                case LimdeskAPI.API_RESPONSE_ERROR:
                    new ErrorNotification(activity, R.layout.popup_add_ticket_answer_error).showErrorNotification();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reply to the client list request. On success the update request is sent only for an unread
     * ticket, and the notification then stays up until updateHandler hides it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message response) {
            super.handleMessage(response);
            switch (response.what){
                case LimdeskAPI.API_RESPONSE_OK:
                    if(ticket.isUnreaded()) {
                        RequestParams requestParams = new RequestParams();
                        requestParams.put("ticket_id", ticket.getId());
                        requestParams.put("action", 2);
                        LimdeskAPI.updateTicket(activity, updateHandler, requestParams, null);
                    } else {
                        loadNotification.hide();
                    }
                    break;
                case LimdeskAPI.API_RESPONSE_ERROR:
                    loadNotification.hide();
                    new ErrorNotification(activity, R.layout.popup_error).showErrorNotification();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * On success the home screen's ticket counter drops by one and the activity result becomes
     * FOR_RESULT_OK, which the calling activity receives when this one finishes.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message response) {
            super.handleMessage(response);
            switch (response.what) {
                case LimdeskAPI.API_RESPONSE_OK:
                    loadNotification.hide();
                    Limdesk.homeController.decrementCounter(HomeController.TICKETS);
                    activity.setResult(Helpers.FOR_RESULT_OK);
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

    /**
     * what 0 and 1 equal CONFIGURE_NEXT and CONFIGURE_CANCEL. Only 0 carries a list of user ids
     * and replaces delegatedTo. 1 clears delegatedTo, so a skipped step delegates to no one.
     */
    Handler configureAddTicketAnswerHandler = new Handler() {
        @Override
        public void handleMessage(Message response) {
            super.handleMessage(response);
            switch(response.what) {
                case CONFIGURE_NEXT:
                    // Example: ids [3, 7] give "3", then a comma is added only once the string is
                    // non-empty, giving "3,7"; an empty list leaves delegatedTo empty.
                    ArrayList<Integer> delegatedUsers = (ArrayList<Integer>) response.obj;
                    String userIds = "";
                    for(Integer userId : delegatedUsers) {
                        if(!userIds.equals("")) {
                            userIds += ",";
                        }
                        userIds += userId;
                    }
                    delegatedTo = userIds;
                    // A ticket with no client skips the type choice: the answer is forced private
                    // and posted at once.
                    if(ticket.isEmptyClient()) {
                        responseType = RESPONSE_PRIVATE;
                        // The receiving handler ignores what, so any value sends the post.
                        responseTypeAddTicketAnswerHandler.obtainMessage(0).sendToTarget();
                        break;
                    }
                    // Otherwise OnTicketConversationConfigureItemClick.responseType gets
                    // responseTypeAddTicketAnswerHandler to continue the chain.
                    OnTicketConversationConfigureItemClick.responseType(activity, linearlayout_ticket_conversation_form, null, responseTypeAddTicketAnswerHandler);
                    break;
                case CONFIGURE_CANCEL:
                    delegatedTo = "";
                    if(ticket.isEmptyClient()) {
                        responseType = RESPONSE_PRIVATE;
                        responseTypeAddTicketAnswerHandler.obtainMessage(0).sendToTarget();
                        break;
                    }
                    OnTicketConversationConfigureItemClick.responseType(activity, linearlayout_ticket_conversation_form, null, responseTypeAddTicketAnswerHandler);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Every message sends the post. It reads the static responseType and delegatedTo as they stand
     * at that moment.
     */
    Handler responseTypeAddTicketAnswerHandler = new Handler() {
        @Override
        public void handleMessage(Message response) {
            super.handleMessage(response);
            loadNotification.show();
            RequestParams requestParams = new RequestParams();
            requestParams.put("ticket_id", ticket.getId());
            // The text is read from the field when the post is sent, not when the add button was
            // tapped.
            requestParams.put("content", ticket_conversation_content_post_content.getText().toString());
            requestParams.put("type", responseType);
            requestParams.put("delegated_to", delegatedTo);
            System.out.println(requestParams);
            LimdeskAPI.addTicketAnswer(activity, addTicketAnswerHandler, requestParams);
        }
    };

    /**
     * Order matters: the static activity and the fields are set before the client request starts
     * and before generateView, since the handlers and listeners read them.
     */
    public TicketConversation(Activity activity, View view, int ticketId, LoadNotification loadNotification) {
        TicketConversation.activity = activity;
        this.view = view;
        this.ticketId = ticketId;
        this.loadNotification = loadNotification;
        responseType = RESPONSE_PUBLIC;
        loadNotification.show();
        LimdeskAPI.getAllClientsSimple(activity, handler);
        generateView();
    }

    /**
     * The content layout is handed to ticketController before any addAnswer call; both the stored
     * answers here and later posted answers are added through that controller.
     */
    private void generateView() {
        ticket_conversation_content = (LinearLayout) view.findViewById(R.id.ticket_conversation_content);
        Limdesk.ticketController.setTicketConversationContent(ticket_conversation_content);
        for (TicketAnswer ticketAnswer : ticket.getAnswers()) {
            Limdesk.ticketController.addAnswer(ticketAnswer, ticket, false);
        }
        ticket_conversation_content_post_content = (EditText) view.findViewById(R.id.ticket_conversation_content_post_content);
        linearlayout_ticket_conversation_form = (LinearLayout) view.findViewById(R.id.linearlayout_ticket_conversation_form);

        final ScrollView ticket_conversation_scrollview = (ScrollView) view.findViewById(R.id.ticket_conversation_scrollview);
        // Posted, so the scroll to the bottom runs on the UI thread after the answers added above
        // are laid out.
        ticket_conversation_scrollview.post(new ScrollDownRunnable(ticket_conversation_scrollview));
        view.getViewTreeObserver().addOnGlobalLayoutListener(new OnTicketConversation(activity, view, ticket_conversation_scrollview, loadNotification));

        Button ticket_conversation_configure = (Button) view.findViewById(R.id.ticket_conversation_configure);

        ResponseTemplatesDatabase rpDb = new ResponseTemplatesDatabase(activity);
        // With no stored response templates the configure button is dimmed to 0.2 alpha and gets
        // no click listener, so a tap does nothing; the database is closed either way.
        if(rpDb.getAllResponseTemplates().size() == 0) {
            ticket_conversation_configure.setAlpha(0.2f);
        } else {
            ticket_conversation_configure.setOnClickListener(new OnTicketConversationConfigureClick(activity, ticket_conversation_content_post_content, linearlayout_ticket_conversation_form));
        }
        rpDb.close();
        Button addAnswer = (Button) view.findViewById(R.id.add_entry_conversation);
        addAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any earlier error is cleared first, so it shows again only if the field is still
                // empty. Any non-empty text, even spaces, starts delegation with
                // configureAddTicketAnswerHandler.
                ticket_conversation_content_post_content.setError(null);
                if(!ticket_conversation_content_post_content.getText().toString().equals("")) {
                    OnTicketConversationConfigureItemClick.delegateTicketAnswer(activity, configureAddTicketAnswerHandler, ticket, false);
                } else {
                    ticket_conversation_content_post_content.setError(activity.getResources().getString(R.string.add_ticket_content_empty));
                }
            }
        });
    }


}
