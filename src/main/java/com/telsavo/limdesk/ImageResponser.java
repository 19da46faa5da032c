/*
 * Pairs a Client with the ImageView passed alongside it; both are set only in the constructor and
 * read back through getters. Neither int constant is read here.
 */
package com.telsavo.limdesk;

import android.widget.ImageView;

import com.telsavo.limdesk.classes.Client;

public class ImageResponser {

    public static final int LOAD_MORE = 1;
    public static final int END_LOAD = 1;

    Client client;
    ImageView imageView;

    public ImageResponser(Client client, ImageView img){
        this.client = client;
        this.imageView = img;
    }

    public ImageView getImageView(){
        return this.imageView;
    }

    public Client getClient(){
        return this.client;
    }
}
