/*
 * Tests the home screen: the category grid opens a category, a product tapped there appears in the
 * home basket with its total, plus and minus work down to empty, and checkout and login open from
 * home. A second test covers product search adding to the basket. The cart database links the
 * category screen to the home basket.
 */
package kDev.Zagron.Activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import kDev.Zagron.AppTestBase;
import kDev.Zagron.Model.Data.OrderItem;
import kDev.Zagron.R;
import kDev.Zagron.Service.MySingleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {

    private static View row(RecyclerView list, int i) {
        // Fails, naming the row index, unless the list shows more than i children in time.
        assertTrue("row " + i + " not shown", waitFor(() -> list.getChildCount() > i));
        return list.getChildAt(i);
    }

    private static View find(View view, String title) {
        // Any view with the title_product id is treated as a TextView; the search is depth-first
        // from view and needs an exact text match.
        if (view.getId() == R.id.title_product && title.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), title);
            if (found != null) return found;
        }
        // null when nothing in the subtree has that title.
        return null;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsCategoriesDrawerAndBasket() {
        MainActivity main = startApp();
        RecyclerView grid = main.findViewById(R.id.categoryList);
        View dairy = row(grid, 1);
        assertEquals("Dairy", ((TextView) dairy.findViewById(R.id.title_product)).getText().toString());
        dairy.findViewById(R.id.title_product).performClick();
        Intent category = nextStarted(main);
        assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
        // Dairy is tile 1, so the category starts with position 1 and selects tab 1.
        assertEquals(1, category.getIntExtra("position", 0));

        // setup runs the category screen through create, start and resume.
        ActivityController<CategoryActivity> shelf = Robolectric.buildActivity(CategoryActivity.class, category).setup();
        assertEquals(1, ((TabLayout) shelf.get().findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertTrue(waitFor(() -> find(shelf.get().getWindow().getDecorView(), "Milk") != null));
        find(shelf.get().getWindow().getDecorView(), "Milk").performClick();
        // The category screen is paused and stopped before home's total is read.
        shelf.pause().stop();
        // One Milk is 1,500, and one plus tap doubles it to 3,000.
        assertEquals("1,500", text(main, R.id.total_price));
        RecyclerView basket = main.findViewById(R.id.basketList);
        row(basket, 0).findViewById(R.id.btn_increase).performClick();
        assertEquals("3,000", text(main, R.id.total_price));
        main.findViewById(R.id.order_item).performClick();
        assertEquals(OrderActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        row(basket, 0).findViewById(R.id.btn_decrease).performClick();
        // Two minus taps from 2 reach 0 and remove the item from the database.
        row(basket, 0).findViewById(R.id.btn_decrease).performClick();
        assertTrue(MySingleton.getInstance().getDatabase().getCartItems().isEmpty());
        // With no one logged in, the drawer's login entry starts the login screen.
        assertEquals(LoginActivity.class.getName(), drawer(main, R.string.ac_login).getComponent().getClassName());
    }

    @Test
    public void searchFindsProductByNameAndAddsItToBasket() {
        MainActivity main = startApp();
        EditText search = main.findViewById(R.id.search_text);
        search.setText("Banan");
        // The search runs when the keyboard's search action is sent.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = main.findViewById(R.id.searchList);
        // "Banan" matches exactly one product.
        assertEquals(1, results.getAdapter().getItemCount());
        View bananas = row(results, 0);
        assertEquals("Bananas", ((TextView) bananas.findViewById(R.id.title_product)).getText().toString());
        assertEquals("1 Kg", ((TextView) bananas.findViewById(R.id.unit_value)).getText().toString());
        bananas.findViewById(R.id.title_product).performClick();
        // A second tap on the same product raises its quantity instead of adding a row: one entry
        // of 2, and 2 × 2,500 = 5,000.
        row(results, 0).findViewById(R.id.title_product).performClick();

        ArrayList<OrderItem> basket = MySingleton.getInstance().getDatabase().getCartItems();
        assertEquals(1, basket.size());
        assertEquals(2, basket.get(0).getNumbers());
        assertEquals("5,000", text(main, R.id.total_price));
        // The search is also logged as a "search_list" event whose "text" holds the query as
        // typed.
        assertTrue(FirebaseAnalytics.getInstance(main).loggedEvents().stream()
                .anyMatch(e -> e.first.equals("search_list") && "Banan".equals(e.second.getString("text"))));
    }
}
