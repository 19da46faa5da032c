package com.telsavo.limdesk.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telsavo.limdesk.R;
import com.telsavo.limdesk.UncaughtExceptionHandler;
import com.telsavo.limdesk.click.OnLoginClick;
import com.telsavo.limdesk.click.OnRegisterClick;
import com.telsavo.limdesk.click.OnResetPasswordClick;

/**
 * Login, registration and password reset: three forms whose views are direct children of one
 * LinearLayout (the listeners dim it and disable those children). Each view's tag names its form,
 * and one form shows at a time.
 */
public class Login extends ActionBarActivity {

	LinearLayout login_all_forms;
	String form = "login";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(
				this));
		setContentView(R.layout.activity_login);

		login_all_forms = (LinearLayout) findViewById(R.id.login_all_forms);

		findViewById(R.id.login_button).setOnClickListener(
				new OnLoginClick(this, login_all_forms));
		findViewById(R.id.register_button).setOnClickListener(
				new OnRegisterClick(this, login_all_forms));
		findViewById(R.id.reset_button).setOnClickListener(
				new OnResetPasswordClick(this, (EditText) findViewById(R.id.reset_account_email)));

		findViewById(R.id.login_go_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showForm("register");
			}
		});
		findViewById(R.id.login_go_reset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showForm("reset");
			}
		});
	}

	private void showForm(String form) {
		this.form = form;
		for (int i = 0; i < login_all_forms.getChildCount(); i++) {
			View child = login_all_forms.getChildAt(i);
			child.setVisibility(form.equals(child.getTag()) ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * From the registration or reset form Back returns to the login form; OnResetPasswordClick
	 * relies on this after a successful reset.
	 */
	@Override
	public void onBackPressed() {
		if (!form.equals("login")) {
			showForm("login");
		} else {
			finish();
			overridePendingTransition(R.anim.fade_in_show, R.anim.slide_out_left);
		}
	}
}
