/*
 * Shows a ProductList in a two-column staggered grid of header rows and product rows. The
 * constructor records where header items sit, and getItemViewType compares positions against that
 * record. Headers span both columns, and products are sized to half the screen width. A tap on a
 * product's add controls sets or raises its quantity, writes it to the CartStore, marks it pending
 * and rebinds the row, so a quantity badge shows. A tap on the image opens a ProductPopupDialog;
 * when it closes, the returned quantities are saved to or removed from the store, and the row is
 * updated.
 */
package kDev.Zagron.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import kDev.Zagron.Common.AppFonts;
import kDev.Zagron.Common.CartStore;
import kDev.Zagron.Common.DismissCallback;
import kDev.Zagron.Common.ProductList;
import kDev.Zagron.Model.Data.CartItem;
import kDev.Zagron.R;
import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Views.MyTextView;
import kDev.Zagron.Views.ProductPopupDialog;

public class ProductGridAdapter extends RecyclerView.Adapter {

    /**
     * The list indices of header items, in list order.
     */
    private int[] headerPositions;
    private Activity activity;
    private ProductList productList;
    /**
     * Maps a header's list index back to its order among headers.
     */
    private SparseIntArray positionNum;
    private int currentHeaderOrder;
    private CartStore store;
    private boolean loggedIn = false;


    /**
     * Scans the list once. Every non-null header CartItem is indexed: headerPositions[k]
     * holds its list index and positionNum maps that index back to k. positionsNumber must be at
     * least the number of header items, or the array write throws. Any slots left over stay 0,
     * so position 0 also matches as a header.
     */
    ProductGridAdapter(AppCompatActivity activity, ProductList productList, int positionsNumber, CartStore store) {
        this.activity = activity;
        this.productList = productList;
        this.headerPositions = new int[positionsNumber];
        positionNum = new SparseIntArray();
        this.store = store;
        int itemCount = 0;
        for(int i = 0; i < productList.size(); i++) {
            CartItem product = productList.get(i);
            if(product != null && product.isHeader()) {
                headerPositions[itemCount] = i;
                positionNum.append(i, itemCount);
                itemCount++;
            }
        }
        // Clears the list's changed flag once the list has been indexed.
        productList.setChanged(false);
        // Read once here; later login changes are not seen by this adapter.
        loggedIn = AppUtils.isLoggedIn();
    }

    int[] getHeaderPositions() {
        return headerPositions;
    }

    /**
     * For each header, its list index times the product row height, so a header at index 4 with
     * 300 px rows gives 1200.
     */
    int[] getRowHeights() {
        int[] heights = new int[headerPositions.length];
        for( int i = 0; i < heights.length; i++)
            heights[i] = headerPositions[i] * AppUtils.dimenToPx(R.dimen.product_item_h, activity);
        return heights;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 100 inflates the header layout; every other type gets a product layout.
        if(viewType == 100) {
            View headerView = LayoutInflater.from(activity).inflate(R.layout.product_item_detail_header,parent,false);
            return new HeaderHolder(headerView);
        }
        View productView = LayoutInflater.from(activity).inflate(R.layout.product_item_detail1,parent,false);
        return new ProductHolder(productView);
    }

    // 100 marks a header row, 200 a product row
    @Override
    public int getItemViewType(int position) {
        // A linear scan over every header on each call.
        for(int pos : headerPositions)
            if(position == pos) {
                // For a header at position 10 with 3 header slots, this gives (10 / 3) % 3 = 3 % 3
                // = 0.
                currentHeaderOrder = (pos / headerPositions.length) % headerPositions.length;
                return 100;
            }
        return 200;
    }

    /**
     * Returns {width, height} in pixels. With forHeader, this is the full screen width and the header
     * height. Otherwise the width is split across two columns with a 0 dp gutter, so 1080 px gives
     * 540 per cell.
     */
    private int[] getProductAndHeaderImageSize(boolean forHeader) {
        int w  = AppUtils.getScreenWidth(activity);
        int h;
        if(forHeader) {
            h = AppUtils.dimenToPx(R.dimen.product_header_h, activity);
        }
        else {
            w = (w - AppUtils.dpToPx(0.0F, activity))/ 2;
            h = AppUtils.dimenToPx(R.dimen.product_item_h, activity);
        }
        return new int[] {w, h};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Calling getItemViewType again here also updates currentHeaderOrder.
        if(getItemViewType(position) == 100) {
            setHeaderProperties(position, holder);
        }
        else {
            ProductHolder productHolder = (ProductHolder)holder;

            CartItem product = productList.get(position);
            // A null entry returns before any binding, so the holder keeps whatever it showed
            // last.
            if(product == null)
                return;
            setProductProperties(product,productHolder);
            if(product.isPending()) {
                updatePendingItem(productHolder, product);
            }
            else {
                removePendingItem(productHolder);
            }

        }
    }

