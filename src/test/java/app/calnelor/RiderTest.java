/*
 * Robolectric tests for push handling, the activity result callback and RiderWatch polling. Each
 * test starts a local HttpServer whose /rider/watch endpoint echoes the Authorization header when
 * status is 200, so the notice text shows which token was sent. signIn writes the token the
 * service reads, deliver hands a push to CalnelorPush, started pops the origin of the next started
 * service, and settle waits for a fetch to finish. Static RiderWatch flags are reset per test
 * because they outlive instances.
 */
package app.calnelor;

import static android.app.Notification.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class RiderTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    private String origin;
    /**
     * volatile because the server handles requests on its own thread while the test thread changes
     * status and reads fetches.
     */
    private volatile int fetches, status = 200;

    @Before public void setUp() throws Exception
    {
        RiderWatch.running = RiderWatch.resumed = false;
        // Port 0 lets the system choose a free port, read back below to build origin.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rider/watch", exchange ->
        {
            fetches++;
            exchange.sendResponseHeaders(status, 0);
            // Other statuses send no body: 500 makes the client throw and keep the old notice,
            // while 204 gives an empty reply.
            if (status == 200)
                exchange.getResponseBody().write(exchange.getRequestHeaders().getFirst("Authorization").getBytes());
            exchange.close();
        });
        server.start();
        origin = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void signIn(String token)
    {
        // commit writes synchronously, so the next refresh sees the new token at once.
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit().putString("flutter.rider.token", token).commit();
    }

    private static void deliver(Intent push)
    {
        Robolectric.buildService(CalnelorPush.class).create().get().onMessageReceived(new RemoteMessage(push.getExtras()));
        // Idling runs whatever the push handler posted to the main looper before the test asserts.
        shadowOf(getMainLooper()).idle();
    }

    private String started()
    {
        // Each call consumes one queued start; null means no service was started.
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getStringExtra("origin");
    }

    private static RiderWatch settle(RiderWatch watch) throws Exception
    {
        // The fetch runs on a real thread, so this sleeps and idles the looper up to 99 times
        // (about 5 seconds) until show has run and set pending.
        for (int i = 0; i < 99 && !watch.pending; i++)
        {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return watch;
    }

    private RiderWatch watch() throws Exception
    {
        signIn("tok");
        // startCommand calls onStartCommand with the origin extra, which starts the first fetch.
        return settle(Robolectric.buildService(RiderWatch.class, new Intent().putExtra("origin", origin))
                .create().startCommand(0, 1).get());
    }

    @Test public void pushShowsNotification()
    {
        deliver(new Intent().putExtra("gcm.n.e", "1").putExtra("gcm.n.title", "Hi").putExtra("body", "Body"));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("calnelor_news", shown.getChannelId());
        assertEquals(FLAG_AUTO_CANCEL, shown.flags);
        assertEquals("Hi", shown.extras.getString(EXTRA_TITLE));
        assertEquals("Body", shown.extras.getString(EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test public void pushWithoutTitleOrOfWatchKindShowsNothing()
    {
        deliver(new Intent().putExtra("body", "Body"));
        // Neither a push without a title nor one of kind "offer" posts a notice; a title alone
        // gives one with empty text.
        deliver(new Intent().putExtra("t", "offer").putExtra("title", "Hi"));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        deliver(new Intent().putExtra("title", "Hi"));
        assertEquals("", shadowOf(manager).getAllNotifications().get(0).extras.getString(EXTRA_TEXT));
    }

    @Test public void newTokenIsStored()
    {
        Robolectric.buildService(CalnelorPush.class).create().get().onNewToken("abc");
        assertEquals("abc", app.getSharedPreferences("calnelor_push", 0).getString("token", null));
    }

    @Test public void result51ReachesCallbackOnce()
    {
        MainActivity activity = new MainActivity();
        List<Boolean> results = new Vector<>();
        activity.pending = results::add;
        // Only request code 51 reaches the callback, and only the first result, so the later
        // RESULT_OK is dropped.
        activity.onActivityResult(50, Activity.RESULT_OK, null);
        activity.onActivityResult(51, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(51, Activity.RESULT_OK, null);
        assertEquals(List.of(false), results);
    }

    @Test public void wakePushStartsOrRefreshesWatch() throws Exception
    {
        deliver(new Intent().putExtra("t", "job"));
        // Without a signed-in token a "job" push starts nothing; with a running watch it triggers
        // a second fetch instead of a new start.
        assertNull(started());
        RiderWatch watch = watch();
        deliver(new Intent().putExtra("t", "job"));
        settle(watch);
        assertEquals(2, fetches);
        RiderWatch.running = false;
        // Once running is false, the push is expected to start the service with the origin the
        // watch saved earlier.
        deliver(new Intent().putExtra("t", "offer"));
        assertEquals(origin, started());
    }

    @Test public void bootStartsWatch()
    {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        assertNull(started());
        signIn("tok");
        app.sendBroadcast(new Intent("android.intent.action.QUICKBOOT_POWERON"));
        shadowOf(getMainLooper()).idle();
        // With a token, the quick-boot broadcast must start the watch with this fixed origin.
        assertEquals("https://rider-app.example", started());
    }

    @Test public void resumeHidesWatchNotice() throws Exception
    {
        RiderWatch watch = watch();
        signIn("");
        var main = Robolectric.buildActivity(MainActivity.class).setup();
        // Resuming the activity must cancel notice 7102, and with the token cleared the watch
        // stops itself.
        assertNull(shadowOf(manager).getNotification(7102));
        assertTrue(shadowOf(watch).isStoppedBySelf());
        main.pause();
        assertFalse(RiderWatch.resumed);
    }

    @Test public void watchShowsReply() throws Exception
    {
        RiderWatch watch = watch();
        assertEquals(origin, app.getSharedPreferences("rider_watch", 0).getString("origin", null));
        Notification shown = shadowOf(manager).getNotification(7102);
        assertEquals("Bearer tok", shown.extras.getString(EXTRA_TEXT));
        assertTrue(shadowOf(shown.contentIntent).isActivityIntent());
        // Even a non-empty reply cancels the notice while the activity is resumed.
        RiderWatch.resumed = true;
        watch.refresh();
        settle(watch);
        assertNull(shadowOf(manager).getNotification(7102));
        signIn("");
        watch.refresh();
        // An empty token stops the service before any fetch, so no settle is needed.
        assertTrue(shadowOf(watch).isStoppedBySelf());
    }

    @Test public void watchKeepsNoticeOnFailureAndDropsItOnEmptyReply() throws Exception
    {
        RiderWatch watch = watch();
        status = 500;
        watch.refresh();
        settle(watch);
        assertEquals("Bearer tok", shadowOf(manager).getNotification(7102).extras.getString(EXTRA_TEXT));
        status = 204;
        watch.refresh();
        settle(watch);
        assertNull(shadowOf(manager).getNotification(7102));
    }
}
