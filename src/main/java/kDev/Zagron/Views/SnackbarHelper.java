/*
 * Shows an indefinite snackbar with 20sp text and an OK action that hands the snackbar to the
 * caller's SnackbarAction, and wraps ContextCompat's drawable lookup.
 */
package kDev.Zagron.Views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import kDev.Zagron.Common.SnackbarAction;
import kDev.Zagron.R;

public class SnackbarHelper {
    public static void showSnackbar(View view, String message, final SnackbarAction action) {
        final Snackbar snackbar = Snackbar
                .make(view, message, Snackbar.LENGTH_INDEFINITE);
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The snackbar is passed on so the action can dismiss it.
                action.onAction(snackbar);
            }
        };
        snackbar.setAction(view.getContext().getString(R.string.ok), l);
        TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
        snackbarText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        snackbarText.setMaxLines(5);
        // Past five lines, a message loses its beginning rather than its end, because of the START
        // ellipsis.
        snackbarText.setEllipsize(TextUtils.TruncateAt.START);
        Button snackbarAction = snackbar.getView().findViewById(R.id.snackbar_action);
        snackbarAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        snackbar.show();
    }

    public static Drawable loadDrawable(int iconId, Context context) {
        return ContextCompat.getDrawable(context, iconId);
    }
}
