/*
 * Shared steps for tests of a logged-in shopper, built on AppTestBase. login starts the app,
 * registers the user on the test server and logs in through the real login screen. basket writes
 * an item straight into the app's database. saveHome drives the address map screen from a
 * simulated GPS fix through the form to save, waiting on the looper at each step that depends on a
 * reply.
 */
package kDev.Zagron.Activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import kDev.Zagron.AppTestBase;
import kDev.Zagron.R;
import kDev.Zagron.Service.MySingleton;
import kDev.Zagron.Util.CryptoUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A registered user who logs in, fills the basket and saves a home address on the map screen. */
abstract class ShopperTestBase extends AppTestBase {
    /**
     * Plain values typed into the login screen; only the server copy of the password is signed.
     */
    static final String PHONE = "07501234567", PASSWORD = "secret1";

    static void login() {
        startApp();
        // The server stores the CryptoUtils signature of PASSWORD, while the login below types the
        // plain PASSWORD, and the login must still succeed.
        server.addUser(PHONE, "Sara Ahmed", CryptoUtils.buildHeaderSignature(PASSWORD, app()));
        LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
        // A successful login opens the splash screen next, which is checked by class name.
        assertEquals(SplashScreen.class.getName(), logIn(login, PHONE, PASSWORD).getComponent().getClassName());
    }

    static void basket(int productId, int count) {
        // Adds the item through the app's own database handle, skipping the product screens.
        MySingleton.init(app()).openWritable(true).addOrderItem(productId, count);
    }

    static DetailAddressActivity openMap(int type, boolean edit) {
        // Type and Type_E are passed unchanged as extras; saveHome uses type 1 with edit false.
        return open(DetailAddressActivity.class, new Intent(app(), DetailAddressActivity.class).putExtra("Type", type).putExtra("Type_E", edit));
    }

    /** The device reports a GPS fix near Salim Street 14 (the stand-in geocoder's nearest place). */
    static void fix(android.app.Activity screen) {
        // Runs pending main-looper work first, so whatever the screen queued on start is done
        // before the fix arrives.
        ShadowLooper.idleMainLooper();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(35.5614);
        location.setLongitude(45.4375);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Adds the home address as the map screen does: a fix, the form, save. */
    static DetailAddressActivity saveHome() {
        DetailAddressActivity map = openMap(1, false);
        fix(map);
        // The title appears only after the fix has been looked up through the test server's
        // geocode path, so it must be awaited.
        assertTrue(waitFor(() -> text(map, R.id.location_title).equals("Salim Street")));
        map.findViewById(R.id.accept_loc).performClick();
        // Accepting the location fills the street field with the street and house number.
        assertTrue(waitFor(() -> text(map, R.id.address_street).equals("Salim Street No:14")));
        ((EditText) map.findViewById(R.id.door_number)).setText("7");
        map.findViewById(R.id.save).performClick();
        // Saving must finish the screen; waitFor gives up after about 15 seconds.
        assertTrue(waitFor(map::isFinishing));
        return map;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
