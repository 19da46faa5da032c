/*
 * Requests a password reset for the email typed into one field. On success it opens the
 * confirmation screen and leaves the current one; on failure it shows the reason as an error on
 * the field itself.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.activities.Ok;
import com.loopj.android.http.RequestParams;

public class OnResetPasswordClick implements View.OnClickListener {

    Activity activity;
    EditText editText;

    public OnResetPasswordClick(Activity activity, EditText editText){
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(View view) {
        // Clears any earlier error so only the result of this request is shown.
        editText.setError(null);

        RequestParams params = new RequestParams();
        // The locale is sent with the email, read from the app's language setting.
        params.put("locale", Limdesk.getLanguage());
        params.put("email", editText.getText().toString());
        LimdeskAPI.resetPassword(activity, resetPasswordHandler, params);
    }

    Handler resetPasswordHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);

            switch(msg.what) {
                case LimdeskAPI.API_RESPONSE_OK:
                    Intent intent = new Intent(activity, Ok.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_gone);
                    // Leaves the reset screen behind the confirmation, the same way the back key
                    // would.
                    activity.onBackPressed();
                    break;
                case LimdeskAPI.API_RESPONSE_ERROR :
                    editText.setError(activity.getResources().getString(R.string.reset_password_error));
                    break;
                case LimdeskAPI.API_INTERNET_ERROR :
                    editText.setError(activity.getResources().getString(R.string.popup_internet_error));
                    // Any other code changes nothing, and the field keeps the cleared error state.
                    break;
            }
        }
    };

}
