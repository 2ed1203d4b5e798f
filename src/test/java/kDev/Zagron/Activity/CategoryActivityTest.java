/*
 * Exercises the category screen end to end: opening a category from the home grid, tabs and
 * sub-category chips, the basket drawer and its totals, the product popup's variants, and dinar
 * and dollar formatting around the free-delivery threshold. Static helpers find views by id and
 * text, read the basket drawer as one string, and climb from a view to its list row. Cart contents
 * live in the app database, so a basket built on one screen is seen again after a fresh start or a
 * recreate.
 */
package kDev.Zagron.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import kDev.Zagron.AppTestBase;
import kDev.Zagron.Model.Events.FlagHolder;
import kDev.Zagron.Model.Data.OrderItem;
import kDev.Zagron.R;
import kDev.Zagron.Service.MySingleton;
import kDev.Zagron.Util.AppDatabase;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.DeliveryResult;
import kDev.Zagron.Util.PriceCalculator;
import kDev.Zagron.Views.ProductPopupDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class CategoryActivityTest extends AppTestBase {

    /** Taps the home grid's tile of the category at index and opens the screen it starts. */
    public static CategoryActivity openCategory(MainActivity home, int index) {
        // The tap yields the start intent, which is then opened; the screen counts as ready once
        // any product title shows in its pager.
        CategoryActivity screen = open(CategoryActivity.class, tapCategory(home, index));
        assertTrue(waitFor(() -> find(screen.findViewById(R.id.pager), R.id.title_product, null) != null));
        return screen;
    }

    private static Intent tapCategory(MainActivity home, int index) {
        RecyclerView grid = home.findViewById(R.id.categoryList);
        // Waits for the grid to bind the row at index, since findViewHolderForAdapterPosition
        // returns null until then.
        assertTrue(waitFor(() -> grid.findViewHolderForAdapterPosition(index) != null));
        grid.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.title_product).performClick();
        // The click only records a start request; the intent returned is that request.
        return nextStarted(home);
    }

    public static TextView find(android.app.Activity screen, String text) {
        // Searches the whole window with id 0, so any text view showing the text matches.
        return find(screen.getWindow().getDecorView(), 0, text);
    }

    /** The first text view with the given id (any id if 0) showing the text (any text if null). */
    public static TextView find(View root, int id, String text) {
        // The root is checked before its children, so the walk is depth-first in child order and
        // the first match in that order wins; contentEquals compares characters, so styled text
        // still matches.
        if (root instanceof TextView && (id == 0 || root.getId() == id) && (text == null || text.contentEquals(((TextView) root).getText()))) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), id, text);
            if (found != null) return found;
        }
        // null when nothing in the subtree matches.
        return null;
    }

    /** The basket drawer's rows as "name x count". */
    public static String basket(CategoryActivity screen) {
        RecyclerView rows = screen.findViewById(R.id.basketListCategory);
        // Waits until any pending layout has finished so the children reflect the latest basket;
        // waitFor's result is not checked here.
        waitFor(() -> !rows.isComputingLayout());
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Example: rows for A with 2 and B with 1 give "A x2, B x1", and an empty drawer gives
            // "".
            out.append(i > 0 ? ", " : "").append(((TextView) row.findViewById(R.id.nameProduct)).getText())
                    .append(" x").append(((TextView) row.findViewById(R.id.text_number)).getText());
        }
        return out.toString();
    }

    /** The list row (grid card, basket row, list entry) that holds the view. */
    public static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
        // v is now the direct child of the RecyclerView or AdapterView; the view passed in must
        // sit inside one of those for the climb to stop.
        return v;
    }

    static View basketRow(CategoryActivity screen, String name) {
        // Waits for a row named name to appear, since the drawer may update after the tap that
        // added the product.
        waitFor(() -> find(screen.findViewById(R.id.basketListCategory), R.id.nameProduct, name) != null);
        return row(find(screen.findViewById(R.id.basketListCategory), R.id.nameProduct, name));
    }

    public static View card(CategoryActivity screen, String name) {
        return row(find(screen.findViewById(R.id.pager), R.id.title_product, name));
    }

    static String text(CategoryActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Opening category 2 should select the third of three tabs; tapping the "Juice" chip
     * highlights it and lists that sub-category's products.
     */
    @Test
    public void browseCategoryOnChosenTabWithSubCategoryChips() {
        CategoryActivity screen = openCategory(startApp(), 2);
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals("250", ((TextView) card(screen, "Water").findViewById(R.id.price_product)).getText().toString());
        // View.NO_ID is -1, not the 0 wildcard, so only a text view without an id can match; the
        // chip is found by its text.
        TextView juice = find(screen.getWindow().getDecorView(), View.NO_ID, "Juice");
        juice.performClick();
        // 0xFFFFFFFF is opaque white as an ARGB colour, the chip's text colour once selected.
        assertEquals(0xFFFFFFFF, juice.getCurrentTextColor());
        assertEquals(2, juice.getTag());
        assertNotNull(find(screen, "Orange juice"));
    }

    /**
     * Two taps on one card make a quantity of 2; the basket must survive a fresh app start and
     * then be wiped by the clear button, both on screen and in the database.
     */
    @Test
    public void basketFromTapsToCheckoutSurvivesRestart() {
        CategoryActivity screen = openCategory(startApp(), 2);
        card(screen, "Water").findViewById(R.id.title_product).performClick();
        card(screen, "Water").findViewById(R.id.title_product).performClick();
        assertEquals("Water x2", basket(screen));
        // 2 × 250 = 500 subtotal; 500 + 3,000 delivery = 3,500 total.
        assertEquals("500", text(screen, R.id.openBasket));
        assertEquals("3,000", text(screen, R.id.delivery_price));
        assertEquals("3,500", text(screen, R.id.total_with_delivery));
        screen.findViewById(R.id.order_item).performClick();
        Intent order = nextStarted(screen);
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        // fromWhich 1 marks checkout as started from this screen's basket.
        assertEquals(1, order.getIntExtra("fromWhich", 0));

        // The app is started again and a different category is opened; the basket still reads
        // "Water x2" because the cart is kept in the database.
        CategoryActivity again = openCategory(startApp(), 0);
        assertEquals("Water x2", basket(again));
        again.findViewById(R.id.btn_clear).performClick();
        assertEquals("", basket(again));
        assertEquals(View.VISIBLE, again.findViewById(R.id.emptyBasket).getVisibility());
        assertTrue(MySingleton.getInstance().getDatabase().getCartItems().isEmpty());
    }

    /**
     * One tap adds 1 and plus makes 2; two minus taps reach 0, which removes the row, hides the
     * card's counter and empties the database.
     */
    @Test
    public void plusAndMinusChangeQuantityAndRemoveAtZero() {
        CategoryActivity screen = openCategory(startApp(), 2);
        card(screen, "Water").findViewById(R.id.title_product).performClick();
        basketRow(screen, "Water").findViewById(R.id.btn_increase).performClick();
        assertEquals("Water x2", basket(screen));
        // The card's counter follows changes made in the drawer.
        assertEquals("2", ((TextView) card(screen, "Water").findViewById(R.id.btn_value)).getText().toString());
        basketRow(screen, "Water").findViewById(R.id.btn_decrease).performClick();
        basketRow(screen, "Water").findViewById(R.id.btn_decrease).performClick();
        assertEquals("", basket(screen));
        assertEquals(View.GONE, card(screen, "Water").findViewById(R.id.btn_value).getVisibility());
        assertTrue(MySingleton.getInstance().getDatabase().getCartItems().isEmpty());
    }

    /**
     * The screen is only created and started, so the event below arrives before it is resumed or
     * shows a page.
     */
    @Test
    public void refreshBeforeThePageAndRotationKeepBasketAndCardsInStep() {
        ActivityController<CategoryActivity> controller = Robolectric.buildActivity(CategoryActivity.class, tapCategory(startApp(), 2)).create().start();
        // Writes two of product 1 straight to the database; posting the FlagHolder is what makes
        // the screen reload its basket.
        MySingleton.init(app()).openWritable(true).addOrderItem(1, 2);
        EventBus.getDefault().post(new FlagHolder());
        // The total already reads 4,000 before resume, so the refresh does not wait for the page.
        assertEquals("4,000", text(controller.get(), R.id.openBasket));

        controller.postCreate(null).resume().visible();
        assertTrue(waitFor(() -> find(controller.get().findViewById(R.id.pager), R.id.title_product, "Water") != null));
        // recreate replaces the activity, so the screen is fetched again from the controller.
        controller.recreate();
        CategoryActivity screen = controller.get();
        assertTrue(waitFor(() -> find(screen.findViewById(R.id.pager), R.id.title_product, "Water") != null));
        card(screen, "Water").findViewById(R.id.title_product).performClick();
        basketRow(screen, "Water").findViewById(R.id.btn_increase).performClick();
        // Apples comes from the database write and Water from the taps after recreation; both are
        // kept in one basket.
        assertEquals("Apples x2, Water x2", basket(screen));
        assertEquals("2", ((TextView) card(screen, "Water").findViewById(R.id.btn_value)).getText().toString());
    }

    /**
     * Taps the card image to open the popup; one add goes to the first variant, then two adds go
     * to the second variant once it is picked.
     */
    @Test
    public void popupSetsQuantityPerVariant() {
        CategoryActivity screen = openCategory(startApp(), 2);
        card(screen, "Orange juice").findViewById(R.id.img_product).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof ProductPopupDialog);
        RecyclerView variants = popup.findViewById(R.id.rv_product_children);
        assertTrue(waitFor(() -> variants.getChildCount() == 2));
        popup.findViewById(R.id.add_to_cart).performClick();
        variants.getChildAt(1).performClick();
        popup.findViewById(R.id.add_to_cart).performClick();
        popup.findViewById(R.id.add_to_cart).performClick();
        // The popup price covers the selected variant only: 2 × 3,000 = 6,000.
        assertEquals("6,000", ((TextView) popup.findViewById(R.id.price_product)).getText().toString());
        popup.dismiss();
        // The basket updates after the popup closes; 7,750 − 6,000 leaves 1,750 for the single
        // Orange juice.
        assertTrue(waitFor(() -> basket(screen).equals("Orange juice x1, Orange juice 2 l x2")));
        assertEquals("7,750", text(screen, R.id.openBasket));
    }

    @Test
    public void dollarPricesUseTheServersRate() {
        AppUtils.setUseDinar(false);
        CategoryActivity screen = openCategory(startApp(), 2);
        // The figures match 1300 dinar per dollar: 250 / 1300 ≈ 0.192 → $0.19, 1,750 / 1300 ≈
        // 1.346 → $1.35, 3,000 / 1300 ≈ 2.308 → $2.31.
        assertEquals("$0.19", ((TextView) card(screen, "Water").findViewById(R.id.price_product)).getText().toString());
        card(screen, "Orange juice").findViewById(R.id.title_product).performClick();
        assertEquals("$1.35", text(screen, R.id.openBasket));
        assertEquals("$2.31", text(screen, R.id.delivery_price));
    }

    /**
     * Checks the free-delivery boundary with a one-item cart at the given price, first in dinar
     * and then in dollars at a fixed rate of 1300.
     */
    @Test
    public void deliveryIsFreeFromTheThresholdInDinarAndDollars() {
        // Clears cached rates so settings from earlier tests do not affect the formatting.
        AppUtils.clearCachedRates();
        // The summary reads "delivery subtotal total": 149,999 still pays 3,000 for 152,999, while
        // at 150,000 delivery is free and the total equals the subtotal.
        assertEquals("3,000 149,999 152,999", summary("149,999"));
        assertEquals(app().getString(R.string.free_delivery) + " 150,000 150,000", summary("150,000"));
        assertEquals("1,500,000", AppUtils.formatNumberText("1500000"));

        // With raw prices off and the default rate set, amounts are converted to dollars; the
        // cache is cleared again so the new rate is read.
        AppDatabase.useRawPrices = false;
        AppDatabase.defaultExchangeRate = new java.math.BigDecimal(1300);
        AppUtils.clearCachedRates();
        assertEquals("$0.19", AppUtils.formatNumberText("250"));
        // 2,600 / 1300 is exactly 2, shown without cents.
        assertEquals("$2", AppUtils.formatNumberText("2600"));
        // 150,000 / 1300 ≈ 115.38 is the threshold in dollars; $115.37 pays $2.31 for $117.68,
        // while $115.38 already counts as free.
        assertEquals("$2.31 $115.37 $117.68", summary("$115.37"));
        assertEquals(app().getString(R.string.free_delivery) + " $115.38 $115.38", summary("$115.38"));
    }

    private static String summary(String price) {
        // A single item of quantity 1 whose price string is passed already formatted.
        ArrayList<OrderItem> items = new ArrayList<>(Arrays.asList(new OrderItem(1, "A", price, "", 1)));
        // The base delivery fee is passed in, so the label shows that fee or the free-delivery
        // text.
        DeliveryResult r = PriceCalculator.buildCartSummary(app(), items, AppUtils.getBaseDeliveryFee(app()));
        assertFalse(r.isEmpty);
        return r.deliveryLabel + " " + r.subtotal + " " + r.total;
    }
}
