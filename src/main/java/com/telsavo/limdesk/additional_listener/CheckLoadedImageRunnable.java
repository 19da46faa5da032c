package com.telsavo.limdesk.additional_listener;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.telsavo.limdesk.classes.Client;
import com.telsavo.limdesk.database.ClientsDatabase;

/**
 * Polls the clients database until the client's avatar is stored, then shows it and hides the
 * progress bar; a closed screen stops the polling.
 */
public class CheckLoadedImageRunnable implements Runnable {
    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs this
     * object, so construct it on the UI thread.
     */
    Handler handler = new Handler();
    Context context;
    int clientId;
    ImageView clientImage;
    ProgressBar loadClientImage;

    public CheckLoadedImageRunnable(Context context, Client client, ImageView clientImage, ProgressBar loadClientImage) {
        this.context = context;
        this.clientId = client.getId();

        this.clientImage = clientImage;
        this.loadClientImage = loadClientImage;

        // The spinner is shown as soon as the object is built, even before run() is first posted.
        this.loadClientImage.setVisibility(View.VISIBLE);
    }


    @Override
    public void run() {
        // Polling ends with the screen that shows the avatar.
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) return;

        // The database is opened and closed again on every poll, so no connection is held between
        // retries.
        ClientsDatabase clientsDB = new ClientsDatabase(context);
        Client c = clientsDB.getClientById(clientId);
        clientsDB.close();

        // dopóki awatar nie jest w bazie, sprawdzaj ponownie co 400 ms
        if (c.getAvatar() != null) {
            clientImage.setBackground(new BitmapDrawable(BitmapFactory.decodeByteArray(c.getAvatar(), 0, c.getAvatar().length)));
            loadClientImage.setVisibility(View.GONE);
        } else {
            // This reposts itself with no retry limit, so polling continues until an avatar
            // appears or the screen is closed.
            handler.postDelayed(this, 400);
        }
    }

}
