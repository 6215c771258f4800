/*
 * Wraps the system NotificationManager. The constructor creates the "warnings" channel on Android
 * 8 and later, every notification is posted on that channel under its id, and Cancel removes one
 * by id.
 */
package com.daldarel.multiwii.helpers;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;

/**
 * Status-bar notifications (one per id; showing an id again replaces it) and a plain info dialog.
 */
public class Notifications {

    private static final String CHANNEL = "warnings";

    private final Context context;
    private final NotificationManager manager;

    public Notifications(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Warnings", NotificationManager.IMPORTANCE_HIGH));
    }

    /**
     * alert: sound and vibrate when the notification first shows; ongoing: the user can't swipe it
     * away.
     */
    public void displayNotification(String title, String text, boolean alert, int id, boolean ongoing) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(title)
                .setContentText(text)
                .setOnlyAlertOnce(true)
                .setOngoing(ongoing);
        // DEFAULT_ALL asks for sound, vibration and lights; from API 26 on, the channel's settings
        // decide these instead.
        if (alert) builder.setDefaults(Notification.DEFAULT_ALL);
        // Posting the same id again updates that notification in place, and setOnlyAlertOnce keeps
        // the update from sounding again.
        manager.notify(id, builder.build());
    }

    public void Cancel(int id) {
        manager.cancel(id);
    }

    public static void DisplayInfoDialog(String title, String text, String button, Activity activity) {
        // The button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(text).setPositiveButton(button, null).show();
    }
}
