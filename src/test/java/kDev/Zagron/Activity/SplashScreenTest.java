/*
 * Tests the splash screen's start-up: the location permission request, the version check, the
 * catalogue sync with the test server, and the dialogs shown when a step fails. launch grants
 * location and opens the splash from the launcher intent. alert waits for the latest showing
 * dialog so a test can press its buttons. The version test resets the server's reported version in
 * finally because the server is shared by every test.
 */
package kDev.Zagron.Activity;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import kDev.Zagron.AppTestBase;
import kDev.Zagron.R;
import kDev.Zagron.Service.MySingleton;
import kDev.Zagron.Util.AppDatabase;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.PrefManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenTest extends AppTestBase {

    private static SplashScreen launch() {
        // Granting location first keeps the splash from stopping at the permission prompt.
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        return open(SplashScreen.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    private static AlertDialog alert() {
        // isShowing is checked too, because the latest dialog can be one that is already
        // dismissed.
        assertTrue("no alert", waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void startSyncsCatalogueAndOpensHome() {
        MainActivity main = startApp();
        AppDatabase db = MySingleton.getInstance().getDatabase();
        // Expected values match the server's catalogue: the first category, a prefix search hit,
        // two banners, category version 2 and three categories on the home list.
        assertEquals("Fruit & Vegetables", db.getCategoryList().get(0).getName());
        assertEquals("Bananas", db.searchProducts("Banan").get(0).getName());
        assertEquals(2, db.getBanners().size());
        assertEquals(2, AppUtils.getCurrentCategoryVersion());
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.categoryList)).getAdapter().getItemCount());
    }

    @Test
    public void deniedLocationAsksAgainOrSendsToSettings() {
        String fine = android.Manifest.permission.ACCESS_FINE_LOCATION;
        // Built by hand, without the grant that launch gives, so the controller can pause and
        // resume the screen.
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class,
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup();
        SplashScreen splash = controller.get();
        assertEquals(fine, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);

        // Denied with a rationale: the app explains, and OK asks again.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(fine, true);
        // Feeds the denial straight into the callback; the pause and resume that follow take the
        // screen through onResume before the dialog is expected.
        splash.onRequestPermissionsResult(100, new String[]{fine}, new int[]{PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        AlertDialog rationale = alert();
        assertEquals(splash.getString(R.string.permission_deny), shadowOf(rationale).getMessage().toString());
        // The current request object is kept so a new request can be told apart by identity, since
        // its permission array would be equal.
        Object firstRequest = shadowOf(splash).getLastRequestedPermission();
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> firstRequest != shadowOf(splash).getLastRequestedPermission()));

        // Denied for good: only the app's settings help, or exit.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(fine, false);
        splash.onRequestPermissionsResult(100, new String[]{fine}, new int[]{PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        AlertDialog never = alert();
        assertEquals(splash.getString(R.string.permission_never_show), shadowOf(never).getMessage().toString());
        never.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button on the final dialog starts the system's app-details settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted(splash).getAction());
    }

    @Test
    public void newerAppVersionAsksToUpdateAndLaterGoesOn() {
        // Reporting version 34 instead of 33 makes the splash offer an update; finally puts 33
        // back for the other tests.
        server.setAndroidVersion(34);
        try {
            SplashScreen splash = launch();
            // Negative means later, so the splash carries on to home.
            alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        } finally {
            server.setAndroidVersion(33);
        }
    }

    @Test
    public void categoryVersionNotNewerIsNotFetched() {
        AppUtils.setCurrentCategoryVersion(2);
        startApp();
        assertTrue(MySingleton.getInstance().getDatabase().getCategoryList().isEmpty());
    }

    @Test
    public void serverDownOffersRetryAndCancel() throws Exception {
        String dead;
        // Binds a free port and closes it at once, leaving an address where nothing listens, so
        // requests there fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            dead = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        String api = app().getString(R.string.api_version);
        AppUtils.setServerAddress(dead, api);
        SplashScreen splash = launch();
        // Negative cancels: the splash finishes without opening home.
        alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(waitFor(splash::isFinishing));

        splash = launch();
        AlertDialog down = alert();
        // The app is pointed back at the working server while the dialog is up, so retry succeeds
        // and home opens.
        AppUtils.setServerAddress(server.baseUrl(), api);
        down.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void syncReplyThatFailsToApplyOffersRetry() throws Exception {
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            // Answers every path with status 200 and the two-byte body {}, a reply the splash
            // receives but cannot apply, which must show problem_error1.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        broken.start();
        try {
            AppUtils.setServerAddress("http://127.0.0.1:" + broken.getAddress().getPort() + "/", app().getString(R.string.api_version));
            launch();
            assertEquals(app().getString(R.string.problem_error1), shadowOf(alert()).getMessage().toString());
        } finally {
            broken.stop(0);
        }
    }

    @Test
    public void refusedSessionIsClearedAndHomeOffersLogin() {
        // A stored session the server is expected to refuse; start-up must log out and drop the
        // key.
        PrefManager.putBoolean("logged_acc", true);
        PrefManager.putString("active_key", "0123456789abcdef");
        PrefManager.putString("userId", "1");
        MainActivity main = startApp();
        assertFalse(AppUtils.isLoggedIn());
        assertNull(PrefManager.getString("active_key"));
        RecyclerView drawer = main.findViewById(R.id.drawerList);
        waitFor(() -> drawer.getChildCount() > 0);
        // With nobody logged in, the first drawer row shows the login entry.
        assertEquals(main.getString(R.string.ac_login), ((TextView) drawer.getChildAt(0).findViewById(R.id.profile_text)).getText().toString());
    }
}
