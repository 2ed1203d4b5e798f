/*
 * Robolectric tests for the user's saved product lists, run against the server that the inherited
 * server field seeds. A test first logs a fresh user in with loggedIn or logIn. It then creates
 * lists straight on the server through post and newList, which send the logged-in session's auth
 * parameters. Next it opens the lists screen from the account menu with openMyLists. Finally it
 * compares what the screen shows, rendered by groups, with what serverLists reads back. post
 * depends on the saved session, so it works only after a login in the same test.
 */
package kDev.Zagron.Activity.Account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import kDev.Zagron.Activity.CategoryActivity;
import kDev.Zagron.Activity.LoginActivity;
import kDev.Zagron.Activity.SplashScreen;
import kDev.Zagron.AppTestBase;
import kDev.Zagron.Model.Data.EmptyModel;
import kDev.Zagron.Model.Data.ListEntry;
import kDev.Zagron.Model.Data.ListItemIds;
import kDev.Zagron.Model.Data.TitleWrapper;
import kDev.Zagron.R;
import kDev.Zagron.Service.MySingleton;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.CryptoUtils;
import kDev.Zagron.Util.GsonHelper;
import kDev.Zagron.Views.AddToListDialog;

import static kDev.Zagron.Activity.CategoryActivityTest.card;
import static kDev.Zagron.Activity.CategoryActivityTest.find;
import static kDev.Zagron.Activity.CategoryActivityTest.openCategory;
import static kDev.Zagron.Activity.CategoryActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyListActivityTest extends AppTestBase {
    /**
     * Counter shared by every logIn call in the class, so each seeded user gets a phone number no
     * earlier test used.
     */
    private static int phones;

    /** A new user of the stand-in server, logged in through the login screen given. */
    private static void logIn(LoginActivity login) {
        // The pre-increment makes the first call build "0750000" + 1001, that is "07500001001",
        // and later calls 1002, 1003 and so on.
        String phone = "0750000" + (1000 + ++phones);
        // The server keeps the value buildHeaderSignature makes from the password, and logging in
        // with the plain "secret5" has to produce the same value.
        server.addUser(phone, "Lina Aziz", CryptoUtils.buildHeaderSignature("secret5", app()));
        // The inherited logIn overload returns the intent the login screen starts; a successful
        // login must lead to the splash screen.
        assertEquals(SplashScreen.class.getName(), logIn(login, phone, "secret5").getComponent().getClassName());
    }

    /** The app started anew after a login, as the login screen restarts it. */
    private static void loggedIn() {
        // The first start gives a running app to log in from; the second brings it up again with
        // the session the login saved.
        startApp();
        logIn(open(LoginActivity.class, new Intent()));
        startApp();
    }

    /** Posts a request the way the app does, with the logged-in session, and returns the reply. */
    private static JsonObject post(String script, Object body) {
        try {
            // apiUrl turns a script name such as "add_list_name.php" into the server address the
            // app itself calls.
            HttpURLConnection c = (HttpURLConnection) new URL(AppUtils.apiUrl(script)).openConnection();
            // Writing to the output stream turns the default GET into a POST.
            c.setDoOutput(true);
            // The body is sent as JSON with the session fields merged in, so the server sees the
            // same user the app is logged in as.
            c.getOutputStream().write(GsonHelper.toJsonWithSession(body, AppUtils.getAuthParams(app())).getBytes(StandardCharsets.UTF_8));
            // The reply must be a JSON object, and an error status makes getInputStream throw,
            // which fails the test.
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            // Rethrowing unchecked lets post and serverLists run inside waitFor lambdas, which
            // cannot throw IOException.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Creates a list and returns the id the server puts in "Message"; with no product ids the list
     * stays empty. For example, newList("Weekly", 1, 6) creates the list and then adds products 1
     * and 6 in one request.
     */
    private static int newList(String title, Integer... products) {
        int id = post("add_list_name.php", new TitleWrapper.TitleBody(title)).get("Message").getAsInt();
        // The single new list id is paired with every product id, so all products go into that one
        // list.
        if (products.length > 0) post("add_to_list.php", new ListItemIds(new ArrayList<>(Arrays.asList(id)), new ArrayList<>(Arrays.asList(products))));
        return id;
    }

    /**
     * The "MyList" object is keyed by "<list id>#<title>", and each key maps to an array of
     * products with an "Id" field.
     */
    private static JsonObject serverLists() {
        return post("get_my_list.php", new EmptyModel()).getAsJsonObject("MyList");
    }

    /** My lists, opened from the account menu. */
    private static MyListActivity openMyLists() {
        // Account menu entry 4 opens the lists screen.
        AccountActivity account = open(AccountActivity.class, new Intent());
        ((ViewGroup) account.findViewById(R.id.buttons)).getChildAt(4).findViewById(R.id.title_button).performClick();
        MyListActivity lists = open(MyListActivity.class, nextStarted(account));
        // The adapter appears only once the lists have loaded, so groups would otherwise read
        // nothing.
        waitFor(() -> ((ExpandableListView) lists.findViewById(R.id.mainList)).getAdapter() != null);
        return lists;
    }

    /**
     * Renders each group as its label and child count, joined by ", ", for example "Weekly 2,
     * Party 1". It gives "" when there is no adapter or no group.
     */
    private static String groups(MyListActivity lists) {
        ExpandableListView view = lists.findViewById(R.id.mainList);
        StringBuilder out = new StringBuilder();
        for (int g = 0; view.getExpandableListAdapter() != null && g < view.getExpandableListAdapter().getGroupCount(); g++) {
            out.append(g > 0 ? ", " : "").append(((ListEntry) view.getExpandableListAdapter().getGroup(g)).getLabel())
                    .append(" ").append(view.getExpandableListAdapter().getChildrenCount(g));
        }
        return out.toString();
    }

    /**
     * Finds the group row whose title matches, taps its basket button to open the popup menu, then
     * fires the menu listener directly with the chosen item.
     */
    private static void groupMenu(MyListActivity lists, String title, int option) {
        row(find(lists.findViewById(R.id.mainList), R.id.list_title, title)).findViewById(R.id.add_to_basket).performClick();
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(option));
    }

    @Test
    public void loggedOutSaveOpensLoginThenBasketIsSavedAsNewList() {
        // A product is put in the basket while logged out, so saving the basket must first send
        // the user to log in.
        CategoryActivity screen = openCategory(startApp(), 2);
        card(screen, "Water").findViewById(R.id.title_product).performClick();
        screen.findViewById(R.id.save_basket).performClick();
        Intent login = nextStarted(screen);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        logIn(open(LoginActivity.class, login));

        // After the restart the basket is saved again without a new tap, so the product chosen
        // before the login must still be in the basket.
        screen = openCategory(startApp(), 2);
        screen.findViewById(R.id.save_basket).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AddToListDialog);
        ((TextView) dialog.findViewById(R.id.title_list_value)).setText("Weekly");
        dialog.findViewById(R.id.btn_add).performClick();
        RecyclerView names = dialog.findViewById(R.id.recycleList);
        assertTrue(waitFor(() -> find(names, R.id.title_list, "Weekly") != null));
        // Selecting the new list and then pressing send puts the basket into it.
        find(names, R.id.title_list, "Weekly").performClick();
        dialog.findViewById(R.id.btn_send).performClick();
        assertTrue(waitFor(() -> !dialog.isShowing()));
        assertEquals(app().getString(R.string.item_added), ShadowToast.getTextOfLatestToast());
        JsonObject mine = serverLists();
        // Exactly one list, so the add button created "Weekly" once and send did not make another.
        assertEquals(1, mine.size());
        String key = mine.keySet().iterator().next();
        assertTrue(key.endsWith("#Weekly"));
        // The saved list holds the basket's product, which the server reports with Id 6.
        assertEquals(6, mine.getAsJsonArray(key).get(0).getAsJsonObject().get("Id").getAsInt());
    }

    @Test
    public void myListsRemoveAProductDeleteAListAndFillTheBasket() {
        loggedIn();
        int weekly = newList("Weekly", 1, 6);
        newList("Party", 7);
        MyListActivity lists = openMyLists();
        // Both lists come from the server, newest creation last, each with its product count.
        assertEquals("Weekly 2, Party 1", groups(lists));

        ExpandableListView view = lists.findViewById(R.id.mainList);
        // Child rows exist only while their group is expanded, so the product row can be found
        // only after this.
        view.expandGroup(0);
        assertTrue(waitFor(() -> find(view, R.id.title_product, "Apples") != null));
        row(find(view, R.id.title_product, "Apples")).findViewById(R.id.remove_item).performClick();
        // The count drops on screen at once, without waiting, while the server update is only
        // waited for afterwards.
        assertEquals("Weekly 1, Party 1", groups(lists));
        assertTrue(waitFor(() -> serverLists().getAsJsonArray(weekly + "#Weekly").size() == 1));
        // Removing one product keeps both list names in the local database.
        assertEquals(2, MySingleton.getInstance().getDatabase().getListNames().size());

        groupMenu(lists, "Party", R.id.option_add_to_basket);
        // Adding a whole list to the basket asks for confirmation first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> app().getString(R.string.all_item_added_msg).equals(ShadowToast.getTextOfLatestToast())));
        // The cart now holds the Party list's product, id 7.
        assertEquals(7, MySingleton.getInstance().getDatabase().getCartItems().get(0).getId());

        groupMenu(lists, "Party", R.id.option_delete_list);
        // Deleting a list removes its group on screen at once; the next line waits for the server
        // to drop it too.
        assertEquals("Weekly 1", groups(lists));
        assertTrue(waitFor(() -> serverLists().size() == 1));
        // A newly opened screen reloads from the server and shows the same single list.
        assertEquals("Weekly 1", groups(openMyLists()));
    }

    @Test
    public void listsOfAnEndedSessionAreRefused() {
        loggedIn();
        newList("Weekly", 6);
        // The server ends the session while the app still holds it, so the list request is
        // refused.
        post("logout.php", new EmptyModel());
        MyListActivity lists = openMyLists();
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals(app().getString(R.string.problem_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused request leaves no groups on screen.
        assertEquals("", groups(lists));
    }

    @Test
    public void aListWithoutProductsIsNotShown() {
        loggedIn();
        MyListActivity none = openMyLists();
        assertEquals("", groups(none));
        // With no lists the empty notice is shown instead of the list.
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty_lists).getVisibility());
        newList("Weekly", 6);
        // A list created without products is left out, so the screen shows two groups although the
        // server holds three lists.
        newList("Empty");
        newList("Party", 7);
        MyListActivity lists = openMyLists();
        assertEquals("Weekly 1, Party 1", groups(lists));
        assertEquals(View.GONE, lists.findViewById(R.id.empty_lists).getVisibility());
    }
}
