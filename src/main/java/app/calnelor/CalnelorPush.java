/*
 * Routes each Firebase push: a data field "t" of "offer" or "job" wakes the rider watch, and
 * anything else becomes a notification that opens the app's launch activity. Waking needs a stored
 * rider token, then reruns the running watch's queued refresh or starts the watch through
 * WatchLauncher.
 */
package app.calnelor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import app.calnelor.rider.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import kotlin.jvm.internal.Intrinsics;

import unnamed.ChannelHelper;
import unnamed.RefreshTask;
import unnamed.WatchLauncher;

/**
 * Handles Firebase pushes. Offer and job pushes wake the rider watch; any other
 * push is shown as a notification that opens the app.
 */
public final class CalnelorPush extends FirebaseMessagingService
{
    /**
     * FLAG_UPDATE_CURRENT reuses one PendingIntent per request code, and FLAG_IMMUTABLE supplies
     * the mutability flag that newer Android releases require.
     */
    private static final int PENDING_OPEN =
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    @Override public void onMessageReceived(RemoteMessage message)
    {
        String kind = message.getData().get("t");
        // areEqual is null-safe, so a push with no "t" field falls through to the notification
        // path.
        if (Intrinsics.areEqual(kind, "offer") || Intrinsics.areEqual(kind, "job"))
        {
            wake();
            return;
        }

        // The notification part is parsed from the message bundle on first use.
        RemoteMessage.Notification payload = message.getNotification();
        String title = payload == null ? null : payload.getTitle();
        // The notification title wins over the data "title"; with neither, nothing is shown.
        if (title == null)
        {
            title = message.getData().get("title");
            if (title == null) return;
        }

        payload = message.getNotification();
        String body = payload == null ? null : payload.getBody();
        if (body == null) body = message.getData().get("body");
        // A missing body becomes empty text rather than stopping the post.
        if (body == null) body = "";

        // The channel must exist before posting to "calnelor_news".
        ChannelHelper.createChannel(this);
        Intent open = getPackageManager()
                .getLaunchIntentForPackage(getPackageName());
        // Without a launch intent there is nothing to open, so no notification is posted.
        if (open == null) return;

        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 7 is shared by every notification, so FLAG_UPDATE_CURRENT makes them all
        // carry the latest intent.
        PendingIntent intent = PendingIntent.getActivity(this, 7, open, PENDING_OPEN);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "calnelor_news");
        builder.setSmallIcon(R.drawable.ic_notify);
        builder.setColor(Color.parseColor("#EE0757"));
        builder.setContentTitle(title);
        builder.setContentText(body);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(body);
        builder.setStyle(style);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setAutoCancel(true);
        builder.setContentIntent(intent);
        Notification notification = builder.build();

        // The id is the clock in milliseconds modulo 100000, from 0 to 99999; 1700000123456 gives
        // 23456, so pushes milliseconds apart get separate notifications, while an equal id
        // replaces the earlier one.
        try
        {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify((int) (System.currentTimeMillis() % 100000L), notification);
        }
        catch (SecurityException ignored)
        {
            // Nothing is shown when posting is refused.
        }
    }

    /**
     * Wakes the rider watch instead of showing a notification: refreshes the
     * running watch, or starts it when it is not running.
     */
    private void wake()
    {
        String token = getSharedPreferences("FlutterSharedPreferences", 0)
                .getString("flutter.rider.token", "");
        // A missing or empty token means no rider is signed in, so the watch is neither refreshed
        // nor started.
        if ((token == null ? "" : token).length() == 0) return;

        if (RiderWatch.running)
        {
            RiderWatch watch = RiderWatch.instance;
            if (watch != null)
            {
                RefreshTask refresh = watch.refreshTask;
                Handler handler = watch.handler;
                // Only a queued refresh is moved: removing it first keeps it from running again
                // later, and posting runs it on the handler's next turn.
                if (watch.pending)
                {
                    handler.removeCallbacks(refresh);
                    handler.post(refresh);
                }
            }
            // A running flag with no instance still returns without starting a second watch.
            return;
        }

        String origin = getSharedPreferences("rider_watch", 0).getString("origin", "");
        // An absent or empty saved origin falls back to a fixed address.
        if (origin == null || origin.length() == 0) origin = "https://rider-app.example";
        WatchLauncher.start(getApplicationContext(), origin);
    }

    // Stores the new push token.
    @Override public void onNewToken(String token)
    {
        // apply writes the token in the background without blocking this callback.
        getSharedPreferences("calnelor_push", 0)
                .edit().putString("token", token).apply();
    }
}
