/*
 * Builds the home screen from the local database: a banner pager, a three-column category grid and
 * a two-column search grid that replaces the categories until back is pressed. The basket drawer
 * shows basketItems, a list loaded from order_items. Every write reloads that list in place, so
 * BasketAdapter, inBasket and the price summary all see the same rows. Writes arrive from the
 * basket adapter and from product adapters through CartStore. EventBus events received between
 * onStart and onStop reload the basket or the drawer, and the menu drawer's rows depend on the
 * login state.
 */
package kDev.Zagron.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import kDev.Zagron.Common.BasketActionListener;
import kDev.Zagron.Common.CartStore;
import kDev.Zagron.Model.Data.DrawerModel;
import kDev.Zagron.Model.Data.OrderItem;
import kDev.Zagron.Model.Events.CategoryStoppedEvent;
import kDev.Zagron.Model.Events.AccountClosedEvent;
import kDev.Zagron.R;
import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Service.MySingleton;
import kDev.Zagron.Util.AppDatabase;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.DeliveryResult;
import kDev.Zagron.Util.Keys;
import kDev.Zagron.Util.PrefManager;
import kDev.Zagron.Util.PriceCalculator;
import kDev.Zagron.Views.BaseActivity;
import kDev.Zagron.Views.MyButton;
import kDev.Zagron.Views.MyEditText;
import kDev.Zagron.Views.MyTextView;
import kDev.Zagron.adapter.BasketAdapter;
import kDev.Zagron.adapter.CategoryAdapter;
import kDev.Zagron.adapter.DrawerAdapter;
import kDev.Zagron.adapter.ProductAdapter;
import kDev.Zagron.adapter.ProductPagerAdapter;

/**
 * Home: banner pager, category grid, product search, the menu drawer (start) and the basket
 * drawer (end). Basket rows and search results both write to order_items.
 */
public class MainActivity extends BaseActivity implements BasketActionListener, CartStore {
    public static String keyPattern;

