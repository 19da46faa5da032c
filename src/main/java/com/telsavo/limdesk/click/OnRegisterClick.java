/*
 * Registers a new account and then logs straight in with the same email and password. The click
 * checks the terms box, locks and dims the form and sends the request. registerHandler starts the
 * login on success, and loginHandler opens the splash screen carrying whether contacts should be
 * imported. Both steps read the email and password fields again, so the login uses the text
 * present when the registration reply arrives.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.activities.SplashScreen;
import com.loopj.android.http.RequestParams;

public class OnRegisterClick implements View.OnClickListener {
    Activity activity;

    EditText registration_account_email;
    EditText registration_account_password;
    CheckBox registration_terms;
    CheckBox registration_clients_import;
    TextView registration_error;

    LinearLayout login_all_forms;


    public OnRegisterClick(Activity activity, LinearLayout login_all_forms){
        this.activity = activity;
        registration_account_email = (EditText) activity.findViewById(R.id.register_account_email);
        registration_account_password = (EditText) activity.findViewById(R.id.register_account_password);
        registration_terms = (CheckBox) activity.findViewById(R.id.registration_terms);
        registration_clients_import = (CheckBox) activity.findViewById(R.id.registration_clients_import);
        registration_error = (TextView) activity.findViewById(R.id.registration_errors);
        this.login_all_forms = login_all_forms;
    }

    @Override
    public void onClick(View view) {

        // Without the terms box checked, nothing is sent and the form stays enabled; only the
        // error text is set.
        if (registration_terms.isChecked()){
            // Wait until loading
            setChilds(false);
            // Dimming to 0.4 marks the form as busy; each restoring case sets alpha back to 1.
            login_all_forms.setAlpha(0.4f);
            registration_error.setVisibility(View.INVISIBLE);

            RequestParams params = new RequestParams();
            params.put("email", registration_account_email.getText().toString());
            params.put("password", registration_account_password.getText().toString());
            // The locale is read from the app's language setting.
            params.put("locale",Limdesk.getLanguage());
            LimdeskAPI.registerUser(activity, registerHandler, params);
        } else {
            registration_error.setText(R.string.register_accept_terms_error);
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it delivers messages on the looper of the
     * thread that created this listener.
     */
    Handler registerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch(msg.what) {
                case LimdeskAPI.API_RESPONSE_OK :
                    // Builds the follow-up login from the same fields; the token is added only
                    // when a registration id is present.
                    RequestParams params = new RequestParams();
                    params.put("username", registration_account_email.getText().toString());
                    params.put("password", registration_account_password.getText().toString());
                    if (Limdesk.registrationID != null){
                        params.put("token",Limdesk.registrationID);
                    }
                    LimdeskAPI.loginUser(activity, loginHandler, params);
                    break;
                // The error view is shown with whatever text it already holds; only the internet
                // case sets a new message.
                case LimdeskAPI.API_RESPONSE_ERROR :
                    login_all_forms.setAlpha(1f);
                    setChilds(true);
                    registration_error.setVisibility(View.VISIBLE);
                    break;
                case LimdeskAPI.API_INTERNET_ERROR :
                    registration_error.setVisibility(View.VISIBLE);
                    registration_error.setText(R.string.popup_internet_error);
                    login_all_forms.setAlpha(1f);
                    setChilds(true);
                    break;
                // Other codes leave the form disabled and dimmed.
                default :
                    break;
            }
        }
    };

    /**
     * Login after registration: 111 opens SplashScreen with import_clients 1 when the import box
     * is checked (else 0) and finishes this screen. Codes other than 111 and 999 leave the form disabled.
     */
    Handler loginHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);

            switch(msg.what) {
                case LimdeskAPI.API_RESPONSE_OK :
                    Intent intent = new Intent(activity, SplashScreen.class);
                    intent.putExtra("import_clients", registration_clients_import.isChecked() ? 1 : 0);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_gone);
                    activity.finish();
                    break;
                // A network failure during the follow-up login restores the form with the internet
                // message so the user can try again.
                case LimdeskAPI.API_INTERNET_ERROR :
                    registration_error.setVisibility(View.VISIBLE);
                    registration_error.setText(R.string.popup_internet_error);
                    login_all_forms.setAlpha(1f);
                    setChilds(true);
                    break;
            }
        }
    };

    /**
     * Same toggle as the login form: only the immediate children of login_all_forms are enabled or
     * disabled.
     */
    private void setChilds(boolean is){
        for(int i=0; i<login_all_forms.getChildCount(); i++){
            View child = login_all_forms.getChildAt(i);
            child.setEnabled(is);
        }
    }
}
