/*
 * Manages one ongoing status-bar notification under a fixed id. show builds it with icon, ticker,
 * title, text and a tap target activity. update swaps only the text while reusing the stored title
 * and tap intent, and does nothing until show has run. remove cancels it.
 */
package com.quaratra.poker;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationHelper {
    private Context mContext;

    private NotificationManager mNotificationManager;
    private Notification mNotification;

    private PendingIntent mContentIntent;
    private CharSequence mContentTitle;
    /**
     * Every call uses this one id, so each show replaces the previous notification rather than
     * adding another.
     */
    private int NOTIFICATION_ID = 1;

    public NotificationHelper(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void show(String ticker, String title, String content, int iconres, Class<? extends Activity> clazz) {
        Log.d("NotificationHelper", "showing notification for: " + ticker + "/" + title + "/" + content);
        CharSequence tickerText = ticker;
        long when = System.currentTimeMillis();

        mNotification = new Notification(iconres, tickerText, when);

        Intent notificationIntent = new Intent(mContext, clazz);
        // SINGLE_TOP plus CLEAR_TOP bring an existing instance of the target activity to the front
        // instead of stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
        mContentTitle = title;

        mNotification.setLatestEventInfo(mContext, title, content, mContentIntent);
        // Ongoing notifications cannot be swiped away by the user, so remove() is how it gets
        // cleared.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;

        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    public void update(String text) {
        if (mNotification != null) {
            mNotification.setLatestEventInfo(mContext, mContentTitle, text, mContentIntent);
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        } else {
            Log.d("NotificationHelper", "update before show is a noop");
        }
    }

    public void remove() {
        mNotificationManager.cancel(NOTIFICATION_ID);
    }
}
