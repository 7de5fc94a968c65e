// Stand-in for Firebase Messaging's notification part.
package unnamed;

public final class NotificationPayload
{
    public final String title;
    public final String body;

    public NotificationPayload(BundleParser parser)
    {
        title = parser.bundle.getString("gcm.n.title");
        body = parser.bundle.getString("gcm.n.body");
    }
}
