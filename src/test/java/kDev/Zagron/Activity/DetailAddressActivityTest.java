/*
 * Covers the address map screen for a signed-in shopper: saving a home address from a location
 * fix, and deleting it again. Each test checks the screen's result, the address record on the test
 * server and the locally stored selection.
 */
package kDev.Zagron.Activity;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.junit.Test;

import kDev.Zagron.R;
import kDev.Zagron.Util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailAddressActivityTest extends ShopperTestBase {

    @Test
    public void locationFixFillsStreetAndSaveStoresAddress() {
        login();
        DetailAddressActivity map = saveHome();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        // The home address is kept on the server under key "1".
        JsonObject home = server.userData(PHONE).getAsJsonObject("addresses").getAsJsonObject("1");
        assertEquals("Salim Street No:14", home.get("Street").getAsString());
        assertEquals("7", home.get("Door").getAsString());
        // The latitude is a double, so it is compared within 1e-6.
        assertEquals(35.5614, home.get("Latitude").getAsDouble(), 1e-6);
        assertEquals(1, AppUtils.getSelectedDelivery());
        assertEquals("Home", AppUtils.getSavedLocation(1).getTitle());
    }

    @Test
    public void savedAddressIsDeleted() {
        login();
        saveHome();
        DetailAddressActivity map = openMap(1, true);
        // Waits until the saved door number has loaded and the delete icon is enabled, so the
        // click is not lost.
        assertTrue(waitFor(() -> text(map, R.id.door_number).equals("7") && map.findViewById(R.id.icon_img).isEnabled()));
        map.findViewById(R.id.icon_img).performClick();
        assertTrue(waitFor(map::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals(0, server.userData(PHONE).getAsJsonObject("addresses").size());
        assertNull(AppUtils.getSavedLocation(1));
        // Once the selected address is deleted, the selection reads -1.
        assertEquals(-1, AppUtils.getSelectedDelivery());
    }
}
