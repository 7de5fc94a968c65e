/*
 * Restarts the rider watch when the device finishes booting or this app is replaced, provided a
 * rider token is stored.
 */
package app.calnelor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import unnamed.WatchLauncher;

/**
 * Starts the rider watch again after a boot or an app update when a rider is
 * signed in.
 */
public final class RiderBoot extends BroadcastReceiver
{
    @Override public void onReceive(Context context, Intent event)
    {
        String action = event.getAction();
        if (action == null) return;
        // Only these three actions continue; a null action has already returned.
        if (!action.equals(Intent.ACTION_BOOT_COMPLETED)
                && !action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)
                && !action.equals("android.intent.action.QUICKBOOT_POWERON"))
            return;

        SharedPreferences preferences = context.getSharedPreferences(
                "FlutterSharedPreferences", 0);
        String token = preferences.getString("flutter.rider.token", "");
        // An empty or missing token leaves the watch stopped.
        if ((token == null ? "" : token).length() == 0) return;

        SharedPreferences saved = context.getSharedPreferences("rider_watch", 0);
        String origin = saved.getString("origin", "");
        // As in CalnelorPush.wake, an empty saved origin falls back to the fixed address.
        if (origin == null || origin.length() == 0) origin = "https://rider-app.example";
        // The application context is passed rather than the receiver's own context.
        WatchLauncher.start(context.getApplicationContext(), origin);
    }
}
