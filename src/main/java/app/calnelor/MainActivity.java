/*
 * Hosts the Flutter UI, tells RiderWatch whether it is in the foreground, refreshes the watch on
 * resume and hands results of request 51 to a one-shot callback.
 */
package app.calnelor;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import io.flutter.embedding.android.FlutterActivity;

import unnamed.ResultCallback;

public final class MainActivity extends FlutterActivity
{
    // Request code whose result is handed to the pending callback.
    private static final int RESOLVE = 51;

    public ResultCallback pending;

    @Override public void onResume()
    {
        super.onResume();
        RiderWatch.resumed = true;
        // Resuming also refreshes any live watch and clears the notification with id 7102.
        if (RiderWatch.instance != null) RiderWatch.instance.refresh();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(7102);
    }

    @Override public void onPause()
    {
        RiderWatch.resumed = false;
        super.onPause();
    }

    @Override public void onActivityResult(int request, int result, Intent data)
    {
        if (request == RESOLVE)
        {
            ResultCallback callback = pending;
            // The callback is cleared before it runs so it fires once, receiving true only for
            // RESULT_OK.
            pending = null;
            if (callback != null) callback.onResult(result == RESULT_OK);
            return;
        }
        super.onActivityResult(request, result, data);
    }
}
