/*
 * Dialog callbacks: the entered text with its dialog on save, the dialog alone on close.
 */
package kDev.Zagron.Common;

import android.content.DialogInterface;

public interface DialogInputListener {
    void onSave(DialogInterface dialog, String text);

    void onClose(DialogInterface dialog);
}
