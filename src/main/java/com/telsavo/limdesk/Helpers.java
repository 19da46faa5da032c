/*
 * Static utilities shared across screens. They cover request and result codes, millisecond time
 * units, and a ValueAnimator helper for height or alpha. There is a word picker for counts of 1, 2
 * to 4 and everything else, and a stack-trace-to-string helper. formatDate turns a timestamp into
 * localized "ago" text using the clock offset kept in UsersDatabase. The avatar helpers either
 * send ClientImageLoader.NONE_IMAGE, start a ClientImageLoader, or paint stored avatar bytes as a
 * view background.
 */
package com.telsavo.limdesk;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.telsavo.limdesk.classes.Client;
import com.telsavo.limdesk.classes.User;
import com.telsavo.limdesk.database.UsersDatabase;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class Helpers {

    public static final int FOR_RESULT_ADD_CLIENT = 40;
    public static final int FOR_RESULT_UPDATE_CLIENT = 41;
    public static final int FOR_RESULT_ADD_TICKET = 20;
    public static final int FOR_RESULT_UPDATE_TICKET = 21;
    public static final int FOR_RESULT_ADD_ACTIVITY = 30;
    public static final int FOR_RESULT_ADD_ACTIVITY_COMMENT = 31;
    public static final int FOR_RESULT_OK = 200;
    public static final int FOR_RESULT_ERROR = 400;

    /**
     * Config key for the stored clock offset, written by Limdesk.setDateDiff and read by
     * formatDate.
     */
    public static final int CONFIG_TIME_DIFF = 1;

    /**
     * Time units in milliseconds: min is 60,000, hour 3,600,000, day 86,400,000. A month is a
     * fixed 30 days (2,592,000,000) and a year a fixed 365 days.
     */
    public static final long min = 1000 * 60;
    public static final long hour = min * 60;
    public static final long day = hour * 24;
    public static final long month = day * 30;
    public static final long year = day * 365;

    public static final int ANIMATE_HEIGHT = 1;
    public static final int ANIMATE_ALPHA = 2;

    /**
     * Animates a float from val_from to val_to over duration ms. Each frame either sets the layout
     * height in pixels, truncated to int, or the alpha. Any other property value only triggers
     * requestLayout. For height, the view must already have layout params.
     */
    public static void LimdeskAnimation(final View view, final int property, float val_from, float val_to, int duration){
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(val_from, val_to);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                switch (property) {
                    case ANIMATE_HEIGHT:
                        view.getLayoutParams().height = value.intValue();
                        break;
                    case ANIMATE_ALPHA:
                        view.setAlpha(value);
                        break;
                }
                view.requestLayout();
            }
        });
        valueAnimator.start();
    }

    /**
     * Picks the word form by count: 1 uses one, 2 to 4 use two_four, and 0, negatives and 5 or
     * more use other. For example, 3 gives "3 " plus two_four and 12 gives "12 " plus other. The
     * number is always included.
     */
    public static String SimpleVariety(int count, String one, String two_four, String other){
        String result;
        if(count==1){
            result = count+" "+one;
        }else if(count>1 && count<5){
            result = count+" "+two_four;
        }else{
            result = count+" "+other;
        }

        return result;
    }

    /**
     * Captures the full printed stack trace, including causes, into one string.
     */
    public static String throwableToString(Throwable e){
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);

        return sw.toString();
    }

    /**
     * Integer division decides: with array_size 45 and times 20, 45/20 is 2. A check of 2 gives
     * 2-2=0, so it returns 40; a check of 3 gives -1, so it returns 45. A times of 0 throws
     * ArithmeticException.
     */
    public static int getArraySize(int array_size, int times, int check){
        return (array_size/times-check>=0)?check*times:array_size;
    }

    /**
     * Builds relative text such as "N minutes ago" from before_date in milliseconds, shifted by
     * the stored clock offset; it opens and closes UsersDatabase on every call.
     */
    public static String formatDate(Context context, long before_date){

        UsersDatabase usersDB = new UsersDatabase(context);

        long time_diff;
        Date now = new Date();

        long time = 0;

        // A missing value or the literal text "null" means no offset; any other non-numeric value
        // makes parseLong throw NumberFormatException.
        if(usersDB.getConfig(CONFIG_TIME_DIFF) != null && !usersDB.getConfig(CONFIG_TIME_DIFF).equals("null")){
            time_diff = Long.parseLong(usersDB.getConfig(CONFIG_TIME_DIFF));
        }else{
            time_diff = 0;
        }

        usersDB.close();

        // Example: the device time is 90,000 ms past before_date and the offset is 0, so ms =
        // 90,000. That is at least min and below hour, so time = 1 and type = 1, which yields the
        // single-minute string.
        long ms = (now.getTime() - before_date)+time_diff;

        int type = 0;

        // The ranges do not overlap, so exactly one type is chosen. A negative ms, for a future
        // date, lands in type 0 and shows a negative second count.
        if(ms < min){
            time = ms / 1000;
            type = 0;
        }

        if(ms >= min && ms < hour){
            time = ms / min;
            type = 1;
        }

        if(ms >= hour && ms < day){
            time = ms / hour;
            type = 2;
        }

        if(ms >= day && ms < month){
            time = ms / day;
            type = 3;
        }

        // Months are 30-day blocks, so 45 days gives time 1, type 4, while 29 days stays in type 3
        // as 29 days.
        if(ms >= month && ms < year){
            time = ms / month;
            type = 4;
        }

        if(ms >= year){
            time = ms / year;
            type = 5;
        }

        String returnText = "";

        switch (type){
            case 0:
                // For a count of exactly 1 the resource string is used alone, without the number;
                // 2 to 4 and other counts get the number prefixed, mirroring SimpleVariety.
                if(time == 1){
                    returnText = context.getResources().getString(R.string.date_second);
                }else if(time > 1 && time < 5){
                    returnText = time+" "+context.getResources().getString(R.string.date_second2);
                }else{
                    returnText = time+" "+context.getResources().getString(R.string.date_seconds);
                }
                break;
            case 1:
                if(time == 1){
                    returnText = context.getResources().getString(R.string.date_minute);
                }else if(time > 1 && time < 5){
                    returnText = time+" "+context.getResources().getString(R.string.date_minute2);
                }else{
                    returnText = time+" "+context.getResources().getString(R.string.date_minutes);
                }
                break;
            case 2:
                if(time == 1){
                    returnText = context.getResources().getString(R.string.date_hour);
                }else if(time > 1 && time < 5){
                    returnText = time+" "+context.getResources().getString(R.string.date_hour2);
                }else{
                    returnText = time+" "+context.getResources().getString(R.string.date_hours);
                }
                break;
            case 3:
                if(time == 1){
                    returnText = context.getResources().getString(R.string.date_day);
                }else if(time > 1 && time < 5){
                    returnText = time+" "+context.getResources().getString(R.string.date_day2);
                }else{
                    returnText = time+" "+context.getResources().getString(R.string.date_days);
                }
                break;
            case 4:
                if(time == 1){
                    returnText = context.getResources().getString(R.string.date_month);
                }else if(time > 1 && time < 5){
                    returnText = time+" "+context.getResources().getString(R.string.date_month2);
                }else{
                    returnText = time+" "+context.getResources().getString(R.string.date_months);
                }
                break;
            case 5:
                if(time == 1){
                    returnText = context.getResources().getString(R.string.date_year);
                }else if(time > 1 && time < 5){
                    returnText = time+" "+context.getResources().getString(R.string.date_year2);
                }else{
                    returnText = time+" "+context.getResources().getString(R.string.date_years);
                }
                break;
        }

        // The "ago" resource is always appended after a space, whatever the type.
        return returnText+" "+context.getResources().getString(R.string.date_ago);
    }

    /**
     * Without an avatar flag the handler hears NONE_IMAGE at once; otherwise the loader downloads,
     * since the user path has no memory cache.
     */
    public static void loadUserImage(Context context, User user, Handler loadImagesHandler){
        if(!user.isAvatar()){
            loadImagesHandler.obtainMessage(ClientImageLoader.NONE_IMAGE).sendToTarget();
        } else {
            new ClientImageLoader(context, user, loadImagesHandler);
        }
    }

    /**
     * Client avatars may come from Limdesk.loadedClients inside ClientImageLoader instead of the
     * network.
     */
    public static void loadClientImage(Context context, Client client, Handler loadImagesHandler){
        if(!client.isAvatar()){
            loadImagesHandler.obtainMessage(ClientImageLoader.NONE_IMAGE).sendToTarget();
        } else {
            new ClientImageLoader(context, client, loadImagesHandler);
        }
    }

    /**
     * Decodes the stored bytes on every call; it falls back to avatar_none when the flag is off or
     * no bytes are stored.
     */
    public static void setAvatar(Client client, View view){
        if(client.isAvatar() && client.getAvatar() != null){
            Drawable logo = new BitmapDrawable(BitmapFactory.decodeByteArray(client.getAvatar(), 0, client.getAvatar().length));
            view.setBackground(logo);
        } else{
            view.setBackgroundResource(R.drawable.avatar_none);
        }
    }

    public static void setAvatar(User user, View view){
        if(user.isAvatar() && user.getAvatar() != null){
            Drawable logo = new BitmapDrawable(BitmapFactory.decodeByteArray(user.getAvatar(), 0, user.getAvatar().length));
            view.setBackground(logo);
        } else{
            view.setBackgroundResource(R.drawable.avatar_none);
        }
    }
}
