/*
 * Runs a two-step ticket delegation: a click opens a user picker, its result leads to a reason
 * prompt, and that result posts a delegation answer for the ticket. The chosen user ids and the
 * reason live in fields between the two handler callbacks, so the users step must finish before
 * the reason step reads them.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.LoadNotification;
import com.telsavo.limdesk.activities.TicketConversation;
import com.telsavo.limdesk.classes.Ticket;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class OnDelegateTicketClick implements View.OnClickListener {
    Activity activity;
    Ticket ticket;
    LoadNotification loadNotification;
    ArrayList<Integer> delegatedUsers;
    /**
     * Empty until the reason step fills it from msg.obj.
     */
    String delegateReason;


    public OnDelegateTicketClick(Activity activity, Ticket ticket, LoadNotification loadNotification){
        this.activity = activity;
        this.ticket = ticket;
        this.loadNotification = loadNotification;
        delegateReason = "";
    }

    /**
     * Takes the picked user ids as an ArrayList<Integer> from msg.obj, then opens the reason
     * prompt wired to delegateTicket.
     */
    Handler goToDelegateTicket = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch(msg.what) {
                case TicketConversation.CONFIGURE_NEXT :
                    delegatedUsers = (ArrayList<Integer>) msg.obj;

                    OnTicketConversationConfigureItemClick.delegateDescription(activity, delegateTicket);
                    break;
            }
        }
    };

    Handler delegateTicket = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch(msg.what) {
                case TicketConversation.CONFIGURE_NEXT :
                    delegateReason = (String) msg.obj;

                    // Joins ids with commas and no spaces: [3, 7, 12] becomes "3,7,12", and an
                    // empty list gives an empty string.
                    String delegatedToString = "";
                    for(Integer userId : delegatedUsers){

                        if (!delegatedToString.equals("")){
                            delegatedToString += ",";
                        }

                        delegatedToString += userId;
                    }

                    RequestParams params = new RequestParams();
                    params.put("ticket_id", ticket.getId());
                    params.put("content", delegateReason);
                    params.put("type", 0);
                    params.put("delegated_to",delegatedToString);
                    Log.i("RE",""+params.toString());
                    LimdeskAPI.addTicketAnswer(activity, updateHandler, params);
                    // The notification shown here stays up until updateHandler gets a reply and
                    // hides it.
                    loadNotification.show();
                    break;
            }
        }
    };

    /**
     * Hides the load notification for every reply code and acts on no outcome beyond that.
     */
    Handler updateHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadNotification.hide();

            switch(msg.what){
                case 200 :
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        OnTicketConversationConfigureItemClick.delegateTicketAnswer(activity, goToDelegateTicket, ticket, true);
    }
}
