/*
 * Shows a company's product categories as tabs over a swipeable pager, with a side-drawer basket
 * kept in step with the local database. onCreate wires the toolbar, loads the basket from the
 * stored cart, reads the "position" and "co_id" extras, then builds one tab and one page per
 * category. Product pages change the basket through the public add, increase, set and remove
 * methods, which edit the in-memory list, notify the adapter and write the database. The basket
 * adapter reports changes through the BasketActionListener callbacks, which are forwarded to the
 * current page. Most paths end in updateBasketSummary; FlagHolder events on the event bus reload
 * everything, but only between onStart and onStop.
 */
package kDev.Zagron.Activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import kDev.Zagron.Common.AnalyticsEvents;
import kDev.Zagron.Common.AppFonts;
import kDev.Zagron.Common.BasketActionListener;
import kDev.Zagron.Model.Data.OrderItem;
import kDev.Zagron.Model.Events.CategoryStoppedEvent;
import kDev.Zagron.Model.Events.FlagHolder;
import kDev.Zagron.Model.address.Section;
import kDev.Zagron.R;
import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Service.MySingleton;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.DeliveryResult;
import kDev.Zagron.Util.PriceCalculator;
import kDev.Zagron.Views.AddToListDialog;
import kDev.Zagron.Views.BaseActivity;
import kDev.Zagron.Views.CustomButton;
import kDev.Zagron.Views.MyImageButtonView;
import kDev.Zagron.Views.MyTextView;
import kDev.Zagron.Views.SpacingItemDecoration;
import kDev.Zagron.adapter.BasketAdapter;
import kDev.Zagron.adapter.CategoryFragment;
import kDev.Zagron.adapter.CategoryPagerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CategoryActivity extends BaseActivity implements BasketActionListener {

    /**
     * Category of the selected tab. onSaveInstanceState reads its position, so it has to be set;
     * setupTabs sets it whenever categories exist and otherwise finishes the activity.
     */
    private Section currentCategory;
    private ViewPager pager;
    private TabLayout tabLayout;
    private CategoryPagerAdapter pagerAdapter;
    /**
     * Looked up again from the pager adapter before each use and may be null when the fragment for
     * the current item is not available.
     */
    private CategoryFragment currentPage;
    private ArrayList<Section> categories;
    private int selectedPosition = 0;
    /**
     * In-memory copy of the cart rows, shared by reference with basketAdapter, so every edit must
     * be followed by an adapter notification.
     */
    public ArrayList<OrderItem> basketItems;
    private RecyclerView basketRecycler;
    private MyTextView totalPriceView;
    private CustomButton totalWithDeliveryButton;
    private MyTextView deliveryPriceView;
    private View topBasketView;
    private View bottomBasketView;
    private View emptyBasketView;
    private BasketAdapter basketAdapter;
    private Button openBasketButton;
    private DrawerLayout drawerLayout;
    /**
     * Flag that is 1 while the bottom basket bar is showing and 0 otherwise; its 0 value also
     * serves as the starting alpha for the fade-in.
     */
    private int bottomBasketShown = 0;
    /**
     * Stays -1 when the launching intent has no "co_id" extra; it is passed to getCategories to
     * pick which categories become tabs.
     */
    private int companyId = -1;

    // Handles the basket drawer's clear, save-to-list and order buttons
    private View.OnClickListener basketClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The current page is refreshed before basketItems is cleared, because refreshItems
            // receives the list that is about to be emptied.
            if (v.getId() == R.id.btn_clear) {
                drawerLayout.closeDrawer(GravityCompat.END);
                AnalyticsTracker.getInstance().logEvent(AnalyticsEvents.ActionEvent.basket_clear, "clicked");
                // Let the current product page reset the items that are about to be removed
                currentPage = pagerAdapter.getFragmentAt(pager.getCurrentItem());
                if (currentPage != null) currentPage.refreshItems(basketItems);
                // Delete the basket items
                basketItems.clear();
                // A fresh adapter is bound to the now-empty list, so the drawer shows no rows.
                basketAdapter = new BasketAdapter(1, CategoryActivity.this, basketItems, CategoryActivity.this);
                basketRecycler.setAdapter(basketAdapter);
                basketAdapter.notifyDataSetChanged();

                // The stored cart is cleared as well, so a later reload from the database does not
                // bring the items back.
                MySingleton.init(getApplicationContext()).openWritable(true).clearOrders();
                refreshBasketSummary();
            } else if (v.getId() == R.id.save_basket) {

                // Saving to a list requires an account; without one the user gets a warning and is
                // sent to the login screen.
                if (!AppUtils.isLoggedIn()) {
                    Toast.makeText(CategoryActivity.this, getString(R.string.login_to_account_warning), Toast.LENGTH_LONG).show();
                    startActivity(new Intent(CategoryActivity.this, LoginActivity.class));
                } else {
                    AnalyticsTracker.getInstance().logEvent(AnalyticsEvents.ActionEvent.add_to_list, "clicked");
                    AddToListDialog dialog = new AddToListDialog(CategoryActivity.this);
                    // The ids come from the database cart rather than from basketItems.
                    ArrayList<Integer> list = new ArrayList<>();
                    ArrayList<OrderItem> cartItems = MySingleton.getInstance().getDatabase().getCartItems();
                    for (int i = 0; i < cartItems.size(); i++) {
                        list.add(cartItems.get(i).getId());
                    }
                    dialog.setTarget(CategoryActivity.this, list);
                    dialog.show();
                }

            } else {

                // Any other click on this listener, which here means the order button, opens
                // OrderActivity with "fromWhich" set to 1.
                AnalyticsTracker.getInstance().logEvent(AnalyticsEvents.ActionEvent.order, "clicked");
                Intent i = new Intent(getApplicationContext(), OrderActivity.class);
                i.putExtra( "fromWhich",1 );
                startActivity(i);

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        setupToolbarButtons();

        setupBasketViews();

        tabLayout = findViewById(R.id.tab_layout);
        pager = findViewById(R.id.pager);

        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to the first tab and to company -1 when the extras are missing.
            selectedPosition = intent.getIntExtra("position", 0);
            companyId = intent.getIntExtra("co_id", -1);
        }

        // Must run after the extras are read, since it uses both companyId and selectedPosition.
        setupTabs(selectedPosition);

        AnalyticsTracker.getInstance().logScreen(getClass().getName());
    }


    /**
     * Binds the toolbar as the action bar, opens the promotions screen from its button and
     * finishes the activity from the close button.
     */
    private void setupToolbarButtons() {
        Toolbar toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);


        MyImageButtonView promotionButton = findViewById(R.id.prmotion_btn);

        promotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().logEvent(AnalyticsEvents.ActionEvent.promotion, "clicked");
                startActivity(new Intent(getApplicationContext(), PromotionActivity.class));
            }
        });


        View closeBtn = findViewById(R.id.close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Finds the drawer views, attaches basketClickListener to the clear, save and order controls,
     * and makes both the open-basket button and the bottom bar open the drawer from the END edge.
     */
    private void setupBasketViews() {

        drawerLayout = findViewById(R.id.drawer);
        basketRecycler = findViewById(R.id.basketListCategory);
        emptyBasketView = findViewById(R.id.emptyBasket);
        topBasketView = findViewById(R.id.topBasket);

        CustomButton deleteLink = findViewById(R.id.btn_clear);
        deleteLink.setOnClickListener(basketClickListener);

        MyTextView saveToList = findViewById(R.id.save_basket);
        saveToList.setOnClickListener(basketClickListener);
        CustomButton checkoutBtn = findViewById(R.id.order_item);
        checkoutBtn.setOnClickListener(basketClickListener);

        openBasketButton = findViewById(R.id.openBasket);
        checkoutBtn.setOnClickListener(basketClickListener);

        openBasketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.END);
            }
        });

        basketRecycler = findViewById(R.id.basketListCategory);
        basketRecycler.setHasFixedSize(true);
        basketRecycler.setItemAnimator(new DefaultItemAnimator());
        basketRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        basketRecycler.addItemDecoration(new SpacingItemDecoration(AppUtils.dpToPx(6.0F, this)));

        // The list loaded here is the same instance the adapter holds, which later in-place edits
        // rely on.
        basketItems = MySingleton.init(this).getDatabase().getCartItems();
        basketAdapter = new BasketAdapter(1, this, basketItems, this);
        basketRecycler.setAdapter(basketAdapter);

        totalPriceView = findViewById(R.id.total_price);

        bottomBasketView = findViewById(R.id.bottom_basket);
        bottomBasketView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.END);
            }
        });

        totalWithDeliveryButton = findViewById(R.id.total_with_delivery);
        deliveryPriceView = findViewById(R.id.delivery_price);

        // Runs last because the summary touches the total, delivery, empty and bottom views found
        // above.
        refreshBasketSummary();
    }

    /**
     * Single entry point that every basket change calls to redraw totals and visibility.
     */
    private void refreshBasketSummary() {
        updateBasketSummary();
    }

    /**
     * Builds one tab per category returned for companyId, so tab indexes and pager pages share
     * the same order.
     */
    private void setupTabs(int selectedPosition) {
        categories = MySingleton.init(this).getDatabase().getCategories(companyId);
        for (int i = 0; i < categories.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab().setCustomView(R.layout.custom_tab);
            View view = tab.getCustomView();
            assert view != null;
            ImageView iconImage = view.findViewById(R.id.tab_image);
            MyTextView title = view.findViewById(R.id.tab_text);
            title.setText(categories.get(i).getLabel());
            title.setFont(AppFonts.face0);
            // Each tab icon is loaded from the server URL of the category image, cached from
            // source on disk and center-cropped.
            Glide.with(getApplicationContext()).load(AppUtils.serverUrl(categories.get(i).getImage())).asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).dontAnimate().centerCrop().into(iconImage);
            tabLayout.addTab(tab);
        }
        // For Arabic or Kurdish locales the tab strip is forced left-to-right.
        if (AppUtils.isArabicOrKurdish(this)) {
            tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        // The pager adapter receives the same category list, so page i always matches tab i.
        pagerAdapter = new CategoryPagerAdapter(this.getSupportFragmentManager(), categories);
        pager.setAdapter(pagerAdapter);
        // Pager swipes move the tab indicator here, and the tab listener below moves the pager,
        // keeping the two in sync both ways.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentCategory = categories.get(tab.getPosition());
                currentCategory.setPosition(tab.getPosition());
                CategoryActivity.this.selectedPosition = tab.getPosition();
                pager.setCurrentItem(tab.getPosition());
                AnalyticsTracker.getInstance().logContentSelected(currentCategory.getLabel(), tab.getPosition(), "category_activity");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // With five categories and a "position" extra of 2, the third category becomes current and
        // the pager opens on its page; with none, the user is told and the activity closes.
        if (categories.size() > 0) {
            currentCategory = categories.get(selectedPosition);
            currentCategory.setPosition(selectedPosition);
            pager.setCurrentItem(selectedPosition);
        } else {
            Toast.makeText(this, "No Product item found", Toast.LENGTH_LONG).show();
            finish();
        }
    }


    /**
     * Reloads the basket from the database when a FlagHolder event arrives on the main thread.
     * clear plus addAll keeps the list instance the adapter holds, so notifyDataSetChanged is
     * enough; the current page then reloads its products.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshBasketAndProductItem(FlagHolder flagHolder) {
        basketItems.clear();
        basketItems.addAll(MySingleton.init(this).getDatabase().getCartItems());
        basketAdapter.notifyDataSetChanged();
        currentPage = pagerAdapter.getFragmentAt(pager.getCurrentItem());
        if (currentPage != null) currentPage.reloadProducts();
        refreshBasketSummary();
    }


    /**
     * Builds a DeliveryResult from basketItems and the base delivery fee, then shows the empty or
     * filled drawer header, the delivery label in one color when delivery is free and black
     * otherwise, the subtotal, the total with delivery, and the bottom bar.
     */
    public void updateBasketSummary() {
        DeliveryResult summary = PriceCalculator.buildCartSummary(this, basketItems, Double.valueOf(AppUtils.getBaseDeliveryFee(getApplicationContext())));
        if (summary.isEmpty) {
            emptyBasketView.setVisibility(View.VISIBLE);
            topBasketView.setVisibility(View.GONE);
        } else {
            emptyBasketView.setVisibility(View.GONE);
            topBasketView.setVisibility(View.VISIBLE);
        }
        deliveryPriceView.setText(summary.deliveryLabel);
        int deliveryColor = summary.isFreeDelivery? Color.parseColor("#069445"):Color.parseColor("#000000");
        deliveryPriceView.setTextColor(ColorStateList.valueOf(deliveryColor));
        totalPriceView.setText(summary.subtotal);
        totalWithDeliveryButton.setText(summary.total);
        // With no items the bar is hidden and the flag reset, so the next time an item is added it
        // fades in again.
        if (basketItems.size() == 0) {
            bottomBasketView.setVisibility(View.GONE);
            bottomBasketShown = 0;
        } else {
            // Fade the bottom basket bar in the first time it appears
            if (bottomBasketShown == 0) {
                // Alpha starts at 0 (the flag's value) and animates to 1 over 500 ms; the flag
                // stops the fade from replaying on later updates.
                bottomBasketView.setAlpha(bottomBasketShown);
                bottomBasketView.animate().alpha( 1.0F).setDuration(500L);
                bottomBasketView.setVisibility(View.VISIBLE);
                bottomBasketShown = 1;
            }

            // While items exist, the open-basket button shows the current subtotal.
            openBasketButton.setText(summary.subtotal);
        }
    }

    // If the basket item with the given id exists in the basket list, return its index
    // Otherwise, return -1
    private int findBasketItemIndex(int productId) {
        // Linear scan that returns the first match; for ids [7, 12, 9] and productId 12 it returns
        // 1.
        for (int i = 0 ; i < basketItems.size(); i++) {
            if (basketItems.get(i).getId() == productId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds exactly one to the item, redraws only that row, and records the change with
     * updateOrderQuantity(id, 1, false), unlike applyBasketItemQuantity, which passes the full
     * quantity with true.
     */
    private void increaseItemQuantity(int position) {
        OrderItem item = basketItems.get(position);
        item.setNumbers(item.getNumbers() + 1);
        basketItems.set(position, item);
        basketAdapter.notifyItemChanged(position);
        MySingleton.init(this).openWritable(true).updateOrderQuantity(item.getId(), 1,false);
    }
    /**
     * Removes the row from the list, the adapter and the database; callers refresh the summary
     * themselves.
     */
    private void removeBasketItemAt(int position, int productId) {
        basketItems.remove(position);
        basketAdapter.notifyItemRemoved(position);
        MySingleton.init(this).openWritable(true).removeOrderItem(productId);
    }

    /**
     * Appends a new row at the end of the basket, redraws the whole list, stores the item with its
     * quantity and refreshes the totals.
     */
    public void addBasketItem(int id, String productName, String productPrice, String productPicture, String productDescription, int quantity) {
        basketItems.add(new OrderItem(id, productName, productPrice, productPicture, quantity).setUnitLabel(productDescription));
        basketAdapter.notifyDataSetChanged();
        MySingleton.init(this).openWritable(true).addOrderItem(id, quantity);
        refreshBasketSummary();
    }

    /**
     * Adapter callback that passes the new quantity to the current page; if no page is available
     * it returns without refreshing the summary.
     */
    @Override // Part of the BasketActionListener interface
    public void updateItemQuantity(int productId, int value) {
        currentPage = pagerAdapter.getFragmentAt(pager.getCurrentItem());
        if (currentPage == null) return;
        currentPage.updateItemQuantity(productId, value);
        refreshBasketSummary();
    }
    /**
     * Raises a basket item by one; does nothing when the product is not in the basket.
     */
    public void increaseBasketItem(int productId, int quantity) {
        int position = findBasketItemIndex(productId);
        if (position == -1) return;
        increaseItemQuantity(position);
        refreshBasketSummary();
    }

    /**
     * Sets an absolute quantity and then refreshes the totals once.
     */
    public void setBasketItemQuantity(int productId, int quantity) {
        applyBasketItemQuantity(productId, quantity);
        refreshBasketSummary();
    }

    // Adds the product when it isn't in the basket yet, otherwise updates or removes it
    private void applyBasketItemQuantity(int productId, int quantity) {
        int position = findBasketItemIndex(productId);
        if (position == -1) {
            if (quantity > 0) {
                // Indexes 0 to 3 are passed on as name, price, picture and description, in that
                // order, to addBasketItem.
                String[] productInfo = MySingleton.init(this).getDatabase().getProductSummary(productId);
                addBasketItem(productId, productInfo[0], productInfo[1], productInfo[2], productInfo[3], quantity);
            }
            return;
        }
        OrderItem item = basketItems.get(position);
        if (quantity <= 0) {
            removeBasketItemAt(position, item.getId());
        } else {
            item.setNumbers(quantity);
            basketItems.set(position, item);
            basketAdapter.notifyItemChanged(position);
        }
        // Runs after both the removal and the update branches, so the database also receives the
        // zero or negative quantity after a removal.
        MySingleton.init(this).openWritable(true).updateOrderQuantity(item.getId(), quantity, true);
    }

    /**
     * Adapter callback that lets the current page refresh the removed product, then updates
     * totals; it returns early when no page is available.
     */
    @Override  // Part of the BasketActionListener interface
    public void removeItem(int productId) {
        currentPage = pagerAdapter.getFragmentAt(pager.getCurrentItem());
        if (currentPage == null) return;
        currentPage.refreshItem(productId);
        refreshBasketSummary();
    }

    /**
     * Removes by product id and does nothing when the id is not in the basket.
     */
    public void removeBasketItemById(int productId)  {
        int position = findBasketItemIndex(productId);
        if (position ==-1) return;
        removeBasketItemAt(position, productId);
        refreshBasketSummary();
    }
    @Override
    protected void onStart() {
        // Register to the event bus
        super.onStart();
        // Registration lasts until onStop, so FlagHolder events are only handled while the
        // activity is started.
        EventBus.getDefault().register(this);
    }
    @Override
    protected void onStop() {
        // CategoryStoppedEvent is posted before unregistering, for any subscribers elsewhere in
        // the app.
        EventBus.getDefault().post(new CategoryStoppedEvent());
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the selected category's index under "position", the same key the launching intent
        // uses.
        outState.putInt("position", currentCategory.getPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored index goes into selectedPosition and defaults to the first tab when the key
        // is missing.
        selectedPosition = savedInstanceState.getInt("position", 0);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through the back handling, so an open drawer is closed first.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open basket drawer instead of leaving the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }


}
