/*
 * Toggles users in and out of a delegation list on each row tap, showing a row's tick only while
 * its user id is in the list. The list is the caller's own object, so the caller sees each change
 * directly, with no copy to read back.
 */
package com.telsavo.limdesk.click;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsavo.limdesk.R;
import com.telsavo.limdesk.classes.User;

import java.util.ArrayList;

public class OnCheckDelegateClientClick implements AdapterView.OnItemClickListener {
    ArrayList<Integer> delegateUsers;
    ArrayList<User> users;

    public OnCheckDelegateClientClick(ArrayList<Integer> delegateUsers, ArrayList<User> users)
    {
        this.delegateUsers = delegateUsers;
        this.users = users;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView textUserId = (TextView) view.findViewById(R.id.ticket_client_id);
        int delegateUserId = Integer.parseInt(textUserId.getText().toString());

        ImageView imgCheckbox = (ImageView) view.findViewById(R.id.ticket_delegate_client_checkbox);
        if(this.delegateUsers.contains(delegateUserId)) {
            // Integer.valueOf removes the id as a value. An int argument would remove by index, so
            // removing id 5 from [5] that way would throw.
            this.delegateUsers.remove(Integer.valueOf(delegateUserId));
            imgCheckbox.setVisibility(View.INVISIBLE);
        }
        else {
            this.delegateUsers.add(delegateUserId);
            imgCheckbox.setVisibility(View.VISIBLE);
       }
    }

}
