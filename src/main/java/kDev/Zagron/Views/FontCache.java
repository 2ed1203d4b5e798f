/*
 * Loads each of face0 to face3 from assets on first request and keeps it in a static field, so
 * views sharing a face reuse one Typeface. Any other constant falls to the default branch, which
 * loads Regular afresh on every call.
 */
package kDev.Zagron.Views;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import kDev.Zagron.Common.AppFonts;

public class FontCache {

    private static Typeface regularFont;
    private static Typeface mediumFont;
    private static Typeface condensedFont;
    private static Typeface thinFont;

    /**
     * The assets argument is used only when a face is loaded; after that the cached Typeface is
     * returned whatever manager is passed.
     */
    public static Typeface getTypeface(AppFonts font, AssetManager assets) {
        Typeface tf = null;
        switch (font) {
            case face0:
                if (regularFont == null) {
                    regularFont = Typeface.createFromAsset(assets, "fonts/Roboto-Regular.ttf");
                }
                tf = regularFont;
                break;
            case face1:
                if (mediumFont == null) {
                    mediumFont = Typeface.createFromAsset(assets, "fonts/Roboto-Medium.ttf");
                }
                tf = mediumFont;
                break;
            case face2:
                if (condensedFont == null) {
                    condensedFont = Typeface.createFromAsset(assets, "fonts/RobotoCondensed-Regular.ttf");
                }
                tf = condensedFont;
                break;
            case face3:
                if (thinFont == null) {
                    thinFont = Typeface.createFromAsset(assets, "fonts/BebasNeue Thin.ttf");
                }
                tf = thinFont;
                break;
            default:
                tf =  Typeface.createFromAsset(assets, "fonts/Roboto-Regular.ttf");
                break;
        }

        return tf;
    }

}
