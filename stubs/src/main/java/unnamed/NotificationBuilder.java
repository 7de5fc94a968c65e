// Stand-in for AndroidX's notification builder.
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class NotificationBuilder
{
    public final Notification notification = new Notification();
    public int color, priority;
    public CharSequence contentTitle, contentText;
    public PendingIntent contentIntent;
    private final Notification.Builder builder;

    public NotificationBuilder(Context context, String channel)
    {
        builder = new Notification.Builder(context, channel);
    }

    public static CharSequence limitLength(CharSequence text)
    {
        return text == null || text.length() <= 5120 ? text : text.subSequence(0, 5120);
    }

    public void setStyle(BigTextStyle style)
    {
        builder.setStyle(new Notification.BigTextStyle().bigText(style.bigText));
    }

    public void setFlag(int flag, boolean on)
    {
        notification.flags = on ? notification.flags | flag : notification.flags & ~flag;
    }

    public Notification build()
    {
        Notification built = builder.setSmallIcon(notification.icon).setColor(color)
                .setContentTitle(contentTitle).setContentText(contentText)
                .setPriority(priority).setContentIntent(contentIntent).build();
        built.flags |= notification.flags;
        return built;
    }
}
