/*
 * Robolectric tests for the account screens that deal with orders: the order list with its cancel
 * button, date and paid filters, order tracking and the payment report. Each test calls logIn
 * first, which seeds one fixed user and stores the home screen in home. fromAccount opens screens
 * from that home screen, so it needs logIn to have run. Orders and their statuses are seeded
 * straight on the server. headers then waits until the list has laid out exactly the expected
 * number of order headers and returns them top to bottom, which puts the newest order first.
 */
package kDev.Zagron.Activity.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import kDev.Zagron.Activity.LoginActivity;
import kDev.Zagron.Activity.MainActivity;
import kDev.Zagron.Activity.SplashScreen;
import kDev.Zagron.AppTestBase;
import kDev.Zagron.R;
import kDev.Zagron.Service.MySingleton;
import kDev.Zagron.Util.CryptoUtils;
import kDev.Zagron.Util.PrefManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that the order list lays out every header. */
@Config(qualifiers = "h2000dp")
public class OrdersTest extends AppTestBase {
    /**
     * Every test logs in as this one user, so the orders it seeds are the ones the screens load.
     */
    private static final String PHONE = "07701112233", PASSWORD = "secret1";

    /**
     * Set by logIn; fromAccount reads it, so it is null until logIn has run.
     */
    private MainActivity home;

    /** A seeded user logs in from the home drawer; the app restarts from the splash to home. */
    private void logIn() {
        // The app is started before the user is seeded; the server only needs the user by the time
        // the login is submitted.
        MainActivity main = startApp();
        server.addUser(PHONE, "Sara Ali", CryptoUtils.buildHeaderSignature(PASSWORD, app()));
        LoginActivity login = open(LoginActivity.class, drawer(main, R.string.ac_login));
        // The login leads to the splash screen, which then starts home; that home screen is what
        // the drawer is opened from later.
        home = open(MainActivity.class, nextStarted(open(SplashScreen.class, logIn(login, PHONE, PASSWORD))));
    }

    /** Opens the account screen from the drawer, taps its menu entry at that index and opens the screen it starts. */
    private <T extends Activity> ActivityController<T> fromAccount(int item, Class<T> type) {
        AccountActivity account = open(AccountActivity.class, drawer(home, R.string.ac_account));
        ((LinearLayout) account.findViewById(R.id.buttons)).getChildAt(item).findViewById(R.id.title_button).performClick();
        return Robolectric.buildActivity(type, nextStarted(account)).setup();
    }

