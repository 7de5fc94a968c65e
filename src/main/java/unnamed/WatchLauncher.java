/*
 * Starts RiderWatch as a foreground service and passes it the origin it will poll.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import app.calnelor.RiderWatch;

public final class WatchLauncher
{
    public static void start(Context context, String origin)
    {
        context.startForegroundService(new Intent(context, RiderWatch.class).putExtra("origin", origin));
    }
}
