/*
 * Logs a user in from the email and password fields on the login screen. A click locks and dims
 * the form and sends the credentials; loginHandler then either moves on to the splash screen or
 * unlocks the form with an error. The form stays disabled until the handler gets one of its three
 * handled codes.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.activities.SplashScreen;
import com.loopj.android.http.RequestParams;

public class OnLoginClick implements View.OnClickListener {
    Activity activity;
    EditText login_account_email;
    EditText login_account_password;

    View clickView;

    LinearLayout login_all_forms;
    TextView login_error;

    public OnLoginClick(Activity activity, LinearLayout login_all_forms){
        this.activity = activity;
        login_account_email = (EditText) activity.findViewById(R.id.login_account_email);
        login_account_password = (EditText) activity.findViewById(R.id.login_account_password);
        login_error = (TextView) activity.findViewById(R.id.login_errors);
        this.login_all_forms = login_all_forms;
    }

    @Override
    public void onClick(View view) {
        this.clickView = view;

        setChilds(false);
        // Alpha 0.4 dims the form while the request runs, and each handled failure sets it back to
        // 1.
        login_all_forms.setAlpha(0.4f);
        login_error.setVisibility(View.INVISIBLE);

        RequestParams params = new RequestParams();
        params.put("username", login_account_email.getText().toString());
        params.put("password", login_account_password.getText().toString());
        params.put("loginBy", "android");
        // The device token is added only when a registration id is present; without it the login
        // still goes out.
        if (Limdesk.registrationID != null){
            Log.i("Limdesk.registrationID", Limdesk.registrationID);
            params.put("token",Limdesk.registrationID);
        }

        // Both calls read the fields again, so they get the same text as the params above.
        LimdeskAPI.loginAdmin(login_account_email.getText().toString(), login_account_password.getText().toString());
        LimdeskAPI.loginUser(activity, loginHandler, params);
    }

    Handler loginHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);

            switch(msg.what) {
                case LimdeskAPI.API_RESPONSE_OK :
                    Intent intent = new Intent(activity, SplashScreen.class);
                    // CLEAR_TOP with SINGLE_TOP reuses a SplashScreen already at the top of the
                    // stack instead of creating a new one, and finish closes the login screen so
                    // back does not return to it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_gone);
                    activity.finish();
                    break;
                case LimdeskAPI.API_RESPONSE_ERROR :
                    login_error.setVisibility(View.VISIBLE);
                    login_all_forms.setAlpha(1f);
                    login_error.setText(R.string.login_error);
                    setChilds(true);
                    break;
                case LimdeskAPI.API_INTERNET_ERROR :
                    login_error.setVisibility(View.VISIBLE);
                    login_error.setText(R.string.popup_internet_error);
                    login_all_forms.setAlpha(1f);
                    setChilds(true);
                    break;
                // Any other code leaves the form disabled and dimmed.
                default:
                    break;
            }
        }
    };

    /**
     * Enables or disables only the direct children of login_all_forms; views nested deeper keep
     * their state.
     */
    private void setChilds(boolean is){
        for(int i=0; i<login_all_forms.getChildCount(); i++){
            View child = login_all_forms.getChildAt(i);
            child.setEnabled(is);
        }
    }
}
