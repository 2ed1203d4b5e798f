/*
 * Walks the app's launch the way a device would and reports where it ends up. The server starts
 * and its address goes into system properties before the application is created. start then
 * resolves the launcher activity, builds each screen with run and follows await from screen to
 * screen until none starts another. The last screen's visible texts and any showing dialog are
 * printed, and its decor view is drawn into a PNG. The server is stopped in finally even if a step
 * throws.
 */
package kDev.Zagron;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a phone start: runs the stand-in server, resolves the launcher intent,
 * runs each screen the app opens, then prints the last one's visible texts and saves its picture
 * to target/start.png. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static StubServer server;

    /** Runs before Robolectric makes the application, which reads the server setting. */
    @BeforeClass
    public static void startServer() throws Exception {
        // The port comes from the stubserver.port property; the default 0 lets the system pick a
        // free port.
        server = StubServer.start(Integer.getInteger("stubserver.port", 0));
        System.setProperty("zagron.server", server.baseUrl());
        // Geocoding is sent to the same server under its maps path.
        System.setProperty("zagron.geocode", server.baseUrl() + "maps/api/geocode/json");
    }

    @Test
    public void start() throws Exception {
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
            // Takes the first launcher match and sets it as the component, because run loads the
            // class from the component name.
            launch.setClassName(app, found.get(0).activityInfo.name);
            Activity screen = run(launch);
            // Each pass builds the screen the current one started; the loop ends when await
            // returns null.
            for (Intent next; (next = await(screen)) != null; ) {
                screen = run(next);
            }
            System.out.println("Screen: " + screen.getClass().getName());
            printTexts(screen.getWindow().getDecorView());
            // The latest dialog may already be dismissed, so only a showing one is printed.
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
            View root = screen.getWindow().getDecorView();
            // Width and height are kept at least 1, because createBitmap rejects a zero size, as
            // on a view never laid out.
            Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            File out = new File("target/start.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Picture: " + out.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity run(Intent intent) throws ClassNotFoundException {
        // Requires an explicit component; an intent without one makes getComponent null and this
        // throws.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("Starting " + type.getName());
        // setup takes the screen through create, start, resume and visible, so it is drawn and its
        // start-up work is queued.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the screen's requests finish; returns the screen it opens next, if any. */
    private static Intent await(Activity screen) throws InterruptedException {
        // Up to 300 rounds of 50 ms looper time plus 50 ms real sleep, about 15 s; the sleep lets
        // network threads deliver their replies.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent next = shadowOf(screen).getNextStartedActivity();
            // A started intent without a component is not followed, and waiting goes on.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void printTexts(View view) {
        // Anything not VISIBLE is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
