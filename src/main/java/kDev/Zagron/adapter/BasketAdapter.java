/*
 * Lists the basket's OrderItem entries with an image, name, line total and quantity, and lets the
 * user step each quantity up or down. Each tap goes through updateQuantity. It changes the
 * in-memory list, the AppDatabase cart taken from MySingleton and the BasketActionListener
 * together, then refreshes or removes the row. The mode value decides what happens when a quantity
 * would drop to zero: in mode 2 only the listener is told, and otherwise the item is also removed
 * here from the list and the cart.
 */
package kDev.Zagron.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.math.BigDecimal;
import java.util.ArrayList;

import kDev.Zagron.Model.Data.OrderItem;
import kDev.Zagron.R;
import kDev.Zagron.Service.MySingleton;
import kDev.Zagron.Util.AppDatabase;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.PriceCalculator;
import kDev.Zagron.Views.MyTextView;
import kDev.Zagron.Common.AppFonts;
import kDev.Zagron.Common.BasketActionListener;

public class BasketAdapter extends RecyclerView.Adapter<BasketAdapter.BasketViewHolder> {
    private Activity activity;
    private AppDatabase cart;
    private ArrayList<OrderItem> items;
    private BasketActionListener listener;
    /**
     * Only the value 2 is tested, in updateQuantity. Any other value makes a drop to zero remove
     * the item locally.
     */
    private int mode;
    private boolean isRtl;

    public BasketAdapter(int mode, Activity activity, ArrayList<OrderItem> products, BasketActionListener listener) {
        this.mode = mode;
        this.activity = activity;
        this.cart = MySingleton.init(activity).getDatabase();
        this.items = products;
        this.listener = listener;
        this.isRtl = AppUtils.isArabicOrKurdish(activity);
    }

    @NonNull
    @Override
    public BasketViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.basket_order_item, parent, false);
        return new BasketViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BasketViewHolder holder, int position) {
        OrderItem product = items.get(position);
        loadImage(product.getPicture(), holder.productImage);
        holder.nameText.setText(product.getName());
        // Shows the line total, the unit price times the quantity, not the unit price.
        holder.priceText.setText(computeTotalPrice(product.getPrice(), product.getNumbers()));
        holder.quantityText.setText(String.valueOf(product.getNumbers()));
        holder.unitText.setText(product.getUnitLabel());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Glide loads the server URL built from the picture path as a bitmap, caches the source on
     * disk, shows a half-size thumbnail first, then center-crops the image with no animation.
     */
    private void loadImage(String url, ImageView imageView){
        Glide.with(activity.getApplicationContext())
                .load(AppUtils.serverUrl(url))
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .thumbnail(0.5f)
                .centerCrop()
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Cleans the price string with PriceCalculator, multiplies it by the quantity with BigDecimal
     * so the product is exact, and formats the result. For example, a price that cleans to "2.50"
     * with quantity 3 gives 7.50 before formatting. If cleaning, parsing or formatting throws, the
     * raw price string is returned unchanged.
     */
    private String computeTotalPrice(String value, int quantity) {
        try {
            String price = PriceCalculator.cleanPrice(value);
            value = AppUtils.formatPrice(new BigDecimal(quantity)
                    .multiply(new BigDecimal(price))
                    .toString());
        } catch (Exception ignored) {
        }
        return value;
    }

    class BasketViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView productImage;
        MyTextView nameText;
        MyTextView priceText;
        MyTextView unitText;
        MyTextView quantityText;
        MyTextView increaseButton;
        MyTextView decreaseButton;

        BasketViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.nameProduct);
            nameText.setFont(AppFonts.face1);
            priceText = itemView.findViewById(R.id.price_product);
            priceText.setFont(AppFonts.face0);
            unitText = itemView.findViewById(R.id.product_unit);
            unitText.setFont(AppFonts.face0);

            // The name and the price end up with the same direction: left-to-right when the locale
            // is Arabic or Kurdish, right-to-left otherwise.
            nameText.setTextDirection(isRtl ? View.TEXT_DIRECTION_LTR :
                    View.TEXT_DIRECTION_RTL);

            priceText.setTextDirection(!isRtl ? View.TEXT_DIRECTION_RTL :
                    View.TEXT_DIRECTION_LTR);

            quantityText = itemView.findViewById(R.id.text_number);
            quantityText.setFont(AppFonts.face1);
            productImage = itemView.findViewById(R.id.image_item);
            increaseButton = itemView.findViewById(R.id.btn_increase);
            decreaseButton = itemView.findViewById(R.id.btn_decrease);
            increaseButton.setOnClickListener(this);
            decreaseButton.setOnClickListener(this);

            // A null typeface leaves the two step buttons in the default typeface instead of an
            // app font.
            decreaseButton.setTypeface(null);
            increaseButton.setTypeface(null);

        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Taps on a row with no adapter position, such as one being removed, are ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Any click that is not on the increase button counts as a decrease.
            boolean increase = v.getId() == increaseButton.getId();
            if (increase) {
                updateQuantity(position, 1);
            } else {
                updateQuantity(position, -1);
            }
        }

        private void updateQuantity(int position, int value) {
            OrderItem item = items.get(position);
            // With no listener nothing changes, not even the local list or the cart.
            if (listener == null) return;

            // A step is applied only if the quantity stays at 1 or more. For example, 1 with -1
            // gives 0 and falls through to the removal branches. The cart and the listener receive
            // the step, not the new total.
            if ((item.getNumbers() + value) > 0) {
                item.setNumbers(item.getNumbers() + value);
                items.set(position, item);
                cart.updateOrderQuantity(item.getId(), value, false);
                listener.updateItemQuantity(item.getId(), value);
                notifyItemChanged(position);
            } else if (mode == 2) {
                listener.removeItem(item.getId());
            } else {
                // The entry leaves the list before notifyItemRemoved, so the adapter's count
                // matches the notification.
                items.remove(position);
                cart.removeOrderItem(item.getId());
                listener.removeItem(item.getId());
                notifyItemRemoved(position);
            }
        }
    }

}
