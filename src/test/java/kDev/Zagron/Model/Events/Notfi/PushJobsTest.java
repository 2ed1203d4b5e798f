/*
 * Tests how the messaging service handles push tokens and data messages. The token tests log a
 * user in through the login screen and check that the server gets the token, either at once or, if
 * it arrived while logged out, at login. The message tests hand a RemoteMessage straight to a new
 * MyMessageService. posted() then takes the single notification, clears them all and cancels its
 * PendingIntent, so each later notification carries its own intent. For every message type the
 * test checks the tap intent's screen, its status extra and its NotifyId.
 */
package kDev.Zagron.Model.Events.Notfi;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kDev.Zagron.Activity.Account.OrderReceived;
import kDev.Zagron.Activity.Account.TrackingOrderActivity;
import kDev.Zagron.Activity.LoginActivity;
import kDev.Zagron.Activity.PromotionActivity;
import kDev.Zagron.Activity.SplashScreen;
import kDev.Zagron.AppTestBase;
import kDev.Zagron.R;
import kDev.Zagron.Util.CryptoUtils;
import kDev.Zagron.Util.PrefManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushJobsTest extends AppTestBase {

    // As on a device, a job's service runs while its job does; Ion answers only a running service.
    @Test
    public void newTokenOfLoggedInUserReachesServer() throws Exception {
        int id = logIn("07501110001");
        // Moves the looper clock three seconds so delayed work from the login runs before the
        // token changes.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        String token = newToken();
        assertTrue(waitFor(() -> token.equals(server.tokenOf(id))));
        // The test also expects the stored setNotification flag to become true.
        assertTrue(waitFor(() -> PrefManager.getBoolean("setNotification")));
    }

    @Test
    public void tokenWhileLoggedOutIsKeptAndSentAtLogin() throws Exception {
        String token = newToken();
        // While logged out, the token is kept under notification_token and setNotification stays
        // false until login sends it.
        assertEquals(token, PrefManager.getString("notification_token"));
        assertFalse(PrefManager.getBoolean("setNotification"));
        int id = logIn("07501110002");
        assertTrue(waitFor(() -> token.equals(server.tokenOf(id))));
    }

    @Test
    public void orderStatusMessagePostsNotificationOpeningTracking() {
        Notification n = deliver("1", "N-1", "Order 15", "On its way");
        assertEquals("Order 15", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TrackingOrderActivity.class.getName(), open.getComponent().getClassName());
        // Type 1 gives status 1 on the tracking screen, and the OrderId 15 arrives as order_id.
        assertEquals(1, open.getIntExtra("status", 0));
        assertEquals("15", open.getStringExtra("order_id"));
        assertEquals("N-1", open.getStringExtra("NotifyId"));
    }

    @Test
    public void eachTypeGivesItsNotificationAndScreen() {
        // Each row is type, expected screen and expected status; type 8 gives status 6, and type 6
        // opens the splash instead of tracking.
        String[][] cases = {{"2", TrackingOrderActivity.class.getName(), "2"}, {"3", TrackingOrderActivity.class.getName(), "3"},
                {"5", TrackingOrderActivity.class.getName(), "5"}, {"8", TrackingOrderActivity.class.getName(), "6"},
                {"4", TrackingOrderActivity.class.getName(), "4"}, {"6", SplashScreen.class.getName(), "6"},
                {"7", PromotionActivity.class.getName(), "7"}};
        for (String[] c : cases) {
            // The title and message hold three parts split by #; for type 7 the test expects only
            // the first part as the title, and the whole string for every other type.
            Notification n = deliver(c[0], "N-" + c[0], "Sale#Dashkan#Takhfid", "Half price#Nivi#Nisf");
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(c[0], c[1], open.getComponent().getClassName());
            assertEquals(c[0], Integer.parseInt(c[2]), open.getIntExtra("status", 0));
            assertEquals(c[0], "N-" + c[0], open.getStringExtra("NotifyId"));
            String title = n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
            assertEquals(c[0], c[0].equals("7") ? "Sale" : "Sale#Dashkan#Takhfid", title);
        }
        // Type 4 also opens the received-order screen at once.
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(OrderReceived.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void notificationOnlyMessageOpensPromotions() {
        MyMessageService service = Robolectric.setupService(MyMessageService.class);
        // A message with no data, only a notification part, must still post with title, text and
        // big text, and must open promotions.
        service.onMessageReceived(new RemoteMessage(null, 0, new RemoteMessage.Notification("Weekend offer", "All fruit -20%")));
        Notification n = posted();
        assertEquals("Weekend offer", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("All fruit -20%", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("All fruit -20%", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PromotionActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void eachOrderPushOpensItsOwnOrder() {
        for (String order : new String[]{"15", "16"}) {
            Robolectric.setupService(MyMessageService.class).onMessageReceived(new RemoteMessage(
                    Map.of("Type", "1", "NotifyId", "N-" + order, "OrderId", order, "Title", "Order " + order, "Message", "On its way"), 0, null));
        }
        List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Ids are random below 600: two that meet leave one notification, which must still open its own order.
        assertFalse(shown.isEmpty());
        // Every notification left must open the same order its title names.
        for (Notification n : shown) {
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString(), "Order " + open.getStringExtra("order_id"));
        }
    }

    @Test
    public void screenOpenedFromNotificationReportsIt() {
        Notification n = deliver("3", "N-open", "Order 15", "Delivered");
        open(TrackingOrderActivity.class, shadowOf(n.contentIntent).getSavedIntent());
        // The report is sent when the tracking screen opens, so this polls the server's records
        // for this NotifyId.
        assertTrue(waitFor(() -> server.openedNotifications().stream().anyMatch(r -> "N-open".equals(r.get("NotifyId").getAsString()))));
        JsonObject record = server.openedNotifications().stream().filter(r -> "N-open".equals(r.get("NotifyId").getAsString())).findFirst().get();
        // Type 3 maps to status 3, so the record's Type and Status are both "3".
        assertEquals("3", record.get("Type").getAsString());
        assertEquals("3", record.get("Status").getAsString());
    }

    private static Notification deliver(String type, String notifyId, String title, String message) {
        Map<String, String> data = new HashMap<>();
        data.put("Type", type);
        data.put("NotifyId", notifyId);
        data.put("OrderId", "15");
        data.put("Title", title);
        data.put("Message", message);
        // Each delivery sets up a new service and passes a data-only message, with OrderId fixed
        // at 15.
        Robolectric.setupService(MyMessageService.class).onMessageReceived(new RemoteMessage(data, 0, null));
        return posted();
    }

    /** The one notification posted since the last call, then tapped away. */
    private static Notification posted() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shadow = shadowOf(manager);
        // Exactly one must be present; this holds because the previous call cancelled them all.
        assertEquals(1, shadow.getAllNotifications().size());
        Notification n = shadow.getAllNotifications().get(0);
        manager.cancelAll();
        // Tapped: the one-shot intent is used up, so the next notification gets its own.
        n.contentIntent.cancel();
        return n;
    }

    /** The push service hands the app a fresh token, as it does after the old one is dropped. */
    private static String newToken() throws Exception {
        // The token is read after the instance id is deleted and the service is set up, so it is
        // the fresh token the service was given.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        Robolectric.setupService(MyMessageService.class);
        return FirebaseInstanceId.getInstance().getToken();
    }

    private static int logIn(String phone) {
        // addUser stores the password's signature and returns the new user's id, which the token
        // tests compare through tokenOf.
        int id = server.addUser(phone, "Test User", CryptoUtils.buildHeaderSignature("secret1", app()));
        // The login screen is opened with an empty intent; the AppTestBase helper fills the
        // fields, taps log in and waits for the next screen.
        logIn(open(LoginActivity.class, new Intent()), phone, "secret1");
        return id;
    }
}
