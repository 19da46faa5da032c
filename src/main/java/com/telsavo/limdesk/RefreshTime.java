package com.telsavo.limdesk;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.telsavo.limdesk.classes.LimdeskDate;

import java.util.Date;

public class RefreshTime {
	
	Handler handler;
	long offsetTime;
	Runnable runnable;
	LimdeskDate limdeskDate;
	Context context;
	TextView view;
	
	public RefreshTime(Context context, TextView view,
			LimdeskDate limdeskDate) {
		// Handler() binds to the constructing thread's looper. Construct this on the UI thread,
		// because the runnable sets text.
		handler = new Handler();
		this.context = context;
		this.view = view;
		this.limdeskDate = limdeskDate;
		// The first refresh comes after 5 s. The delay only ever grows: 60 s once the date is over
		// a minute old, then 3600 s once it is over an hour old.
		offsetTime = 5000;
		runnable = new Runnable() {

			@Override
			public void run() {
				Date d = new Date();
				long interval = d.getTime() - RefreshTime.this.limdeskDate.getDateObject().getTime();
				// refresh less often as the date gets older: every minute, then every hour
				if (interval > 60000L)
					offsetTime = 60000L;
				if (interval > 3600000L)
					offsetTime = 3600000L;
				RefreshTime.this.view.setText(RefreshTime.this.limdeskDate.getFormatedDate(RefreshTime.this.context));
				// Each run schedules the next one.
				handler.postDelayed(runnable, offsetTime);
			}
		};

		handler.postDelayed(runnable, offsetTime);

		// A label taken off the screen (its screen closed, its row dropped) stops the refreshes,
		// so neither it nor its screen is kept alive; one put back starts them again.
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

			@Override
			public void onViewAttachedToWindow(View v) {
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, offsetTime);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				handler.removeCallbacks(runnable);
			}
		});

	}

}
