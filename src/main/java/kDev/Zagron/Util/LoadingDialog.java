/*
 * Shows a dialog with the progress_dialog layout, the lodaing_view_dialog style and no title bar;
 * both listener overrides only delegate to Dialog.
 */
package kDev.Zagron.Util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import kDev.Zagron.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.lodaing_view_dialog);
        // A failure here is only printed, so construction still goes on to set the content view.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE); // this method must be placed before setContentView
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        setContentView(R.layout.progress_dialog);
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }


}
