/*
 * One callback that receives a Material Components Snackbar instance.
 */
package kDev.Zagron.Common;

import com.google.android.material.snackbar.Snackbar;

public interface SnackbarAction {
    void onAction(Snackbar snackbar);
}
