/*
 * Fills a toolbar view's title, in face1, and its icon, then wires separate listeners to its close
 * view and its icon; the toolbar layout must contain title_tool, icon_img and close.
 */
package kDev.Zagron.Views;

import android.view.View;
import android.widget.ImageView;

import kDev.Zagron.Common.AppFonts;
import kDev.Zagron.R;

public class IconToolbarHelper {
    public static void setupToolbarWithIcon(View toolbar, String title, int iconId, View.OnClickListener closeListener, View.OnClickListener iconListener) {
        MyTextView titleLabel = toolbar.findViewById(R.id.title_tool);
        titleLabel.setFont(AppFonts.face1);
        titleLabel.setText(title);

        ImageView handleIcon = toolbar.findViewById(R.id.icon_img);
        handleIcon.setImageResource(iconId);


        toolbar.findViewById(R.id.close).setOnClickListener(closeListener);
        handleIcon.setOnClickListener(iconListener);
    }
}
