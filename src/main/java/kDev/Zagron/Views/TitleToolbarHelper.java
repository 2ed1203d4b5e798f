/*
 * Sets a toolbar's title text in bold face1 and wires its close view; the method is
 * package-private, so only classes in this package can call it.
 */
package kDev.Zagron.Views;

import android.graphics.Typeface;
import android.view.View;

import kDev.Zagron.Common.AppFonts;
import kDev.Zagron.R;

public class TitleToolbarHelper {
    static void setupTitleToolbar(View toolbarView, String title, View.OnClickListener closeListener) {
        MyTextView titleLabel = toolbarView.findViewById(R.id.title_tool);
        titleLabel.setFontWithStyle(AppFonts.face1, Typeface.BOLD);
        titleLabel.setText(title);
        toolbarView.findViewById(R.id.close).setOnClickListener(closeListener);
    }
}