    private void setProductProperties(final CartItem product, final ProductHolder productHolder) {
        int h;
        int w;
        int[] sizes = getProductAndHeaderImageSize(false);

        w = sizes[0];
        h = sizes[1];

        StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(w, h);
        int m1 = AppUtils.dimenToPx(R.dimen.margin_15, activity);
        int m2 = AppUtils.dimenToPx(R.dimen.margin_5, activity);

        int m3 = AppUtils.dimenToPx(R.dimen.margin_5, activity);
        // The margins are left 5, top 5, right 15 and bottom 15 in dimension units; m3 and m2 read
        // the same dimension.
        params.setMargins(m3, m2, m1, m1);
        productHolder.itemView.setLayoutParams(params);
        productHolder.titleText.setText(product.getName());
        productHolder.priceText.setText(product.getPrice());
        productHolder.packageTypeText.setText(product.getPackageName());
        // getUnitValue() must be non-null, because concat is called on it; getUnitName() must also be
        // non-null, since concat rejects null.
        productHolder.unitText.setText(product.getUnitValue().concat(" ").concat(product.getUnitName()));
        loadImage(product.getPicture(), productHolder.productImage);

    }

    private void setHeaderProperties(int position, RecyclerView.ViewHolder holder) {
        // The header at position 0 gets zero height across both columns, so it takes no space and
        // gets no text.
        if(position == 0) {
            StaggeredGridLayoutManager.LayoutParams params2 = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            params2.setFullSpan(true);
            holder.itemView.setLayoutParams(params2);
            return;
        }
        StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setFullSpan(true);
        int m1 = AppUtils.dimenToPx(R.dimen.margin_15, activity);
        int m2 = AppUtils.dimenToPx(R.dimen.margin_5, activity);

        int m3 = AppUtils.dimenToPx(R.dimen.margin_5, activity);
        // Only top and bottom margins are set, so the header spans the full width.
        params.setMargins(0, m2, 0, m1);

        HeaderHolder headerHolder = (HeaderHolder)holder;
        headerHolder.itemView.setLayoutParams(params);

        // A null header keeps its layout params but no title text is set.
        CartItem header = productList.get(position);
        if(header == null) {
            return;
        }

        headerHolder.titleView.setText(header.getName());
        // Tags the title "h" plus the header's order, so the third header gets "h2"; an unmapped
        // position yields "h0".
        headerHolder.titleView.setTag(R.id.action_openRight, "h"+ positionNum.get(position));
    }
    private void removePendingItem(ProductHolder holder) {
        // Background resource 0 removes the badge shape.
        holder.badgeLayout.setBackgroundResource(0);
        holder.quantityText.setVisibility(View.GONE);
    }
    private void updatePendingItem(ProductHolder holder,  CartItem product) {


        holder.quantityText.setVisibility(View.VISIBLE);
        holder.badgeLayout.setBackgroundResource(R.drawable.shape_num_increase);

        // Without a quantity, the badge keeps any text left from an earlier bind.
        if(product.hasQuantity()){
            holder.quantityText.setText(String.valueOf(product.getQuantity()));
        }

    }


    @Override
    public int getItemCount() {
        return productList.size();
    }

