/*
 * Stores the reported-by choice in the static AddTicket.reportedBy as a one-based value, so
 * position 0 becomes 1.
 */
package com.telsavo.limdesk.click;

import android.view.View;
import android.widget.AdapterView;

import com.telsavo.limdesk.activities.AddTicket;

public class OnTicketReportedByItemSelected implements AdapterView.OnItemSelectedListener {

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		AddTicket.reportedBy = position+1;
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

}
