/*
 * Called with a dialog and two int arrays, quantities and ids.
 */
package kDev.Zagron.Common;

import android.content.DialogInterface;

public interface DismissCallback {
    void onDismissed(DialogInterface dialog, int[] quantities, int[] ids);
}