    /**
     * Loads the same way as the basket adapter, with a half-size thumbnail and a disk cache of the
     * source, but with no listener.
     */
    private void loadImage(String url, ImageView imageView) {

        Glide.with(this.activity.getApplicationContext()).load(
                AppUtils.serverUrl(url))
                .asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.5f).centerCrop().dontAnimate()
                .into(imageView);


    }

    /**
     * An image tap opens the product dialog through this holder's onClick; taps on the title,
     * price, bottom bar, increase button and quantity go to clickListener.
     */
    private class ProductHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MyTextView titleText;
        MyTextView priceText;
        MyTextView quantityText;
        MyTextView packageTypeText;
        MyTextView unitText;
        ConstraintLayout badgeLayout;
        ImageView productImage;

        ProductHolder(View itemView) {
            super(itemView);
            badgeLayout = itemView.findViewById(R.id.num_bcg_layout);
            productImage = itemView.findViewById(R.id.img_product);
            titleText = itemView.findViewById(R.id.title_product);
            priceText = itemView.findViewById(R.id.price_product);
            quantityText = itemView.findViewById(R.id.btn_value);
            packageTypeText = itemView.findViewById(R.id.package_type);
            unitText = itemView.findViewById(R.id.unit_value);
            titleText.setFont(AppFonts.face0);

            packageTypeText.setFont(AppFonts.face0);
            unitText.setFont(AppFonts.face0);
            productImage.setOnClickListener(this);

            titleText.setOnClickListener(clickListener);
            priceText.setOnClickListener(clickListener);
            itemView.findViewById(R.id.view_bottom_add_and_price).setOnClickListener(clickListener);
            itemView.findViewById(R.id.btn_increase_first).setOnClickListener(clickListener);
            quantityText.setOnClickListener(clickListener);

        }

        /**
         * The first tap sets quantity 1 and saves it; later taps raise the quantity locally and
         * call increaseItem with 0.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int productPosition = getAdapterPosition();
                // NO_POSITION ends the handler without touching the cart.
                if(productPosition == RecyclerView.NO_POSITION)
                    return;

                CartItem product = productList.get(productPosition);
                if(product == null)
                    return;


                if(product.getQuantity() == 0) {

                    product.setQuantity(1);

                    store.saveItem(product.getId(), 1);
                }
                else {

                    product.increaseQuantity();

                    store.increaseItem(product.getId(), 0);
                }
                // Marking the item pending and rebinding makes onBindViewHolder show the badge
                // with the new quantity.
                product.setPending(true);
                productList.put(productPosition, product);
                ProductGridAdapter.this.notifyItemChanged(productPosition);
            }
        };

        /**
         * The product and position from the last image tap; quantityListener writes back to these,
         * so they name the row as it was when the dialog opened.
         */
        CartItem product;
        int position;
        /**
         * Any key dismisses the dialog, and returning false leaves the event unconsumed.
         */
        private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                dialog.dismiss();
                return false;
            }
        };


        @Override
        public void onClick(View v) {
            position = getAdapterPosition();
            if(position == RecyclerView.NO_POSITION)
                return;

            // A null entry opens nothing, as in the add handler.
            product = productList.get(position);
            if(product == null)
                return;

            AnalyticsTracker.getInstance().logProductView(product.getName(), product.getId());

            ProductPopupDialog dialog = new ProductPopupDialog(activity, product.getId());
            dialog.show(product.getName(), product.getPicture(), product.getPrice(), product.getUnitValue(),
                    product.getUnitType(), product.getPackageId(), 1,
                    product.getQuantity());


            dialog.setKeyListener(this.keyListener);
            dialog.setDismissCallback(quantityListener);
            dialog.show();

        }
        /**
         * Index 0 of quantities and ids belongs to the tapped product; both arrays need at least
         * that entry and the same length.
         */
        private DismissCallback quantityListener = new DismissCallback() {
            @Override
            public void onDismissed(DialogInterface dialog, int[] quantities, int[] ids) {

                product.setQuantity(quantities[0]);

                // ids[0] is saved here first; the loop then saves it again or removes it, so a
                // quantity of 0 ends with the item removed.
                store.saveItem(ids[0], quantities[0]);
                for(int i = 0; i < quantities.length; i++) {
                    if(quantities[i] > 0) {
                        store.saveItem(ids[i], quantities[i]);
                    }
                    else {
                        store.removeItem(ids[i]);
                    }
                }

                // Pending follows the tapped product's quantity: shown above 0, cleared at 0 or
                // below.
                if(quantities[0] > 0) {
                    product.setPending(true);

                }
                else if(quantities[0] <= 0) {
                    product.setPending(false);

                }

                // Writes the product back at the stored position and rebinds that row.
                productList.put(position, product);
                ProductGridAdapter.this.notifyItemChanged(position);
            }
        };
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {

        MyTextView titleView;
        HeaderHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.header);
            titleView.setFont(AppFonts.face1);
        }

    }
}
