/*
 * Downloads an avatar image over HTTP on a background thread, re-encodes it as PNG bytes and
 * reports through a Handler. Each constructor starts the task itself, so building an instance is
 * the whole call. The client constructors first look in Limdesk.loadedClients and skip the
 * download on a hit. The user constructor always downloads. doInBackground fetches and decodes,
 * and onPostExecute converts the bitmap to bytes. setAvatar then caches and stores the bytes and
 * sends the message, with setOnView choosing between the database path and the list-row path.
 */
package com.telsavo.limdesk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import com.telsavo.limdesk.classes.Client;
import com.telsavo.limdesk.classes.User;
import com.telsavo.limdesk.database.ClientsDatabase;
import com.telsavo.limdesk.database.UsersDatabase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ClientImageLoader extends AsyncTask<Void, Void, Bitmap> {

    /**
     * Message code for "no avatar to load", sent by Helpers.loadUserImage and loadClientImage
     * instead of starting a download.
     */
    public static final int NONE_IMAGE = 212;
    /**
     * Message code sent once bytes are stored; the message carries no payload, so the receiver
     * reads the avatar from the cache or database.
     */
    public static final int LOADED_IMAGE = 211;

    private Handler handler;
    private Client client;
    private User user;
    private String url;
    /**
     * True only for the list-row constructor; it selects the in-memory-only branch of setAvatar.
     */
    private boolean setOnView;
    private Context context;
    private ImageView view;
    /**
     * Row index handed back as arg1 so the receiver knows which list item to update.
     */
    private int position;


    public ClientImageLoader(Context context, Client client, Handler handler){
        this.context = context;
        this.url = client.getAvatarUrl();
        this.client = client;
        this.handler = handler;
        this.setOnView = false;

        // On a cache hit, setAvatar runs synchronously inside the constructor, so LOADED_IMAGE is
        // queued before the caller even holds the instance.
        if(Limdesk.loadedClients.containsKey(client.getId())){
            setAvatar(Limdesk.loadedClients.get(client.getId()));
        }else{
            execute(null, null);
        }
    }

    public ClientImageLoader(Activity activity, Client client, Handler handler, int position){
        this.context = activity;
        this.client = client;
        this.url = client.getAvatarUrl();
        this.setOnView = true;
        this.handler = handler;
        this.position = position;

        if(Limdesk.loadedClients.containsKey(client.getId())){
            // A cache hit sends what=1 with arg2 set to 0, while a fresh download sends the client
            // id as arg2, so receivers get a different arg2 depending on the path.
            handler.obtainMessage(1, position, 0, Limdesk.loadedClients.get(client.getId())).sendToTarget();
        }else{
            execute(null, null);
        }
    }

    public ClientImageLoader(Context context, User user, Handler handler){
        this.context = context;
        this.url = user.getAvatarUrl();
        this.user = user;
        this.handler = handler;
        this.setOnView = false;
        // No cache lookup here: every user avatar request goes to the network.
        execute(null, null);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {

        Bitmap bmp = null;
        HttpURLConnection conn = null;

        try {
            URL url_request = new URL(url);
            conn = (HttpURLConnection)url_request.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // decodeStream returns null when the response is not a decodable image, so bmp stays
            // null just as it does for a thrown exception.
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // The connection is let go whether the download worked or not.
            if(conn != null)
                conn.disconnect();
        }

        return bmp;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        // Download or decoding failed
        if(bitmap == null){
            return;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The PNG re-encoding, not the downloaded bytes, is what gets cached and stored; PNG
        // ignores the quality argument.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        setAvatar(byteArray);
    }

    /**
     * Stores the bytes according to the constructor used and then notifies the handler; it is
     * reached both from the cache-hit constructor and from onPostExecute.
     */
    private void setAvatar(byte[] byteArray){
        if(!setOnView) {
            if(client != null) {
                Limdesk.loadedClients.put(client.getId(), byteArray);

                ClientsDatabase clientDB = new ClientsDatabase(context);
                clientDB.addClientAvatar(client, byteArray);
                clientDB.close();
            }

            if(user != null){
                UsersDatabase usersDb = new UsersDatabase(context);
                usersDb.addUserAvatar(user, byteArray);
                usersDb.close();
            }

            handler.obtainMessage(LOADED_IMAGE).sendToTarget();
        }else{
            // The list-row path only fills the memory cache; nothing is written to ClientsDatabase
            // here.
            Limdesk.loadedClients.put(client.getId(), byteArray);
            handler.obtainMessage(1, position, client.getId(), byteArray).sendToTarget();
        }
    }
}
