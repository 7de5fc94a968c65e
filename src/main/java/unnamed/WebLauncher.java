package unnamed;

import android.content.Context;
import android.content.Intent;

import app.calnelor.RiderWatch;

public final class WebLauncher
{
    public static void open(Context context, String origin)
    {
        context.startForegroundService(new Intent(context, RiderWatch.class).putExtra("origin", origin));
    }
}