    private DrawerLayout drawerLayout;
    private RecyclerView drawerList;
    private MyTextView drawerName;
    private RecyclerView categoryList;
    private RecyclerView searchList;
    private MyEditText searchText;
    /**
     * Shared with basketAdapter; refreshBasket refills this same object rather than replacing it.
     */
    private ArrayList<OrderItem> basketItems;
    private BasketAdapter basketAdapter;
    private MyButton openBasketButton;
    private MyTextView totalPriceView;
    private MyTextView deliveryPriceView;
    private MyTextView totalWithDeliveryView;
    private View checkoutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer);
        drawerList = findViewById(R.id.drawerList);
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        drawerName = findViewById(R.id.drawer_name);
        findViewById(R.id.open_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        ViewPager bannerPager = findViewById(R.id.banner_pager);
        // The banner list comes from the local database, and ProductPagerAdapter builds each page.
        bannerPager.setAdapter(new ProductPagerAdapter(getSupportFragmentManager(), database().getBanners()));

        // Three tiles a row: CategoryAdapter sizes each tile to a third of the screen.
        categoryList = findViewById(R.id.categoryList);
        categoryList.setLayoutManager(new GridLayoutManager(this, 3));
        categoryList.setAdapter(new CategoryAdapter(this, database().getCategoryList()));

        searchList = findViewById(R.id.searchList);
        searchList.setLayoutManager(new GridLayoutManager(this, 2));
        searchText = findViewById(R.id.search_text);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, which leaves them to the default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
                search(v.getText().toString().trim());
                return true;
            }
        });

        setupBasketViews();
        refreshDrawer();
        AnalyticsTracker.getInstance().logScreen(getClass().getName());
        // Set by checkout's login prompt: after logging in, the shopper goes back to checkout.
        if (AppUtils.isLoggedIn() && PrefManager.getBoolean(Keys.return_order)) {
            PrefManager.putBoolean(Keys.return_order, false);
            startActivity(new Intent(getApplicationContext(), OrderActivity.class));
        }
    }

    private AppDatabase database() {
        // MySingleton.init is called with this activity on every access, and the database comes
        // from the instance it returns.
        return MySingleton.init(this).getDatabase();
    }

    private void search(String query) {
        // Each search is logged with the query and the phone number before the results are read
        // from the local database.
        AnalyticsTracker.getInstance().logSearch(query, AppUtils.getPhoneNumber());
        AppUtils.hideKeyboard(this);
        searchList.setAdapter(new ProductAdapter(this, database().searchProducts(query), this));
        // The results take the category grid's place; onBackPressed swaps them back.
        searchList.setVisibility(View.VISIBLE);
        categoryList.setVisibility(View.GONE);
    }

    /**
     * Logged out: login first. Logged in: the account and the entries that need a session.
     * Each row is {action code of DrawerAdapter, icon}.
     */
    private void refreshDrawer() {
        boolean loggedIn = AppUtils.isLoggedIn();
        // Index 0 of the name-and-image pair is the name; when logged out the name is blank.
        drawerName.setText(loggedIn ? AppUtils.getUserNameAndImage()[0] : "");
        String[] titles;
        int[][] icons;
        if (loggedIn) {
            titles = new String[]{getString(R.string.ac_account), getString(R.string.my_addresses), getString(R.string.ac_payment),
                    getString(R.string.ac_deatal_promotion), getString(R.string.ac_suggest), getString(R.string.ac_support), getString(R.string.settings)};
            // Logged in, the first row is code 5 instead of login's 0, and codes 6 and 7 are
            // added; codes 1 to 4 match the logged-out rows. titles and icons must keep the same
            // length and order, because DrawerModel pairs them by index.
            icons = new int[][]{{5, android.R.drawable.ic_menu_myplaces}, {6, android.R.drawable.ic_menu_mapmode},
                    {7, android.R.drawable.ic_menu_agenda}, {1, android.R.drawable.btn_star}, {2, android.R.drawable.ic_menu_edit},
                    {3, android.R.drawable.ic_menu_help}, {4, android.R.drawable.ic_menu_preferences}};
        } else {
            titles = new String[]{getString(R.string.ac_login), getString(R.string.ac_deatal_promotion), getString(R.string.ac_suggest),
                    getString(R.string.ac_support), getString(R.string.settings)};
            icons = new int[][]{{0, android.R.drawable.ic_menu_myplaces}, {1, android.R.drawable.btn_star},
                    {2, android.R.drawable.ic_menu_edit}, {3, android.R.drawable.ic_menu_help}, {4, android.R.drawable.ic_menu_preferences}};
        }
        drawerList.setAdapter(new DrawerAdapter(this, new DrawerModel(titles, icons)));
    }

    private void setupBasketViews() {
        openBasketButton = findViewById(R.id.openBasket);
        openBasketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.END);
            }
        });
        RecyclerView basketList = findViewById(R.id.basketList);
        basketList.setLayoutManager(new LinearLayoutManager(this));
        basketItems = database().getCartItems();
        basketAdapter = new BasketAdapter(2, this, basketItems, this);
        basketList.setAdapter(basketAdapter);
        totalPriceView = findViewById(R.id.total_price);
        deliveryPriceView = findViewById(R.id.delivery_price);
        totalWithDeliveryView = findViewById(R.id.total_with_delivery);
        checkoutButton = findViewById(R.id.order_item);
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), OrderActivity.class));
            }
        });
        // Run once here so the totals and the checkout button match the loaded basket before any
        // change.
        refreshBasketSummary();
    }

    /** Reloads the basket from order_items, keeping the list object the adapter holds. */
    private void refreshBasket() {
        basketItems.clear();
        basketItems.addAll(database().getCartItems());
        basketAdapter.notifyDataSetChanged();
        // The summary reads basketItems, so it has to run after the reload.
        refreshBasketSummary();
    }

    private void refreshBasketSummary() {
        // Takes the basket rows and the base delivery fee and returns ready-to-show strings for
        // subtotal, delivery and total, plus an empty flag.
        DeliveryResult summary = PriceCalculator.buildCartSummary(this, basketItems, AppUtils.getBaseDeliveryFee(getApplicationContext()));
        totalPriceView.setText(summary.subtotal);
        deliveryPriceView.setText(summary.deliveryLabel);
        totalWithDeliveryView.setText(summary.total);
        // The basket button shows the subtotal, not an item count.
        openBasketButton.setText(summary.subtotal);
        // Checkout stays hidden while the basket is empty.
        checkoutButton.setVisibility(summary.isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override // BasketActionListener: the adapter has already stored the change
    public void updateItemQuantity(int productId, int value) {
        refreshBasketSummary();
    }

    @Override // BasketActionListener (mode 2 leaves the row to the host) and CartStore
    public void removeItem(int productId) {
        // The row is deleted from order_items, then the reload drops it from the adapter and the
        // totals.
        MySingleton.init(this).openWritable(true).removeOrderItem(productId);
        refreshBasket();
    }

    @Override // CartStore: the quantity chosen for a product, added when it is not in the basket yet
    public void saveItem(int productId, int quantity) {
        // Example: saving 0 deletes the row, saving 3 for a product not in basketItems inserts it
        // with 3, and saving 3 for one already there updates its row with the true flag. inBasket
        // checks the in-memory list, which matches order_items because each write reloads it.
        AppDatabase db = MySingleton.init(this).openWritable(true);
        if (quantity <= 0) {
            db.removeOrderItem(productId);
        } else if (!inBasket(productId)) {
            db.addOrderItem(productId, quantity);
        } else {
            db.updateOrderQuantity(productId, quantity, true);
        }
        refreshBasket();
    }

    @Override // CartStore: one more of a product already in the basket
    public void increaseItem(int productId, int value) {
        MySingleton.init(this).openWritable(true).updateOrderQuantity(productId, 1, false);
        refreshBasket();
    }

    private boolean inBasket(int productId) {
        // Linear scan of the loaded basket by product id.
        for (OrderItem item : basketItems) {
            if (item.getId() == productId) return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCategoryStopped(CategoryStoppedEvent event) {
        // The event carries no data; the basket is reloaded from order_items as it now stands.
        refreshBasket();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountClosed(AccountClosedEvent event) {
        // The drawer is rebuilt from the current login state before the basket is reloaded.
        refreshDrawer();
        refreshBasket();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so events posted while the screen is stopped do not reach
        // these subscribers.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop, mirroring the registration after super.onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, then leaves search results for the categories, and
        // only then leaves the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START) || drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawers();
        } else if (searchList.getVisibility() == View.VISIBLE) {
            searchList.setVisibility(View.GONE);
            categoryList.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }
}
