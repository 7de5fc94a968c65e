/*
 * Foreground service that polls origin + "/rider/watch" with the bearer token from Flutter's
 * shared preferences and mirrors the reply in notification 7102. onStartCommand saves the origin
 * and goes foreground, then calls refresh. refresh fetches on a new thread and posts the result to
 * show on the main looper. show updates the notice and queues RefreshTask on the same handler for
 * 60 seconds later, so polling repeats until the token is empty.
 */
package app.calnelor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.net.URL;
import java.net.URLConnection;

import app.calnelor.rider.R;

import unnamed.ChannelHelper;
import unnamed.RefreshTask;

public final class RiderWatch extends Service
{
    /**
     * running and instance are set only between onStartCommand and onDestroy; while resumed is
     * true, show cancels the notice instead of posting it.
     */
    public static boolean running, resumed;
    public static RiderWatch instance;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final RefreshTask refreshTask = new RefreshTask(this);
    /**
     * True from when show queues the next poll until refresh runs again.
     */
    public boolean pending;
    private String origin;

    @Override public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId)
    {
        origin = intent.getStringExtra("origin");
        getSharedPreferences("rider_watch", 0).edit().putString("origin", origin).apply();
        startForeground(7101, notice(null, null));
        running = true;
        instance = this;
        refresh();
        return START_NOT_STICKY;
    }

    @Override public void onDestroy()
    {
        running = false;
        instance = null;
    }

    public void refresh()
    {
        pending = false;
        // Removing any queued RefreshTask keeps an early refresh from leaving two polling timers.
        handler.removeCallbacks(refreshTask);
        String token = getSharedPreferences("FlutterSharedPreferences", 0)
                .getString("flutter.rider.token", "");
        if (token == null || token.isEmpty())
        {
            stopSelf();
            return;
        }
        new Thread(() ->
        {
            String reply = null;
            try
            {
                URLConnection connection = new URL(origin + "/rider/watch").openConnection();
                connection.setRequestProperty("Authorization", "Bearer " + token);
                // An HTTP error status makes getInputStream throw, so reply stays null, like any
                // other failure.
                reply = new String(connection.getInputStream().readAllBytes());
            }
            catch (Exception ignored)
            {
            }
            String text = reply;
            handler.post(() -> show(text));
        }).start();
    }

    private void show(String reply)
    {
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (reply != null)
        {
            // A failed fetch (null) keeps the last notice; an empty body, such as a 204 reply,
            // cancels it.
            if (reply.length() == 0 || resumed) manager.cancel(7102);
            else manager.notify(7102, notice(reply, PendingIntent.getActivity(this, 7102,
                    new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE)));
        }
        // Rescheduled whatever the outcome, so one failed fetch does not end polling.
        handler.postDelayed(refreshTask, 60000);
        pending = true;
    }

    private Notification notice(String text, PendingIntent open)
    {
        ChannelHelper.createChannel(this);
        return new Notification.Builder(this, "calnelor_news").setSmallIcon(R.drawable.ic_notify)
                .setContentText(text).setContentIntent(open).build();
    }
}
