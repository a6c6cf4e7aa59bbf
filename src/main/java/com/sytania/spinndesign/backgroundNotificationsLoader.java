/*
 * A started service that posts a notification each time it receives a start command; tapping that
 * notification opens MainActivity in a fresh task. Before each post it registers the notification
 * channel that the builder names, which is done only on API 26 and above. Returning START_STICKY
 * asks the system to recreate the service if it is killed. onBind returns null, so the service
 * cannot be bound.
 */
package com.sytania.spinndesign;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

public class backgroundNotificationsLoader extends Service {

    private final String CHANNEL_ID = "sd_notifications";
   /**
    * With a fixed ID, each new post replaces the previous notification instead of adding another
    * one.
    */
   private final int NOTIFICATION_ID = 777;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        createNotification(this,"Back act started");

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public void createNotification(backgroundNotificationsLoader backgroundNotificationsLoader, String message) {
        // Registering a channel that already exists with the same settings does nothing, so this
        // call before every post is harmless; on API 26 and above, a notification posted to an
        // unregistered channel is not shown.
        createNotificationChannel();
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK starts MainActivity as the only activity in its task
        // and clears any activities already there.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

        mBuilder.setSmallIcon(R.mipmap.ic_launcher_round);

        mBuilder.setContentText(message);
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);


        mBuilder.setContentIntent(pendingIntent);
        // Dismisses the notification when the user taps it.
        mBuilder.setAutoCancel(true);


        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());


    }

    public void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Spinn Design Notifications", importance);
            channel.setDescription("Spinn Design Notification Description");
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
