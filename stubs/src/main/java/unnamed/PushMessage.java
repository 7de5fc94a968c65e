// Stand-in for Firebase Messaging's message.
package unnamed;

import android.os.Bundle;

public final class PushMessage
{
    public final Bundle bundle;
    public NotificationPayload notification;

    public PushMessage(Bundle bundle)
    {
        this.bundle = bundle;
    }

    public DataMap getData()
    {
        DataMap data = new DataMap();
        for (String key : bundle.keySet())
            if (!key.startsWith("gcm.") && !key.startsWith("google.")) data.put(key, bundle.getString(key));
        return data;
    }
}