    /** The order headers the list shows once it holds that many. */
    private static List<View> headers(Activity screen, int count) {
        ExpandableListView list = screen.findViewById(R.id.mainList);
        assertTrue(waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == count
                && list.getChildCount() == count));
        List<View> views = new ArrayList<>();
        for (int i = 0; i < count; i++) views.add(list.getChildAt(i));
        return views;
    }

    private static String text(View header, int id) {
        return ((TextView) header.findViewById(id)).getText().toString();
    }

    /**
     * The header text is the order_id string directly followed by the number, with nothing in
     * between.
     */
    private static String orderLabel(int orderId) {
        return app().getString(R.string.order_id) + orderId;
    }

    @Test
    public void myOrdersListsGroupedOrdersAndCancelsOneInItsFirstStatus() {
        logIn();
        int first = server.addOrder(PHONE, "2024-03-10 09:00:00", "1", "1", "4");
        int second = server.addOrder(PHONE, "2024-03-12 18:30:00", "6");
        // Status 2 is past the first status, so this order may no longer be cancelled.
        server.setOrderStatus(second, 2);
        // A cart item is stored locally to check that loading the orders leaves the cart alone.
        MySingleton.getInstance().getDatabase().addOrderItem(3, 2);

        ActivityController<OrderedActivity> screen = fromAccount(1, OrderedActivity.class);
        List<View> shown = headers(screen.get(), 2);
        // The newer order, from the 12th, is listed above the older one.
        assertEquals(orderLabel(second), text(shown.get(0), R.id.order_id));
        assertEquals(app().getString(R.string.jyakrayawa), text(shown.get(0), R.id.is_delivered));
        assertEquals(View.GONE, shown.get(0).findViewById(R.id.cancel_order).getVisibility());
        assertEquals(orderLabel(first), text(shown.get(1), R.id.order_id));
        // The first order was seeded with three item arguments, and its header shows a count of 2.
        assertEquals(app().getString(R.string.counts) + 2, text(shown.get(1), R.id.total_order_number));
        assertEquals(View.VISIBLE, shown.get(1).findViewById(R.id.cancel_order).getVisibility());
        // The cart still holds only the one locally added item.
        assertEquals(1, MySingleton.getInstance().getDatabase().getCartItems().size());

        OrderedActivity before = screen.get();
        shown.get(1).findViewById(R.id.cancel_order).performClick();
        // Cancelling recreates the screen, so the test waits for the controller to hold a new
        // activity before reading headers.
        assertTrue(waitFor(() -> screen.get() != before));
        View cancelled = headers(screen.get(), 2).get(1);
        // The cancelled order now shows the cancelled text, and its cancel button is hidden.
        assertEquals(app().getString(R.string.puchal_kraywa), text(cancelled, R.id.is_delivered));
        assertEquals(View.GONE, cancelled.findViewById(R.id.cancel_order).getVisibility());
    }

    @Test
    public void dateFilterKeepsOrdersFromStartOfFirstDayToEndOfLastDay() {
        logIn();
        // Orders one second before the range and at the first second after it check that both ends
        // of the range are inclusive.
        server.addOrder(PHONE, "2024-03-09 23:59:59", "6");
        int from = server.addOrder(PHONE, "2024-03-10 00:00:00", "6");
        int to = server.addOrder(PHONE, "2024-03-12 23:59:59", "6");
        server.addOrder(PHONE, "2024-03-13 00:00:00", "6");
        OrderedActivity screen = fromAccount(1, OrderedActivity.class).get();
        // All four orders show before any filter is applied.
        headers(screen, 4);

        // DatePickerDialog months count from 0, so month 2 is March, giving a range of the 10th to
        // the 12th.
        pickDate(screen, R.id.start_date, 2024, 2, 10);
        pickDate(screen, R.id.end_date, 2024, 2, 12);
        List<View> shown = headers(screen, 2);
        // The two orders inside the range remain, with the later one on top.
        assertEquals(orderLabel(to), text(shown.get(0), R.id.order_id));
        assertEquals(orderLabel(from), text(shown.get(1), R.id.order_id));

        // The "all data" menu entry drops the date filter and shows all four orders again.
        shadowOf(screen).clickMenuItem(R.id.all_data);
        headers(screen, 4);
    }

    /**
     * Taps the date button, sets the date on the picker it opens and confirms. It waits for the
     * picker to close, so a second call does not pick up this dialog.
     */
    private static void pickDate(Activity screen, int button, int year, int month, int day) {
        screen.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
    }

    @Test
    public void notPaidMenuHidesPaidOrders() {
        logIn();
        int delivered = server.addOrder(PHONE, "2024-03-10 09:00:00", "4");
        int open = server.addOrder(PHONE, "2024-03-11 09:00:00", "4");
        // Status 4 marks the order as paid.
        server.setOrderStatus(delivered, 4);
        OrderedActivity screen = fromAccount(1, OrderedActivity.class).get();
        // The paid order is the older one, so it is the second header.
        assertEquals(app().getString(R.string.paid), text(headers(screen, 2).get(1), R.id.is_paid));

        shadowOf(screen).clickMenuItem(R.id.not_paid);
        // After the not-paid filter only the open order is left.
        assertEquals(orderLabel(open), text(headers(screen, 1).get(0), R.id.order_id));
    }

    @Test
    public void cancellingAnOrderThatMovedOnIsRefused() {
        logIn();
        int order = server.addOrder(PHONE, "2024-03-10 09:00:00", "2");
        ActivityController<OrderedActivity> screen = fromAccount(1, OrderedActivity.class);
        View header = headers(screen.get(), 1).get(0);
        // The status changes on the server after the list was loaded, so the header still shows
        // the cancel button.
        server.setOrderStatus(order, 2);
        OrderedActivity before = screen.get();
        header.findViewById(R.id.cancel_order).performClick();
        assertTrue(waitFor(() -> screen.get() != before));
        // The server refuses the cancel, and the screen reloads with problem_error1 shown as a
        // toast.
        assertEquals(app().getString(R.string.problem_error1), ShadowToast.getTextOfLatestToast());
        View reloaded = headers(screen.get(), 1).get(0);
        // The reloaded header shows the server's new status, and the cancel button is hidden.
        assertEquals(app().getString(R.string.jyakrayawa), text(reloaded, R.id.is_delivered));
        assertEquals(View.GONE, reloaded.findViewById(R.id.cancel_order).getVisibility());
    }

    @Test
    public void refusedSessionAsksToLogInAgainAndLogsOut() {
        logIn();
        // A session key the server does not accept makes the order request fail.
        PrefManager.putString("active_key", "ended");
        OrderedActivity screen = fromAccount(1, OrderedActivity.class).get();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the alert returns to home and clears the logged-in flag.
        assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertFalse(PrefManager.getBoolean("logged_acc"));
    }

    @Test
    public void withoutOrdersTheListIsEmptyTrackingHasNothingAndReportHasNoData() {
        logIn();
        OrderedActivity orders = fromAccount(1, OrderedActivity.class).get();
        // An empty order list shows no error alert.
        headers(orders, 0);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // Account entry 3 is tracking; with no order to track the screen closes itself after a
        // toast.
        TrackingOrderActivity tracking = fromAccount(3, TrackingOrderActivity.class).get();
        assertTrue(waitFor(tracking::isFinishing));
        assertEquals(app().getString(R.string.no_tracking), ShadowToast.getTextOfLatestToast());

        // Account entry 5 is the payment report, which shows no_data when there are no orders.
        PaymentActivity payment = fromAccount(5, PaymentActivity.class).get();
        TextView report = payment.findViewById(R.id.report);
        assertTrue(waitFor(() -> report.getText().toString().equals(app().getString(R.string.no_data))));
    }

    @Test
    public void trackingShowsTheCurrentOrderAndItsSteps() {
        logIn();
        int order = server.addOrder(PHONE, "2024-03-10 09:00:00", "5");
        // Status 3 is the order's third step.
        server.setOrderStatus(order, 3);
        TrackingOrderActivity screen = fromAccount(3, TrackingOrderActivity.class).get();
        TextView number = screen.findViewById(R.id.num_order);
        // The tracked number is padded to five digits, for example order 7 shows as "#00007".
        assertTrue(waitFor(() -> number.getText().toString().equals(String.format("#%05d", order))));
        int[] rows = {R.id.row1, R.id.row2, R.id.row3, R.id.row4};
        for (int i = 0; i < rows.length; i++) {
            View marker = ((LinearLayout) screen.findViewById(rows[i])).getChildAt(0);
            // The steps up to the current one get a background marker; for status 3 rows 1 to 3
            // are marked and row 4 is not.
            assertEquals("step " + (i + 1), i < 3, marker.getBackground() != null);
        }
    }

    @Test
    public void paymentReportShowsTheUsersOrdersInDinar() {
        logIn();
        int paid = server.addOrder(PHONE, "2024-03-10 09:00:00", "5");
        // The unpaid order holds two items and makes up the due total of 3,000 IQD.
        int due = server.addOrder(PHONE, "2024-03-11 09:00:00", "4", "4");
        server.setOrderStatus(paid, 4);
        PaymentActivity screen = fromAccount(5, PaymentActivity.class).get();
        TextView report = screen.findViewById(R.id.report);
        assertTrue(waitFor(() -> report.getText().toString().contains("Due: 3,000 IQD")));
        String text = report.getText().toString();
        // The report lists the oldest order first, with its date, amount in dinar and paid state,
        // and separates entries with a blank line.
        assertTrue(text, text.contains("Order #" + paid + " (2024-03-10 09:00:00): 6,000 IQD, paid\n\nOrder #" + due));
    }
}
