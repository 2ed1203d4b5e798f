/*
 * Edit field that starts with the face1 typeface from FontCache in every constructor. setFont
 * changes the face but does nothing in the layout editor, and loadTypeface only returns the cached
 * Typeface without applying it.
 */
package kDev.Zagron.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import kDev.Zagron.Common.AppFonts;

public class MyEditText extends AppCompatEditText {


    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(AppFonts.face1);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(AppFonts.face1);
    }

    public MyEditText(Context context) {
        super(context);
        setFont(AppFonts.face1);
    }

    public void setFont(AppFonts font) {
        if (isInEditMode())
            return;
        Typeface tf = FontCache.getTypeface(font,getResources().getAssets());
        setTypeface(tf);
    }

    public Typeface loadTypeface(AppFonts font) {
        // Callers can combine the returned typeface with a style through setTypeface.
        return FontCache.getTypeface(font,getResources().getAssets());
    }

}
