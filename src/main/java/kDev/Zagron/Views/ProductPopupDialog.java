/*
 * Shows one product in a full-width popup with its image, name and price, plus a list of variants
 * loaded from the local database. show fills the views, loads the variants into children and
 * builds the option list from them. Picking a variant sets selectedChild, and the plus and minus
 * buttons then act on that variant. The buttons change its count and recompute the shown price as
 * unit price times count. On dismiss, the callback from setDismissCallback receives every
 * variant's count and id.
 */
package kDev.Zagron.Views;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kDev.Zagron.Common.AnalyticsEvents;
import kDev.Zagron.Common.AppFonts;
import kDev.Zagron.Common.DismissCallback;
import kDev.Zagron.Model.Data.ChildProduct;
import kDev.Zagron.R;
import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Service.MySingleton;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.PriceCalculator;
import kDev.Zagron.adapter.OptionAdapter;

public class ProductPopupDialog extends Dialog implements OptionAdapter.OnChildSelectedListener {
    private MyTextView priceView;
    private ImageView imageView;
    private View mainView;

    private CustomButton addToCartButton;
    private CustomButton removeButton;
    private MyTextView quantityView;
    private MyTextView nameView;
    /**
     * Starts empty, so collectCounts returns two empty arrays if the dialog is dismissed before
     * show loads any variants.
     */
    private List<ChildProduct> children = new ArrayList<>();
    private RecyclerView childrenList;
    private int parentId;

    // Minimum width (150dp) of the add button while no quantity is shown
    private final float density = getContext().getResources().getDisplayMetrics().density;
    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.625, 393.75 + 0.5
     * truncates to 394.
     */
    private int minButtonWidth = (int) (density * 150 + 0.5f);
    /**
     * Index into children; the buttons act on entry 0 until the user picks another variant.
     */
    private int selectedChild = 0;
    private int productId;
    private String imageUrl;

