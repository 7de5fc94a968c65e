/*
 * Registers the high-importance "calnelor_news" channel that RiderWatch posts to; it runs before
 * every notification, and registering an existing id only updates it.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import app.calnelor.rider.R;

public final class ChannelHelper
{
    public static void createChannel(Context context)
    {
        context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                "calnelor_news", context.getString(R.string.channel_news), NotificationManager.IMPORTANCE_HIGH));
    }
}
