/*
 * Shows a customer's orders in an ExpandableListView, each group header one order and its children
 * the order's items. Groups are read by index from the SparseArray with valueAt, so their order
 * follows the array's ascending keys. getGroupView fills the header with order number, date,
 * payment and delivery status and fees. For status 1 it also shows a cancel button whose tag
 * carries the group position and the order number. cancelClickListener parses that tag and passes
 * both numbers to OnOrderClickListener, while getChildView fills each item row and loads its
 * picture through Glide.
 */
package kDev.Zagron.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kDev.Zagron.Model.Data.OrderItem;
import kDev.Zagron.R;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Views.MyTextView;
import kDev.Zagron.Views.SnackbarHelper;

public class OrderExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Every method reads this by index through valueAt, so the int key only sets the order of the
     * groups.
     */
    private SparseArray<CartEntry> orders;
    private Context context;
    private String[] titles;
    private boolean rtl;
    /**
     * Both arrows are loaded once in the constructor and shared by every header, and getGroupView
     * picks one per call from isExpanded.
     */
    private Drawable arrowUp, arrowDown;
    private OnOrderClickListener listener;

    public OrderExpandableAdapter(SparseArray<CartEntry> orders, Activity activity, OnOrderClickListener listener) {
        this.orders = orders;
        context = activity;
        this.listener = listener;
        titles = activity.getResources().getStringArray(R.array.Mangakan);
        rtl = AppUtils.isArabicOrKurdish(activity);
        arrowUp = SnackbarHelper.loadDrawable(R.drawable.text_drawable_arrow_up, activity);
        arrowDown = SnackbarHelper.loadDrawable(R.drawable.text_drawable_arrow_down, activity);
    }

    @Override
    public int getGroupCount() {
        return orders.size();
    }

    @Override
    public int getChildrenCount(int i) {
        return orders.valueAt(i).getOptionCount();
    }

    @Override
    public Object getGroup(int i) {
        return orders.valueAt(i);
    }

    @Override
    public Object getChild(int i, int j) {
        return orders.valueAt(i).getOption(j);
    }

    @Override
    public long getGroupId(int i) {
        // Each group and child reports id 0, and hasStableIds returns false, so the list cannot
        // use ids to tell rows apart.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        // convertView is reused when given, so every text, color and visibility below is set again
        // on each call to overwrite the previous order's values.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.header_ordered_item, parent, false);
        }
        MyTextView numOrder = view.findViewById(R.id.order_id);
        MyTextView title_order = view.findViewById(R.id.title_order);
        MyTextView is_paid = view.findViewById(R.id.is_paid);
        MyTextView total_order_number = view.findViewById(R.id.total_order_number);
        MyTextView is_delivered = view.findViewById(R.id.is_delivered);
        MyTextView del_ = view.findViewById(R.id.order_del_price);
        MyTextView subtotal = view.findViewById(R.id.subtotal_order);
        MyTextView cancel_ = view.findViewById(R.id.cancel_order);

        // The arrow sits on the left in right-to-left layouts and on the right otherwise. It
        // points up when the group is expanded and down when collapsed.
        if (isExpanded)
            numOrder.setCompoundDrawablesWithIntrinsicBounds(rtl ? arrowUp : null, null, !rtl ? arrowUp : null, null);
        else
            numOrder.setCompoundDrawablesWithIntrinsicBounds(rtl ? arrowDown : null, null, !rtl ? arrowDown : null, null);

        CartEntry order = orders.valueAt(groupPosition);
        Date date;
        // The entry date is expected as yyyy-MM-dd. The English locale keeps parsing independent
        // of the device locale. A date that does not parse shows today's date instead.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            date = df.parse(order.getDate());
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        // The label string is followed straight by the order number, with no separator added.
        numOrder.setText(format2("%s%d", context.getString(R.string.order_id), order.getOrderId()));
        // Year, month and day each pass through parseInt, so leading zeros are dropped: month 03
        // and day 07 print as 3 and 7.
        title_order.setText(format2("%s%d-%d-%d", context.getString(R.string.date), getYear(date), getMonth(date), getDay(date)));

        String paid = order.isPaid() ? context.getString(R.string.paid) : context.getString(R.string.not_paid);
        // Paid orders show in green (#31a74c), unpaid ones in red.
        is_paid.setTextColor(ColorStateList.valueOf(order.isPaid() ?
                Color.parseColor("#31a74c") : Color.RED));
        is_paid.setText(paid);
        total_order_number.setText(format2("%s%d", context.getString(R.string.counts), order.getOptionCount()));

        String text = "";
        int color = Color.RED;
        // a recycled header may still carry the state set for status 1
        is_paid.setVisibility(View.VISIBLE);
        cancel_.setVisibility(View.GONE);
        // getStatus holds the status code. Only status 1 shows the cancel button and hides the
        // paid label. Statuses 2 to 5 are green, 6 and 7 keep the red default, and any other value
        // shows not_delivered in red.
        if (order.getStatus() == 1) {
            text = context.getString(R.string.wargerawa);
            color = Color.parseColor("#31a74c");
            is_paid.setVisibility(View.GONE);
            // The tag is "groupPosition:orderNumber". cancelClickListener splits it, so the second
            // listener argument is the order number, not a child index.
            cancel_.setTag(groupPosition + ":" + order.getOrderId());
            cancel_.setVisibility(View.VISIBLE);
            cancel_.setOnClickListener(cancelClickListener);
        } else if (order.getStatus() == 2) {
            text = context.getString(R.string.jyakrayawa);
            color = Color.parseColor("#31a74c");
        } else if (order.getStatus() == 3) {
            text = context.getString(R.string.amada_dakret);
            color = Color.parseColor("#31a74c");
        } else if (order.getStatus() == 4) {
            text = context.getString(R.string.gwastnawa);
            color = Color.parseColor("#31a74c");
        } else if (order.getStatus() == 5) {
            text = context.getString(R.string.gaishtwa);
            color = Color.parseColor("#31a74c");
        } else if (order.getStatus() == 6) {
            text = context.getString(R.string.puchal_kraywa);
        } else if (order.getStatus() == 7) {
            text = context.getString(R.string.puchalt_krdwatawa);
        } else {
            text = context.getString(R.string.not_delivered);
        }
        is_delivered.setTextColor(ColorStateList.valueOf(color));
        is_delivered.setText(text);
        del_.setText(format2("%s %s", context.getString(R.string.delivery_fee), order.getDeliveryFee()));
        // Delivery fee and price are inserted as strings after the label and one space.
        subtotal.setText(format2("%s %s", context.getString(R.string.subtotal), order.getPrice()));

        return view;
    }

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any failure, such as a missing tag or a non-numeric part, is swallowed, and the tap
            // then does nothing.
            try {
                String[] tag = ((String) view.getTag()).split(":");
                int groupPosition = Integer.parseInt(tag[0]);
                int orderId = Integer.parseInt(tag[1]);
                // With a null listener the cancel button does nothing.
                if (listener != null)
                    listener.onCancelOrder(groupPosition, orderId);
            } catch (Exception ignored) {
            }
        }
    };

    private String format2(String format, Object... args) {
        // Locale.ENGLISH keeps %d output in 0-9 digits whatever the device language.
        return String.format(Locale.ENGLISH, format, args);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.ordered_list_item, parent, false);
        }
        CircleImageView img_product = view.findViewById(R.id.img_product);
        MyTextView title_product = view.findViewById(R.id.title_product);
        MyTextView quantity_product = view.findViewById(R.id.num_quantity);
        MyTextView price_product = view.findViewById(R.id.txt_price);
        MyTextView subtotal_product = view.findViewById(R.id.txt_subtotal);
        // getChild returns the entry's option at childPosition, which this cast requires to be an
        // OrderItem.
        OrderItem product = (OrderItem) getChild(groupPosition, childPosition);
        String optionName = orders.valueAt(groupPosition).getOptionName(childPosition);

        loadImage(product.getPicture(), img_product);
        // A missing name, or the text "null" in any letter case, shows as an empty title.
        title_product.setText((TextUtils.isEmpty(product.getName()) ||
                product.getName().equalsIgnoreCase("null")) ? "" : product.getName());
        quantity_product.setText(format2("%s%d", context.getString(R.string.quantity), product.getNumbers()));
        price_product.setText(format2("%s%s", context.getString(R.string.price_ordered), product.getPrice()));
        subtotal_product.setText(format2("%s%s", context.getString(R.string.subtotal), product.getSubtotal()));
        // The row's tag is the option name from the order entry. It is set on every bind, so a
        // recycled row does not keep the previous name.
        view.setTag(optionName);
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    private void loadImage(String url, CircleImageView img) {
        // Glide loads a half-size thumbnail first, caches the source data on disk and skips
        // animation. The listener returns false in both callbacks, so Glide still puts the result
        // or the error into the view itself.
        Glide.with(context.getApplicationContext())
                .load(AppUtils.serverUrl(url))
                .asBitmap()
                .thumbnail(0.5f)
                .centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                }).into(img);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    private static int getYear(Date date) {
        // Each helper formats one field with its own pattern and parses it back to an int, so a
        // day of 07 returns 7.
        return Integer.parseInt(new SimpleDateFormat("yyyy", Locale.ENGLISH).format(date));
    }

    private static int getMonth(Date date) {
        return Integer.parseInt(new SimpleDateFormat("MM", Locale.ENGLISH).format(date));
    }

    private static int getDay(Date date) {
        return Integer.parseInt(new SimpleDateFormat("dd", Locale.ENGLISH).format(date));
    }

    public interface OnOrderClickListener {
        /**
         * Gets the group position and the order number read from the cancel button's tag.
         */
        void onCancelOrder(int groupPosition, int orderId);
    }
}