    public ProductPopupDialog(Context context, int parentId) {
        super(context, R.style.popup_item);

        try {
            int width = AppUtils.getScreenWidth(context);
            getWindow().setLayout(width, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.popup_item);

        priceView = findViewById(R.id.price_product);
        imageView = findViewById(R.id.imageItem);
        mainView = findViewById(R.id.main);
        addToCartButton = findViewById(R.id.add_to_cart);
        removeButton = findViewById(R.id.remove_from_card);
        quantityView = findViewById(R.id.number);
        nameView = findViewById(R.id.name_product);
        addToCartButton.setFontFace(AppFonts.face2);


        // The decor root only supplies the first layout pass, and the reveal runs on mainView.
        View decorRoot = getWindow().getDecorView().getRootView();
        // Circular reveals need Lollipop (API 21) or later, so older devices get neither the
        // reveal nor the scale animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            decorRoot.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removing the listener at once makes the reveal run only on the first layout,
                    // not on every later resize.
                    v.removeOnLayoutChangeListener(this);


                    // endRadius is the diagonal of the content view, for example 1000 for 600×800.
                    // It reaches every corner from any centre inside the view. centerX and centerY
                    // both hold half the screen width.
                    int endRadius = (int) Math.hypot(mainView.getWidth(), mainView.getHeight());
                    int centerX = AppUtils.getScreenWidth(getContext()) / 2;
                    int centerY = AppUtils.getScreenWidth(getContext()) / 2;
                    Animator animator =
                            ViewAnimationUtils.createCircularReveal(mainView, centerX, centerY, 0, endRadius);
                    // The view becomes visible only after the reveal is created, so it grows from
                    // radius 0 instead of appearing in full.
                    mainView.setVisibility(View.VISIBLE);
                    animator.setDuration(750);
                    animator.start();
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
                    // The scale animation runs alongside the 750 ms reveal.
                    mainView.startAnimation(animation);
                }
            });
        }

        childrenList = findViewById(R.id.rv_product_children);
        childrenList.setHasFixedSize(true);
        childrenList.setLayoutManager(new LinearLayoutManager(context));
        this.parentId = parentId;
    }

    private void loadImage(String url, ImageView imageViewTarget) {
        // Passing the application context ties the request to the application's lifetime rather
        // than the dialog's; thumbnail(.5f) shows a half-resolution copy first, and dontAnimate
        // swaps in the full image without a crossfade.
        Glide.with(getContext().getApplicationContext())
                .load(AppUtils.serverUrl(url))
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .thumbnail(.5f)
                .centerCrop()
                .dontAnimate()
                .into(imageViewTarget);
    }

    public void show(String name, String image, String price, String unitValue, int unitType, int pkg, int productId, int quantity) {
        this.productId = productId;
        // Kept as the fallback image for variants that have none of their own.
        imageUrl = image;

        loadImage(image, imageView);
        // The shown price is the unit price times quantity, or the unit price alone when quantity
        // is 0.
        priceView.setText(formatPrice(price, quantity));

        priceView.setFont(AppFonts.face1);
        nameView.setText(name);
        quantityView.setText(String.valueOf(quantity));

        // With nothing in the cart, the count and minus button are hidden and the add button gets
        // its 150dp minimum width.
        if (quantity <= 0) { // hide the quantity controls
            removeButton.setVisibility(View.GONE);
            quantityView.setVisibility(View.GONE);
            addToCartButton.setText(R.string.popup_item_add_to_basket);
            addToCartButton.setMinWidth(minButtonWidth);
        }

        addToCartButton.setOnClickListener(plusClickListener);
        removeButton.setOnClickListener(minusClickListener);
        // Order matters: setupChildList reads children, and loadChildren replaces it.
        loadChildren(image, price, unitValue, unitType, pkg, quantity);
        setupChildList();
    }

    private void loadChildren(String imageUrl, String price, String unitValue, int unitType, int pkg, int quantity) {
        children = MySingleton.init(getContext()).getDatabase().getProductWithChildren(parentId, imageUrl, price, unitValue, unitType, pkg, quantity);
    }

    private void setupChildList() {
        // Four parallel arrays indexed like children, so the adapter's position i maps back to
        // children.get(i) in onChildSelected.
        String[] prices = new String[children.size()];
        String[] quantities = new String[children.size()];
        String[] units = new String[children.size()];
        String[] subunits = new String[children.size()];
        for (int i = 0; i < children.size(); i++) {
            ChildProduct childProduct = children.get(i);
            prices[i] = childProduct.getPrice();
            quantities[i] = childProduct.getUnitValue();
            // Unit names are looked up by unit type id and by package id, each passed as a decimal
            // string.
            units[i] = MySingleton.getInstance().getDatabase().getUnitName(String.valueOf(childProduct.getUnitTypeId()));
            subunits[i] = MySingleton.getInstance().getDatabase().getUnitName(String.valueOf(childProduct.getPackageId()));

        }
        OptionAdapter adapter = new OptionAdapter(prices, quantities, units, subunits, this);
        childrenList.setAdapter(adapter);
    }

    @Override
    public void onChildSelected(int position) {
        // Recorded first, because showQuantityControls and both button listeners read children
        // through selectedChild.
        selectedChild = position;
        ChildProduct child = children.get(position);

        // A variant with no image of its own shows the parent image passed to show.
        if (!TextUtils.isEmpty(child.getImage())) {
            loadImage(child.getImage(), imageView);
        } else {
            loadImage(imageUrl, imageView);
        }

        // A count above 0 switches to the plus, count and minus layout; otherwise the single wide
        // add button returns.
        if (child.getCount() > 0) {
            showQuantityControls();
        } else {
            quantityView.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
            addToCartButton.setText(R.string.popup_item_add_to_basket);
            addToCartButton.setMinWidth(minButtonWidth);
        }

        priceView.setText(formatPrice(child.getPrice(), child.getCount()));
    }

    /**
     * Decreases the quantity of the selected product
     */
    private View.OnClickListener minusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Decrements first and then reads the count back, so the shown number and price
            // reflect the new value.
            children.get(selectedChild).decrement();
            int quantity = children.get(selectedChild).getCount();
            // Starting from alpha 0, alphaBy(1f) fades the count back in over 750 ms on each
            // click.
            quantityView.setAlpha(0f);

            quantityView.animate().scaleX(1f).alphaBy(1f).setDuration(750L).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    quantityView.clearAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            quantityView.setText(String.valueOf(quantity));
            priceView.setText(formatPrice(children.get(selectedChild).getPrice(), quantity));
            // At 0 or below, the count and minus button are hidden and the wide add button
            // returns.
            if (quantity <= 0) {
                quantityView.setVisibility(View.GONE);
                removeButton.setVisibility(View.GONE);
                addToCartButton.setText(R.string.popup_item_add_to_basket);
                addToCartButton.setMinWidth(minButtonWidth);
            }
        }
    };

    private void showQuantityControls() {
        quantityView.setVisibility(View.VISIBLE);
        removeButton.setVisibility(View.VISIBLE);
        addToCartButton.setText("+");
        ConstraintLayout.LayoutParams addParams = (ConstraintLayout.LayoutParams) addToCartButton.getLayoutParams();
        addParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        addToCartButton.setWidth(addParams.width);
        // Shows the count as it is right now; the plus listener calls this before incrementing and
        // then overwrites the text.
        quantityView.setText(String.valueOf(children.get(selectedChild).getCount()));
    }

    /**
     * Increases the quantity of the selected product
     */
    private View.OnClickListener plusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsTracker.getInstance().logEvent(AnalyticsEvents.ActionEvent.first_popup_add_to_basket, "clicked");
            // On the first add of a variant, the controls appear before the increment.
            if (children.get(selectedChild).getCount() == 0)
                showQuantityControls();
            children.get(selectedChild).increment();

            int quantity = children.get(selectedChild).getCount();
            quantityView.setAlpha(0f);
            // Same fade as the minus button, but over 500 ms.
            quantityView.animate().scaleX(1f).alphaBy(1f).setDuration(500L).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    quantityView.clearAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            quantityView.setText(String.valueOf(quantity));
            priceView.setText(formatPrice(children.get(selectedChild).getPrice(), quantity));

        }
    };

    private String formatPrice(String price, int quantity) {
        // The result of cleanPrice must parse as a BigDecimal, or the constructor throws
        // NumberFormatException.
        price = PriceCalculator.cleanPrice(price);
        BigDecimal priceValue = new BigDecimal(price);
        priceValue = priceValue.multiply(new BigDecimal(quantity));
        // For price 12.50 and quantity 3 this shows 37.50; for quantity 0 the product is 0, so the
        // unit price 12.5 is shown instead, and the same happens for any price or quantity that
        // makes the product 0 or below.
        if (priceValue.doubleValue() > 0)
            return AppUtils.formatAmount(priceValue.doubleValue());
        return AppUtils.formatAmount(Double.parseDouble(price));
    }

    private int[][] collectCounts() {
        int[] childIds = new int[children.size()];
        int[] quantities = new int[children.size()];
        for (int i = 0; i < children.size(); i++) {
            childIds[i] = children.get(i).getId();
            quantities[i] = children.get(i).getCount();
        }
        // Quantities come first and ids second; setDismissCallback depends on this order.
        return new int[][]{quantities, childIds};
    }

    public void setDismissCallback(final DismissCallback callback) {
        // Replaces any dismiss listener set earlier, since a Dialog holds only one; the counts of
        // all variants are sent, including those at 0.
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                int[][] result = collectCounts();
                callback.onDismissed(dialog, result[0], result[1]);
            }
        });
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }

    public void setKeyListener(OnKeyListener onKeyListener) {
        super.setOnKeyListener(onKeyListener);
    }
}
