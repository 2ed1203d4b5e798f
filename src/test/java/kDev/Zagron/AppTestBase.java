package kDev.Zagron;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import kDev.Zagron.Activity.LoginActivity;
import kDev.Zagron.Activity.MainActivity;
import kDev.Zagron.Activity.SplashScreen;
import kDev.Zagron.Model.Events.Notfi.NotificationView;
import kDev.Zagron.Model.Events.Notfi.TokenSender;
import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Service.MySingleton;
import kDev.Zagron.Util.AppDatabase;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.PrefManager;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the stand-in server for every test and points the app at it before Robolectric makes the
 * application. The app keeps its stores in static fields; they are cleared after each test, so
 * that the next test's application starts them again as a fresh install would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("zagron.server", server.baseUrl());
        System.setProperty("zagron.geocode", server.baseUrl() + "maps/api/geocode/json");
    }

    /** As on a device, the jobs run in services the system lists as running (Ion answers only those). */
    @Before
    public void jobServicesRun() {
        java.util.List<ActivityManager.RunningServiceInfo> running = new java.util.ArrayList<>();
        for (Class<?> type : new Class<?>[]{TokenSender.class, NotificationView.class}) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app(), type);
            running.add(info);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    @After
    public void clearAppStatics() throws Exception {
        clear(MySingleton.class, "instance");
        clear(AnalyticsTracker.class, "instance");
        clear(PrefManager.class, "prefs");
        AppDatabase.useRawPrices = true;
        AppDatabase.defaultExchangeRate = new BigDecimal(1200);
        AppUtils.clearCachedRates();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, moving its clock along, until the condition holds or 15 s pass. */
    protected static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** The screen that the given one starts next, once it has started one. */
    protected static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        assertTrue("no screen was started", waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
        return next[0];
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the home screen's drawer entry with the given title and returns the screen it starts. */
    protected static Intent drawer(Activity main, int title) {
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(R.id.drawerList);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView row = list.getChildAt(i).findViewById(R.id.profile_text);
            if (main.getString(title).contentEquals(row.getText())) {
                row.performClick();
                return nextStarted(main);
            }
        }
        throw new AssertionError("no drawer entry " + main.getString(title));
    }

    /** Types phone and password into the login screen and taps log in; returns the screen it opens next. */
    protected static Intent logIn(LoginActivity login, String phone, String password) {
        ((TextView) login.findViewById(R.id.mobileNumer)).setText(phone);
        ((TextView) login.findViewById(R.id.text_password)).setText(password);
        login.findViewById(R.id.login_to_account).performClick();
        return nextStarted(login);
    }

    /** The app's start as a user sees it: the launcher opens the splash, which syncs and opens home. */
    protected static MainActivity startApp() {
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        SplashScreen splash = open(SplashScreen.class, launch);
        Intent next = nextStarted(splash);
        return open(MainActivity.class, next);
    }
}
