/*
 * Drives a signed-in shopper from login through checkout to pick a saved address, then checks
 * where that choice lands: the app's local selection, the test server's current address, the
 * picker's result and the checkout label. The server is seeded first so that the sync after login
 * has a user and an address to fetch.
 */
package kDev.Zagron.Activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import kDev.Zagron.AppTestBase;
import kDev.Zagron.R;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.CryptoUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressActivityTest extends AppTestBase {
    private static final String PHONE = "07501234567", PASSWORD = "secret1";

    @Test
    public void anAddressPickedAtCheckoutIsStoredAsCurrentAndSentToTheServer() {
        // The user is stored with the same header signature the app builds from the password, so
        // the later login with PASSWORD matches it.
        server.addUser(PHONE, "Sara Ali", CryptoUtils.buildHeaderSignature(PASSWORD, app()));
        // Seeds address id 2, which the assertions below expect back from both the local selection
        // and the server.
        server.addAddress(PHONE, 2, "Office", "Main Street");
        LoginActivity login = open(LoginActivity.class, drawer(startApp(), R.string.ac_login));
        // The sync after login brings the saved address.
        MainActivity main = open(MainActivity.class, nextStarted(open(SplashScreen.class, logIn(login, PHONE, PASSWORD))));

        OrderActivity order = open(OrderActivity.class, new Intent(main, OrderActivity.class));
        order.findViewById(R.id.selectedLocation).performClick();
        // The picker intent is kept because the result is later delivered against it.
        Intent picker = nextStarted(order);
        AddressActivity addresses = open(AddressActivity.class, picker);
        RecyclerView list = addresses.findViewById(R.id.address_list);
        assertTrue(waitFor(() -> list.getChildCount() == 1));
        // Tapping the row's title selects the address; the list must first hold exactly the one
        // seeded row.
        list.getChildAt(0).findViewById(R.id.title_home).performClick();

        assertEquals(2, AppUtils.getSelectedDelivery());
        assertTrue(waitFor(addresses::isFinishing));
        assertEquals(2, server.currentAddress(PHONE));
        assertEquals(Activity.RESULT_OK, shadowOf(addresses).getResultCode());
        // Robolectric does not route the picker's result back on its own, so it is handed to the
        // checkout screen here, which then labels the address as "title: street".
        shadowOf(order).receiveResult(picker, Activity.RESULT_OK, null);
        assertEquals("Office: Main Street", ((TextView) order.findViewById(R.id.selectedLocation)).getText().toString());
    }
}
