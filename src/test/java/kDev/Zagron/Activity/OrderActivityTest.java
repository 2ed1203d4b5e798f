/*
 * Tests checkout against the test server: placing an order, fees by delivery plan, a disabled
 * plan, the need for a slot and an address, an expired session, and the prompt shown to a
 * logged-out shopper. Most tests log in, may save a home address, add basket items and open
 * checkout as the basket does, then check the screen and the orders stored on the server. The
 * server's plan switch is shared state, so it is turned back on after every test.
 */
package kDev.Zagron.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kDev.Zagron.R;
import kDev.Zagron.Service.MySingleton;
import kDev.Zagron.Util.PrefManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderActivityTest extends ShopperTestBase {

    @After
    public void enablePlans() {
        // Undoes setPlanEnabled("type_1", false) from the disabled-plan test.
        server.setPlanEnabled("type_1", true);
    }

    /** Checkout as the basket opens it, once the delivery plans have loaded. */
    private static OrderActivity checkout() {
        OrderActivity order = open(OrderActivity.class, new Intent(app(), OrderActivity.class).putExtra("fromWhich", 1));
        assertTrue(waitFor(() -> text(order, R.id.tomorrowDeliveryAt).equals("Tomorrow")));
        return order;
    }

    private static void pickSlot(int index) {
        // The slot list sits in the latest dialog, opened by clicking a delivery option.
        RecyclerView times = ShadowDialog.getLatestDialog().findViewById(R.id.times);
        assertTrue(waitFor(() -> times.getChildCount() > index));
        times.getChildAt(index).findViewById(R.id.title).performClick();
    }

    private static AlertDialog nextAlert(AlertDialog before) {
        AlertDialog[] shown = new AlertDialog[1];
        // The one-element array lets the lambda record the dialog it saw; waiting goes on until an
        // alert other than before is shown.
        assertTrue(waitFor(() -> (shown[0] = ShadowAlertDialog.getLatestAlertDialog()) != before && shown[0] != null));
        return shown[0];
    }

    private static JsonArray orders() {
        return server.userData(PHONE).getAsJsonArray("orders");
    }

    @Test
    public void orderPlacedEmptiesBasketAndReachesServer() {
        login();
        saveHome();
        basket(1, 2);
        basket(4, 1);
        OrderActivity order = checkout();
        // The saved home address is preselected.
        assertEquals("Home: Salim Street No:14", text(order, R.id.selectedLocation));
        order.findViewById(R.id.tomorrowDeliveryAt).performClick();
        pickSlot(1);
        // Slot 1 of tomorrow's list reads "01 - 02 PM".
        assertTrue(waitFor(() -> text(order, R.id.setTimeTomorrowDeliveryAt).equals("01 - 02 PM")));
        order.findViewById(R.id.icon_img).performClick();
        // The note icon opens a dialog whose text is saved into the order.
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) note.findViewById(R.id.note)).setText("Ring twice");
        note.findViewById(R.id.save).performClick();
        order.findViewById(R.id.order_item).performClick();
        // The order button shows a confirmation alert, and its positive button places the order.
        nextAlert(note).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted(order).getComponent().getClassName());
        assertTrue(MySingleton.init(app()).getDatabase().getCartItems().isEmpty());
        JsonObject placed = orders().get(0).getAsJsonObject();
        // Items map product id to quantity: two of product 1 and one of product 4.
        assertEquals("{\"1\":2,\"4\":1}", placed.get("items").toString());
        assertEquals("type_3", placed.get("delivery_type").getAsString());
        assertEquals("01 - 02 PM", placed.get("delivery_time").getAsString());
        assertEquals("Ring twice", placed.get("note").getAsString());
        // Tomorrow's slot puts the order on plan type_3 with a 2,000 fee.
        assertEquals(2000, placed.get("fee").getAsInt());
        assertEquals("Salim Street No:14", placed.getAsJsonObject("address").get("Street").getAsString());
    }

    @Test
    public void deliveryFeeFollowsPlanAndIsFreeForLargeCarts() {
        login();
        saveHome();
        basket(4, 2);
        OrderActivity small = checkout();
        // Before any slot is picked the fee is 5,000, and 8,000 − 5,000 leaves a 3,000 subtotal.
        assertEquals("5,000", text(small, R.id.delivery_price));
        assertEquals("8,000", text(small, R.id.total_with_delivery));
        small.findViewById(R.id.todayDeliveryAt).performClick();
        pickSlot(0);
        // Picking today's first slot switches the fee to 3,000.
        assertEquals("3,000", text(small, R.id.delivery_price));

        // Adding 30 of product 5 and opening a second checkout gives a total of 183,000, past the
        // free-delivery threshold.
        basket(5, 30);
        OrderActivity large = checkout();
        assertEquals(app().getString(R.string.free_delivery), text(large, R.id.delivery_price));
        assertEquals("183,000", text(large, R.id.total_with_delivery));
        large.findViewById(R.id.order_item).performClick();
        assertNotNull(nextAlert(null));
        JsonObject placed = orders().get(0).getAsJsonObject();
        // The large order is placed on plan type_1 with a fee of 0.
        assertEquals("type_1", placed.get("delivery_type").getAsString());
        assertEquals(0, placed.get("fee").getAsInt());
    }

    @Test
    public void disabledPlanIsHiddenAndOrderNeedsSlotAndAddress() {
        server.setPlanEnabled("type_1", false);
        login();
        basket(1, 1);
        OrderActivity order = checkout();
        // With type_1 disabled, both the one-hour option and its price are hidden.
        assertEquals(View.GONE, order.findViewById(R.id.todayOneHourDelivery).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.todayOneHourDeliveryPrice).getVisibility());
        order.findViewById(R.id.order_item).performClick();
        // Ordering without a slot only shows a toast, not an alert.
        assertNotNull(ShadowToast.getLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        order.findViewById(R.id.tomorrowDeliveryAt).performClick();
        pickSlot(0);
        order.findViewById(R.id.order_item).performClick();
        AlertDialog noAddress = ShadowAlertDialog.getLatestAlertDialog();
        // With a slot but no saved address, the alert asks for a location; its positive button
        // opens the address list, and no order reaches the server.
        assertEquals(app().getString(R.string.select_loc_message), shadowOf(noAddress).getMessage().toString());
        noAddress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(AddressActivity.class.getName(), nextStarted(order).getComponent().getClassName());
        assertEquals(0, orders().size());
    }

    @Test
    public void refusedSessionShowsLoginWarningAndKeepsBasket() {
        login();
        saveHome();
        basket(1, 1);
        // Replacing the stored key with "expired" makes the server refuse the order.
        PrefManager.putString("active_key", "expired");
        OrderActivity order = checkout();
        order.findViewById(R.id.order_item).performClick();
        AlertDialog warning = nextAlert(null);
        assertEquals("Your session has ended, please log in again.", shadowOf(warning).getMessage().toString());
        // The basket keeps its item and no order is stored.
        assertEquals(1, MySingleton.init(app()).getDatabase().getCartItems().size());
        assertEquals(0, orders().size());
    }

    @Test
    public void loggedOutPromptOpensLoginOrSignUpAndLoginReturnsToCheckout() {
        startApp();
        basket(1, 1);
        Class<?>[] targets = {LoginActivity.class, SignUpVerifyActivity.class};
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
        // before holds the last prompt, so the second round waits for a new one.
        AlertDialog before = null;
        for (int i = 0; i < 2; i++) {
            OrderActivity order = checkout();
            AlertDialog prompt = before = nextAlert(before);
            assertEquals(app().getString(R.string.first_login_promp_order), shadowOf(prompt).getMessage().toString());
            // Positive leads to login and negative to sign-up verification; both set return_order.
            prompt.getButton(buttons[i]).performClick();
            assertEquals(targets[i].getName(), nextStarted(order).getComponent().getClassName());
            assertTrue(PrefManager.getBoolean("return_order"));
        }
        // Logged in, home takes the shopper back to checkout once.
        login();
        // After login, starting home next starts checkout and clears return_order, so the return
        // to checkout happens once.
        assertEquals(OrderActivity.class.getName(), nextStarted(startApp()).getComponent().getClassName());
        assertFalse(PrefManager.getBoolean("return_order"));
    }
}
