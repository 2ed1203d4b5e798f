/*
 * Shows one category's products in a two-column staggered grid, with a row of sub-category chips
 * above it. Tapping a chip scrolls the grid, and scrolling the grid moves the highlight between
 * chips. setCategory, or the saved state after recreation, supplies the category id, sub-category
 * names and ids, and the company id. onViewCreated then starts a SubCategoryLoader, which queries
 * AppDatabase in the background; its showProducts step installs a ProductGridAdapter, reads the
 * section start positions and builds the chips. Basket changes flow both ways: the CartStore
 * methods pass grid actions to the host CategoryActivity, and updateItemQuantity, refreshItem and
 * refreshItems apply basket changes back onto productList.
 */
package kDev.Zagron.adapter;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kDev.Zagron.Activity.CategoryActivity;
import kDev.Zagron.Model.Data.CartItem;
import kDev.Zagron.Model.Data.OrderItem;
import kDev.Zagron.R;
import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Service.MySingleton;
import kDev.Zagron.Util.AppDatabase;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Views.MyTextView;
import kDev.Zagron.Common.AppFonts;
import kDev.Zagron.Common.CartStore;
import kDev.Zagron.Common.ProductList;

public class CategoryFragment extends BaseFragment implements CartStore {

    /**
     * Read once and used to choose between setBackground and setBackgroundDrawable.
     */
    private static final int sdkInt = Build.VERSION.SDK_INT;
    public androidx.appcompat.app.AppCompatActivity activity;
    private LinearLayout subCategoryLayout;
    private int categoryId;
    private int companyId;
    private String[] subNames;
    private int[] subIds;
    @Nullable
    private SubCategoryLoader loadTask;
    @Nullable
    private ProductList productList;
    @Nullable
    private RecyclerView productRecycler;
    @Nullable
    private View loadingView;
    @Nullable
    private ProductGridAdapter productAdapter;
    @Nullable
    private StaggeredGridLayoutManager layoutManager;
    @Nullable
    private View selectedView;
    /**
     * Adapter positions where each sub-category section begins, one entry per chip built in
     * showProducts. They are stored as the chip tags and read by the scroll listener. The array is
     * null until the first load finishes.
     */
    private int[] sectionStarts;
    private int[] sectionSizes;
    private boolean useModernBackground;
    /**
     * Moves the highlight to the tapped chip. If the chip carries a tag, which is its section's
     * start position, the grid scrolls so that section sits at the top with offset 0, and the chip
     * text is logged to analytics.
     */
    private View.OnClickListener subCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            highlightView(selectedView, false);
            highlightView(v, true);
            selectedView = v;
            if (v.getTag() != null) {
                int position = (int) v.getTag();
                layoutManager.scrollToPositionWithOffset(position, 0);
                selectedView = v;
                AnalyticsTracker
                        .getInstance()
                        .logSubCategorySelected(((MyTextView) v).getText().toString());
            }
        }
    };

    /**
     * Must run before the view is created, because onViewCreated starts the loader with these
     * values.
     */
    void setCategory(int id, String[] subCategoryNames, int[] subCategoryIds, int companyId) {
        categoryId = id;
        subNames = subCategoryNames;
        subIds = subCategoryIds;
        this.companyId = companyId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Decides in highlightView which background setter is used.
        useModernBackground = sdkInt >= Build.VERSION_CODES.JELLY_BEAN;
        // This cast activity is later used for drawables and for building the adapter and the
        // chips.
        activity = (androidx.appcompat.app.AppCompatActivity) getActivity();
        return inflater.inflate(R.layout.category_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the setCategory values are gone, so they are read back from the keys
        // that onSaveInstanceState() saved.
        if (savedInstanceState != null) {
            // If the saved state lacks the category id or the sub-category names, the host
            // activity is finished.
            if (!savedInstanceState.containsKey("catId")) getSafeActivity().finish();
            if (!savedInstanceState.containsKey("sub")) getSafeActivity().finish();
            categoryId = savedInstanceState.getInt("catId");
            subNames = (String[]) savedInstanceState.getSerializable("sub");
            subIds = savedInstanceState.getIntArray("subId");
            // The company id is stored under the key "sort".
            companyId = savedInstanceState.getInt("sort");
        }
        loadingView = view.findViewById(R.id.loading);
        productRecycler = view.findViewById(R.id.category_products);

        subCategoryLayout = view.findViewById(R.id.sub_category_layout);

        productRecycler.setHasFixedSize(true);
        // With no item animator, quantity updates from notifyItemChanged redraw without a change
        // animation.
        productRecycler.setItemAnimator(null);

        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        productRecycler.setLayoutManager(layoutManager);

        // Keeps the highlighted sub category in step with the section scrolled to.
        productRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // When scrolling down, a position counts only once its item is fully visible; when
                // scrolling up or idle, a partly visible item counts. Each call returns one
                // position per span, so there are two here.
                int[] itemPositions;
                if (dy > 0) itemPositions = layoutManager.findFirstCompletelyVisibleItemPositions((int[]) null);
                else itemPositions = layoutManager.findFirstVisibleItemPositions((int[]) null);

                LinearLayout subView1 = null, subView2 = null; // 2 possible element shown on screen

                // With several sections, the first chip is highlighted while the top positions lie
                // strictly between the first two section starts. Otherwise a chip is picked only
                // when a section start is exactly at the top of one of the spans.
                for (int subCategoryStart : sectionStarts) {
                    // With one section, the first chip is always highlighted.
                    if (sectionStarts.length == 1) {    // a single section
                        highlightView(selectedView, false);
                        selectedView = subCategoryLayout.getChildAt(0);
                        highlightView(selectedView, true);

                    } else if ((itemPositions[0] > sectionStarts[0] && sectionStarts.length > 1 && itemPositions[0] < sectionStarts[1]) ||
                            (itemPositions[1] > sectionStarts[0] && sectionStarts.length > 1 && itemPositions[0] < sectionStarts[1])) {
                        // still inside the first section
                        highlightView(selectedView, false);
                        selectedView = subCategoryLayout.getChildAt(0);
                        highlightView(selectedView, true);

                    } else if ((subCategoryStart == itemPositions[0]) || (subCategoryStart == itemPositions[1])) {

                        // Once a section start is at the top of a span, the item view there is
                        // looked up. Its first child's tag under R.id.action_openRight, with every
                        // "h" removed, is parsed as the chip index; for example, "h2" gives 2, the
                        // third chip. The first span whose view has a tag wins and ends the scan.
                        if (itemPositions[0] != RecyclerView.NO_POSITION)
                            subView1 = (LinearLayout) layoutManager.findViewByPosition(itemPositions[0]);

                        if (itemPositions[1] != RecyclerView.NO_POSITION)
                            subView2 = (LinearLayout) layoutManager.findViewByPosition(itemPositions[1]);

                        if (subView1 != null) {
                            String tags = (String) subView1.getChildAt(0).getTag(R.id.action_openRight);
                            if (tags != null) {
                                highlightView(selectedView, false);
                                selectedView = subCategoryLayout.getChildAt(Integer.parseInt(tags.replace("h", "")));
                                highlightView(selectedView, true);
                                return;
                            }
                        }
                        if (subView2 != null) {
                            String tags = (String) subView2.getChildAt(0).getTag(R.id.action_openRight);
                            if (tags != null) {
                                highlightView(selectedView, false);
                                selectedView = subCategoryLayout.getChildAt(Integer.parseInt(tags.replace("h", "")));
                                highlightView(selectedView, true);
                                return;
                            }
                        }

                    }
                }
            }
        });
        showLoading();
        // The first load passes true so the loader also builds the chip row.
        startLoading(true);
    }

    /**
     * Builds one unselected chip: centered app-font text, text size from a dimension, and the
     * default chip background set through the setter the SDK level allows.
     */
    private static MyTextView createSubCategoryView(Context context) {
        MyTextView textView = new MyTextView(context);

        //set style
        textView.setFont(AppFonts.face1);
        textView.setGravity(Gravity.CENTER);
        //set position
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setTextColor(Color.parseColor("#7db9c4"));
        textView.setTextSize(AppUtils.dimenToDp(R.dimen.text_s_14, context));
        if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN)
            textView.setBackground(ContextCompat.getDrawable(context, R.drawable.sub_category_bcg));
        else
            textView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.sub_category_bcg));
        return textView;
    }

    /**
     * Reloads with false, so the chips from the first load are kept rather than added again.
     * productList and productAdapter must already be set, which happens only after a load has
     * finished.
     */
    public void reloadProducts() {
        productList.clear();
        showLoading();
        startLoading(false);
        productAdapter.notifyDataSetChanged();
    }

    public void refreshItems(ArrayList<OrderItem> items) {
        for (int i = 0; i < items.size(); i++) {
            refreshItem(items.get(i).getId());
        }
    }

    /**
     * getProductAt gives the product and its position, or null when the id is not in the list, and
     * then nothing happens. A value of 1 increases the quantity and any other value decreases it.
     * Pending stays true only while the quantity is above 0.
     */
    public void updateItemQuantity(int productId, int value) {
        Object[] info = productList.getProductAt(productId);
        if (info == null)
            return;
        CartItem product = (CartItem) info[0];
        int position = (int) info[1];
        if (value == 1)
            product.increaseQuantity();
        else product.decreaseQuantity();

        if (product.getQuantity() > 0)
            product.setPending(true);
        else if (product.getQuantity() <= 0)
            product.setPending(false);
        productList.put(position, product);
        productAdapter.notifyItemChanged(position);
    }

    /**
     * Resets the product's quantity, sets pending from the result the same way as
     * updateItemQuantity, then redraws that cell.
     */
    public void refreshItem(int productId) {
        Object[] info = productList.getProductAt(productId);
        if (info == null)
            return;
        CartItem product = (CartItem) info[0];
        int position = (int) info[1];
        product.resetQuantity();
        if (product.getQuantity() > 0)
            product.setPending(true);
        else if (product.getQuantity() <= 0)
            product.setPending(false);
        productList.put(position, product);
        productAdapter.notifyItemChanged(position);
    }

    /**
     * All three CartStore methods cast the host to CategoryActivity, so the fragment has to be
     * hosted by one.
     */
    @Override
    public void increaseItem(int id, int value) {
        ((CategoryActivity) getSafeActivity()).increaseBasketItem(id, value);
    }

    @Override
    public void removeItem(int id) {
        ((CategoryActivity) getSafeActivity()).removeBasketItemById(id);
    }

    @Override
    public void saveItem(int productId, int value) {
        ((CategoryActivity) getSafeActivity()).setBasketItemQuantity(productId, value);
    }

    /**
     * A null view is skipped, for example selectedView before any chip exists. The selected state
     * is the selected background with white text; the unselected state uses the same background
     * and color as createSubCategoryView.
     */
    private void highlightView(View view, boolean highlight) {
        int backgroundDrawable = highlight ? R.drawable.sub_category_bcg_selected
                : R.drawable.sub_category_bcg;

        int textColor = Color.parseColor(highlight ? "#FFFFFF" : "#7db9c4");

        if (useModernBackground) {
            if (view != null) {
                view.setBackground(getBackgroundDrawable(backgroundDrawable));
                ((MyTextView) view).setTextColor(textColor);
            }
        } else {
            if (view != null) {
                view.setBackgroundDrawable(getBackgroundDrawable(backgroundDrawable));
                ((MyTextView) view).setTextColor(textColor);
            }
        }

    }

    /**
     * Each call makes a new task that copies the current fields, so setCategory or the restored
     * state must be in place first.
     */
    private void startLoading(boolean loadSubCategories) {
        loadTask = new SubCategoryLoader(this, categoryId, subNames, subIds, loadSubCategories, companyId);
        loadTask.execute();
    }


    /**
     * Fades the view to alpha 0 over 50 ms and then sets it to GONE. This leaves alpha at 0, which
     * showLoading resets.
     */
    private static void hideWithFade(final View v) {
        if (v == null) return;
        v.animate().alpha(0f).setDuration(50).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();
    }

    private void showLoading() {
        // Alpha goes back to 1 because a previous hideWithFade left it at 0.
        loadingView.setAlpha(1);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {

        try {
            if (loadTask != null) {
                // Only an unfinished task is cancelled; a finished one has already shown its
                // results.
                if (!loadTask.finished) {
                    loadTask.cancel(true);
                    loadTask = null;
                }
            }
        } catch (Exception ignored) {
        }
        super.onDestroyView();
    }

    private Drawable getBackgroundDrawable(int drawable) {
        // Uses the activity cast in onCreateView.
        return ContextCompat.getDrawable(activity, drawable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys must match the ones onViewCreated reads. The grid scroll state is restored in
        // onViewStateRestored().
        outState.putInt("catId", categoryId);
        outState.putStringArray("sub", subNames);
        outState.putIntArray("subId", subIds);
        outState.putInt("sort", companyId);
        // The grid's scroll state is saved so onViewStateRestored can hand it back to the layout
        // manager.
        outState.putParcelable("recyclePosition", productRecycler.getLayoutManager().onSaveInstanceState());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle bundles) {
        if (bundles != null) {
            // By this point onViewCreated has set up the layout manager, so the saved scroll state
            // can be applied to it.
            Parcelable recyclePosition = bundles.getParcelable("recyclePosition");
            productRecycler.getLayoutManager().onRestoreInstanceState(recyclePosition);
        }
        super.onViewStateRestored(bundles);
    }

    /**
     * Loads the category's products off the main thread and fills the fragment on the main thread.
     * The fragment is held through a WeakReference, so showProducts returns early if it has been
     * collected.
     */
    private static class SubCategoryLoader extends AsyncTask<Void, Void, ProductList> {

        WeakReference<CategoryFragment> fragmentRef;
        private int categoryId;
        private String[] subNames;
        private int[] subIds;
        private boolean showSubCategories;
        private int companyId;
        /**
         * Set only at the end of showProducts and read by onDestroyView.
         */
        private boolean finished = false;

        SubCategoryLoader(CategoryFragment fragment, int cat, String[] s, int[] si, boolean b, int companyId) {
            fragmentRef = new WeakReference<>(fragment);
            categoryId = cat;
            subNames = s;
            subIds = si;
            showSubCategories = b;
            this.companyId = companyId;
        }

        @Override
        protected ProductList doInBackground(Void... voids) {
            finished = false;
            AppDatabase db = MySingleton.getInstance().getDatabase();
            // Returns the products grouped by sub-category, filtered by the company id.
            return db.getProductsByCategory(categoryId, subNames, subIds, companyId);
        }

        @Override
        protected void onPostExecute(ProductList productList) {
            showProducts(productList);
        }

        protected void showProducts(ProductList p) {
            CategoryFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;
            // Each load replaces both the list and the adapter.
            fragment.productList = p;
            fragment.productAdapter = new ProductGridAdapter(
                    fragment.activity, fragment.productList, fragment.subNames.length,
                    fragment);
            //get positions of each section in the productRecycler view
            fragment.sectionStarts = fragment.productAdapter.getHeaderPositions();
            // Both arrays come from the new adapter before it is attached to the grid.
            fragment.sectionSizes = fragment.productAdapter.getRowHeights();
            fragment.productRecycler.setAdapter(fragment.productAdapter);

            // Each chip's tag is its section's start position, so sectionStarts needs at least one
            // entry per sub-category name. The chip's style field is set to its index.
            if (showSubCategories) {
                int subCategoryIndex = 0;
                for (String subName : fragment.subNames) {
                    MyTextView textView = createSubCategoryView(fragment.activity);
                    textView.setText(subName);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    int margin = AppUtils.dimenToPx(R.dimen.margin_6, fragment.activity);
                    params.setMargins(margin, margin, margin, margin);

                    textView.setPadding(margin, 0, margin, 0);
                    textView.setTag(fragment.sectionStarts[subCategoryIndex]);

                    textView.style = subCategoryIndex;

                    textView.setOnClickListener(fragment.subCategoryClickListener);
                    fragment.subCategoryLayout.addView(textView, params);
                    subCategoryIndex++;
                }
                // After the chips are built, the first one is selected and highlighted.
                fragment.selectedView = fragment.subCategoryLayout.getChildAt(0);
                fragment.highlightView(fragment.selectedView, true);

            }
            hideWithFade(fragment.loadingView);
            // Setting finished lets onDestroyView() skip cancelling a task whose results are already shown.
            finished = true;
        }
    }


}
