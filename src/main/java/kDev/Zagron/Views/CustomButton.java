/*
 * Button whose fill colour, ripple and font come from the cbColor, cbRipple and cbFont attributes,
 * read in each constructor. applyBackground picks the press feedback by API level. On 23 and up it
 * uses a solid colour with the borderless selectable-item foreground, on 21 and 22 a
 * RippleDrawable around the fill, and below 21 a touch listener that swaps to oldBackgroundColor
 * while pressed. Every public setter re-runs applyBackground or setFont, so changes take effect at
 * once.
 */
package kDev.Zagron.Views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kDev.Zagron.Common.AppFonts;
import kDev.Zagron.R;

public class CustomButton extends androidx.appcompat.widget.AppCompatButton {
    private Context context;

    private int backgroundColor = Color.parseColor("#FFE19934");
    /**
     * Colour shown while pressed, used only by the touch-highlight path below API 21; it starts
     * equal to the fill.
     */
    private int oldBackgroundColor = backgroundColor;
    /**
     * Int array stored for callers; the button itself never reads it.
     */
    private int[] customTag;
    /**
     * Every constructor overrides this default: cbRipple defaults to 0, so a button without that
     * attribute ends up with ripple off.
     */
    private boolean rippleEnabled = true;
    private AppFonts fontFace = AppFonts.face0;

    // Constructor overloads
    public CustomButton(Context context) { super(context); initFromAttributes(context, null); }
    public CustomButton(Context context, AttributeSet attrs) { super(context, attrs); initFromAttributes(context, attrs); }
    public CustomButton(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); initFromAttributes(context, attrs); }


    // ---- Public API ----
    public void setCustomTag(int[] customTag) { this.customTag = customTag; }
    public int[] getCustomTag() { return customTag; }


    // ---- Initialization & Attributes ----
    private void initFromAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        // With null attrs, as from the one-argument constructor, every read falls back to its
        // default.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomButton);
        readAttributes(a);
        a.recycle();
        applyBackground();
        setClickable(true);
    }

    private void readAttributes(TypedArray a) {
        // Resetting oldBackgroundColor keeps the pressed colour equal to the fill until
        // setOldBcgSupport changes it.
        backgroundColor = a.getColor(R.styleable.CustomButton_cbColor, backgroundColor);
        oldBackgroundColor = backgroundColor;
        rippleEnabled = a.getInt(R.styleable.CustomButton_cbRipple, 0) != 0;
        // The integer picks the enum constant by name, so cbFont 1 gives face1; a number with no
        // matching faceN constant makes valueOf throw IllegalArgumentException.
        fontFace = AppFonts.valueOf("face" + a.getInt(R.styleable.CustomButton_cbFont, 0));
    }


    // ---- Background Handling & Ripple ----
    private void applyBackground() {
        if (rippleEnabled) {
            applyRippleBackground();
        } else {
            setBackgroundColor(backgroundColor);
            // Clearing the foreground removes a ripple foreground left from an earlier
            // ripple-enabled pass.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) setForeground(null);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                applyTouchHighlight();
            }
        }
        if (!isInEditMode()) setFont(fontFace);
    }

    private void applyRippleBackground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up the ripple is drawn as a foreground over the plain colour, so the
            // fill stays solid.
            int[] attrs = new int[]{android.R.attr.selectableItemBackgroundBorderless};
            TypedArray ta = context.obtainStyledAttributes(attrs);
            Drawable selectableItemBackground = ta.getDrawable(0);
            ta.recycle();
            setBackgroundColor(backgroundColor);
            setForeground(selectableItemBackground);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable contentDrawable = new GradientDrawable();
            contentDrawable.setColor(backgroundColor);
            GradientDrawable maskDrawable = new GradientDrawable();
            // The mask drawable bounds the ripple to the button's rectangle.
            maskDrawable.setColor(Color.parseColor("#0aae0d"));
            maskDrawable.setAlpha(80);
            GradientDrawable disabledDrawable = new GradientDrawable();
            disabledDrawable.setColor(backgroundColor);
            setBackground(createRippleDrawable(contentDrawable, maskDrawable, disabledDrawable));
        } else {
            applyTouchHighlight();
        }
    }

    private void applyTouchHighlight() {
        setBackgroundColor(backgroundColor);
        setOnTouchListener(new OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: setBackgroundColor(oldBackgroundColor); break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: setBackgroundColor(backgroundColor); break;
                }
                // Returning false lets the normal click handling still run after the colour swap.
                return false;
            }
        });
    }


    // ---- Public setters & font ----
    public void setRippleEnabled(boolean on) { rippleEnabled = on; applyBackground(); }
    /**
     * This int overload sets the fill and also resets the pressed colour to match.
     */
    public void setBackground(int col) {
        backgroundColor = col;
        oldBackgroundColor = backgroundColor;
        applyBackground();
    }
    /**
     * Call this after setBackground(int), which would otherwise reset this pressed colour.
     */
    public void setOldBcgSupport(int col) { oldBackgroundColor = col; applyBackground(); }
    /**
     * Unlike applyBackground, this applies the font even in the layout editor.
     */
    public void setFontFace(AppFonts face) { fontFace = face; setFont(face); }

    private void setFont(AppFonts font) {
        // Each call loads a new Typeface from assets rather than using FontCache; face1 gives
        // Medium and every other face gives Regular.
        switch (font) {
            case face0:
                setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Regular.ttf"));
                break;
            case face1:
                setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Medium.ttf"));
                break;
            default:
                setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Regular.ttf"));
                break;
        }
    }


    // ---- Utilities ----
    @SuppressWarnings("deprecation")
    private Drawable createRippleDrawable(Drawable content, Drawable mask, Drawable disabledDrawable) {
        // a disabled button gets the plain background without ripple
        if (!isEnabled()) return disabledDrawable;
        // Enabled state is checked only when the background is applied, so a later setEnabled
        // leaves whichever drawable was chosen.
        return new RippleDrawable(ColorStateList.valueOf(Color.parseColor("#C1F7F7F7")),
                content,
                mask
        );
    }
}
