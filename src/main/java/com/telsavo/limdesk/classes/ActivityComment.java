/*
 * Holds one comment on an activity and builds lists of comments from a JSON array. Each entry is
 * expected to carry an id, content, an "added" object and a nested "user" object. Parse errors are
 * logged rather than thrown.
 */
package com.telsavo.limdesk.classes;

import android.content.Context;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityComment {

    private int id;
    private String content;
    private LimdeskDate added;
    private User user;

    public ActivityComment(int id, String content, LimdeskDate added, User user) {
        this.id = id;
        this.content = content;
        this.added = added;
        this.user = user;
    }

    /**
     * If a read throws, the remaining fields stay null or 0, and the partly filled comment is
     * still returned to the list builder.
     */
    public ActivityComment(Context context, JSONObject jsonObject) {
        try {
            this.id = jsonObject.getInt("id");
            this.content = jsonObject.getString("content");
            this.added = new LimdeskDate(context, jsonObject.getJSONObject("added"));
            this.user = new User(context, jsonObject.getJSONObject("user"));

        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
        }
    }

    /**
     * Returns the comments in array order and never returns null. If reading the entry at index i
     * throws, the entries before i are kept and the rest are dropped. A null array produces an
     * empty list.
     */
    public static ArrayList<ActivityComment> JSONgetActivityComments(Context context, JSONArray jsonArray) {
        ArrayList<ActivityComment> activityComments = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                activityComments.add(new ActivityComment(context, jsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
        }

        return activityComments;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public LimdeskDate getAdded() {
        return added;
    }

    public User getUser() {
        return user;
    }

    /**
     * The only setter. It lets a caller replace the user after parsing.
     */
    public void setUser(User user) {
        this.user = user;
    }
}
