package com.telsavo.limdesk.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.telsavo.limdesk.R;
import com.telsavo.limdesk.UncaughtExceptionHandler;
import com.telsavo.limdesk.click.OnGoToLoginClick;

/**
 * Shown after a password reset was sent; its button leads back to Login.
 */
public class Ok extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(
				this));
		setContentView(R.layout.activity_ok);

		findViewById(R.id.ok_button).setOnClickListener(
				new OnGoToLoginClick(this, true));
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fade_in_show, R.anim.slide_out_left);
	}
}
