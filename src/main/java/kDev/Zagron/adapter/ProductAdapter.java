/*
 * Shows a two-column grid of products from a ProductList and lets each cell add to the cart or
 * open a detail popup. onBindViewHolder reads the item at a position and fills its texts and image
 * through bindProduct. It then shows the quantity badge only for items marked pending. Taps on the
 * title, price, add area, increase button or quantity go to the holder's clickListener, which
 * changes the quantity, reports it to the CartStore, writes the item back to the list and rebinds
 * that cell. A tap on the image opens ProductPopupDialog, whose dismiss callback saves the chosen
 * quantities and rebinds the cell the same way.
 */
package kDev.Zagron.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import kDev.Zagron.Model.Data.CartItem;
import kDev.Zagron.R;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Views.MyTextView;
import kDev.Zagron.Views.ProductPopupDialog;
import kDev.Zagron.Common.AppFonts;
import kDev.Zagron.Common.CartStore;
import kDev.Zagron.Common.DismissCallback;
import kDev.Zagron.Common.ProductList;

/**
 * Extends the raw RecyclerView.Adapter, so every holder arrives as the base type and is cast to
 * ProductViewHolder in onBindViewHolder.
 */
public class ProductAdapter
        extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * Held by reference rather than copied, so the click handlers' put calls change the same list
     * the caller holds.
     */
    private ProductList products;
    /**
     * Receives every cart change made from this grid, through saveItem, increaseItem and
     * removeItem.
     */
    private CartStore cartSync;
    private boolean loggedIn = false;

    public ProductAdapter(Activity act, ProductList list, CartStore cartSync) {

        this.activity = act;
        this.products = list;
        this.cartSync = cartSync;

        // Marks the list as unchanged at the moment the adapter takes it over.
        list.setChanged(false);

        // Login state is read once, here, and is not refreshed later.
        loggedIn = AppUtils.isLoggedIn();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.product_item_detail1, parent, false);
        return new ProductViewHolder(v);
    }

    /**
     * Width is half the screen width, so two cells fill a row; on a 1080 px wide screen each cell
     * is 540 px wide. Height comes from the product_item_h dimension and does not depend on the
     * screen.
     */
    private int[] computeItemSize() {

        int screenWidth = AppUtils.getScreenWidth(activity) - AppUtils.dpToPx(0.0F, activity);
        int itemWidth = screenWidth / 2;

        int itemHeight = AppUtils.dimenToPx(R.dimen.product_item_h, activity);
        return new int[]{itemWidth, itemHeight};
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {

        final ProductAdapter.ProductViewHolder holder = (ProductViewHolder) viewHolder;

        // A null item ends the bind early and leaves the holder's views unchanged.
        final CartItem item = products.get(i);
        if (item == null){
            return;
        }

        bindProduct(holder, item);

        // Non-pending items have the badge background and quantity hidden, which also clears a
        // badge left on a recycled holder.
        if (item.isPending()){
            showBadge(holder, item);
        }
        else {
            hideBadge(holder);
        }
    }

    private void bindProduct(ProductAdapter.ProductViewHolder holder, final CartItem item) {
        // Layout params are rebuilt on every bind, with margins of margin_5 on the left and top
        // and margin_15 on the right and bottom.
        GridLayoutManager.LayoutParams params = new GridLayoutManager.LayoutParams(computeItemSize()[0], computeItemSize()[1]);
        int margin15 = AppUtils.dimenToPx(R.dimen.margin_15, activity);
        int margin5 = AppUtils.dimenToPx(R.dimen.margin_5, activity);

        params.setMargins(AppUtils.dimenToPx(R.dimen.margin_5, activity), margin5, margin15, margin15);
        holder.itemView.setLayoutParams(params);

        holder.title.setText(item.getName());
        holder.price.setText(item.getPrice());
        holder.packageType.setText(item.getPackageName());
        // Shows getUnitValue and getUnitName joined by one space.
        holder.unitValue.setText(item.getUnitValue().concat(" ").concat(item.getUnitName()));

        loadImage(item.getPicture(), holder.image);
    }

    private void hideBadge(ProductAdapter.ProductViewHolder holder) {
        // Resource id 0 removes the background.
        holder.badgeLayout.setBackgroundResource(0);
        holder.quantityText.setVisibility(View.GONE);
    }

    private void showBadge(ProductAdapter.ProductViewHolder holder, CartItem item) {
        holder.quantityText.setVisibility(View.VISIBLE);
        holder.badgeLayout.setBackgroundResource(R.drawable.shape_num_increase);

        // Without a quantity, the text keeps whatever it held before.
        if (item.hasQuantity()){
            holder.quantityText.setText(String.valueOf(item.getQuantity()));
        }
    }

    private void loadImage(String url, ImageView target) {
        // The request uses the application context, so it is not tied to the activity's lifecycle.
        // AppUtils.serverUrl turns the path into the load address, the full source is cached on
        // disk, and a half-size thumbnail is shown first.
        Glide.with(activity.getApplicationContext())
                .load(AppUtils.serverUrl(url))
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .thumbnail(0.5f)
                .centerCrop()
                .dontAnimate()
                .into(target);

    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /** product view holder */
    private class ProductViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        ImageView image;
        MyTextView title;
        MyTextView price;
        MyTextView packageType;
        MyTextView unitValue;

        /**
         * Set when the popup opens and read later by quantityListener together with position, so
         * the dismiss callback updates the item that was opened.
         */
        CartItem product;
        ConstraintLayout badgeLayout;

        MyTextView quantityText;

        int position;

        private ProductViewHolder(View view) {
            super(view);

            badgeLayout = view.findViewById(R.id.num_bcg_layout);
            image = view.findViewById(R.id.img_product);
            title = view.findViewById(R.id.title_product);
            price = view.findViewById(R.id.price_product);
            quantityText = view.findViewById(R.id.btn_value);
            packageType = view.findViewById(R.id.package_type);
            unitValue = view.findViewById(R.id.unit_value);

            title.setFont(AppFonts.face0);
            packageType.setFont(AppFonts.face0);
            unitValue.setFont(AppFonts.face0);


            // Only the image opens the popup; the other tappable views use clickListener to add to
            // the cart.
            image.setOnClickListener(this);
            title.setOnClickListener(clickListener);
            price.setOnClickListener(clickListener);


            view.findViewById(R.id.view_bottom_add_and_price).setOnClickListener(clickListener);
            view.findViewById(R.id.btn_increase_first).setOnClickListener(clickListener);
            quantityText.setOnClickListener(clickListener);
        }

        /**
         * Instance field initializers run before the constructor body, so this listener already
         * exists when the constructor registers it on the views.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int i = getAdapterPosition();
                // NO_POSITION means the holder has no adapter position, so the click is dropped.
                if (i == RecyclerView.NO_POSITION) {
                    return;
                }

                CartItem item = products.get(i);
                if (item == null) {
                    return;
                }
                // The first add stores quantity 1 outright. Later taps increment locally and
                // report through increaseItem.
                if (item.getQuantity() == 0) {
                    item.setQuantity(1);
                    cartSync.saveItem(item.getId(), 1);
                } else {
                    item.increaseQuantity();
                    cartSync.increaseItem(item.getId(), 0);
                }

                // The item is marked pending so the next bind shows the badge, and the list is
                // updated before notifyItemChanged(i) so the rebind reads the new state.
                item.setPending(true);
                products.put(i, item);

                ProductAdapter.this.notifyItemChanged(i);
            }
        };


        @Override
        public void onClick(View v) {

            // Position and product are kept in fields because the dismiss callback runs later and
            // needs both.
            this.position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            this.product = products.get(position);
            if (product == null) {
                return;
            }
            AnalyticsTracker.getInstance().logProductView(product.getName(), product.getId());

            ProductPopupDialog dialog = new ProductPopupDialog(activity, product.getId());

            // Passes the product details to the popup, which is shown only after the key and
            // dismiss listeners are attached.
            dialog.show(product.getName(),

                        product.getPicture(),
                        product.getPrice(),
                        product.getUnitValue(),
                        product.getUnitType(),
                        product.getPackageId(),

                        2,
                        product.getQuantity());

            dialog.setOnKeyListener(keyListener);
            dialog.setDismissCallback(quantityListener);
            dialog.show();
        }



        /**
         * Any key event dismisses the dialog, and returning false lets the event continue to
         * normal handling.
         */
        private DialogInterface.OnKeyListener keyListener =
            new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    dialog.dismiss();
                    return false;
                }
        };


        /**
         * Index 0 of both arrays is the opened product, so both arrays must be non-empty and of
         * the same length. An entry above zero is saved and any other entry is removed. For
         * example, quantities {2, 0} with ids {7, 9} saves id 7 with 2, removes id 9 and marks the
         * product pending.
         */
        private DismissCallback quantityListener =
            new DismissCallback() {
                @Override
                public void onDismissed(DialogInterface dialog, int[] quantities, int[] cartItemIds) {

                    product.setQuantity(quantities[0]);
                    cartSync.saveItem(cartItemIds[0], quantities[0]);

                    for (int j = 0; j < quantities.length; j++) {
                        if (quantities[j] > 0) {
                            cartSync.saveItem(cartItemIds[j], quantities[j]);
                        }
                        else {
                            cartSync.removeItem(cartItemIds[j]);
                        }
                    }

                    // Pending follows the opened product's quantity, so a quantity of zero hides
                    // the badge at the next bind.
                    if (quantities[0] > 0) {
                        product.setPending(true);
                    } else if (quantities[0] <= 0) {
                        product.setPending(false);
                    }

                    // Writes the item back at the position captured when the popup opened, then
                    // rebinds only that cell.
                    products.put(position, product);

                    ProductAdapter.this.notifyItemChanged(position);
                }
            };


    }
}
