/*
 * Button that sets the face1 typeface from FontCache in every constructor; setFont switches to
 * another cached face.
 */
package kDev.Zagron.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import kDev.Zagron.Common.AppFonts;

public class MyButton extends androidx.appcompat.widget.AppCompatButton {

    public MyButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(AppFonts.face1);
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(AppFonts.face1);
    }

    public MyButton(Context context) {
        super(context);
        setFont(AppFonts.face1);
    }

    /**
     * Unlike MyEditText and MyTextView, this does not skip font loading in the layout editor.
     */
    public void setFont(AppFonts font) {
        Typeface tf = FontCache.getTypeface(font,getResources().getAssets());
        setTypeface(tf);
    }

}
