// Stand-in for Firebase Messaging's notification parser.
package unnamed;

import android.os.Bundle;

public final class BundleParser
{
    public final Bundle bundle;

    public BundleParser(Bundle bundle)
    {
        this.bundle = bundle;
    }

    public static boolean isNotification(Bundle bundle)
    {
        return bundle.containsKey("gcm.n.title") || bundle.containsKey("gcm.n.body");
    }
}
