/*
 * Text view with no default font: callers pick a FontCache face through setFont, or use
 * setFontWithStyle to add a style such as Typeface.BOLD. Both are no-ops in the layout editor, and
 * loadTypeface returns the cached face without applying it.
 */
package kDev.Zagron.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import kDev.Zagron.Common.AppFonts;

public class MyTextView extends AppCompatTextView {


    /**
     * Set by callers; no method here reads it.
     */
    public int style;

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setFont(AppFonts font) {
        if (isInEditMode())
            return;
        Typeface tf = FontCache.getTypeface(font,getResources().getAssets());
        setTypeface(tf);
    }

    public void setFontWithStyle(AppFonts font, int style) {
        if (isInEditMode())
            return;
        Typeface tf = FontCache.getTypeface(font,getResources().getAssets());
        setTypeface(tf,style);
    }

    public Typeface loadTypeface(AppFonts font) {
        return FontCache.getTypeface(font,getResources().getAssets());
    }
}
