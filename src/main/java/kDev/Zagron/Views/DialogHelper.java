/*
 * Builds the app's dialogs: a titled message with one or two buttons reported through
 * DialogListener, a note editor reported through DialogInputListener, and a login prompt built on
 * the alert. Each dialog is created first and shown only if the activity is not finishing.
 */
package kDev.Zagron.Views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import kDev.Zagron.R;
import kDev.Zagron.Common.AppFonts;
import kDev.Zagron.Common.DialogListener;
import kDev.Zagron.Common.DialogInputListener;

public class DialogHelper {

    /**
     * Holds the most recent note dialog from showNoteDialog; showAlert does not set it.
     */
    private static Dialog dialog;
    private static int durationMs = 3000;

    public static void showAlert(Activity activity, String title, String msg, final String[] buttons, final boolean cancelable, final DialogListener dialogCallback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View titleView = inflater.inflate(R.layout.title_dialog, null, false);
        MyTextView titleTV = titleView.findViewById(R.id.title_dialog);
        // The title view gets face3 and then bold on top of that typeface.
        titleTV.setFont(AppFonts.face3);
        titleTV.setText(title);
        titleTV.setTypeface(titleTV.getTypeface(),Typeface.BOLD);
        builder.setCustomTitle(titleView);

        builder.setMessage(msg);
        builder.setCancelable(cancelable);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // The back key is handled here only when the dialog is not cancelable: it
                    // closes the dialog and calls onBack. A cancelable dialog is closed by the
                    // builder's own back handling, with no callback.
                    if (!cancelable) {
                        dialog.cancel();
                        dialog.dismiss();
                        if (dialogCallback != null)
                            dialogCallback.onBack();
                    }
                }
                return false;
            }
        });

        // buttons needs at least one entry, or this index throws; entries past the second are
        // ignored.
        builder.setPositiveButton(buttons[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (dialogCallback == null)
                    return;
                // With one button the press is reported as onConfirm. With two, the first button
                // reports onButtonClick(1) and the second onButtonClick(0), so in showLoginWarning
                // login gives 1 and sign-up gives 0.
                if (buttons.length == 1)
                    dialogCallback.onConfirm();
                else
                    dialogCallback.onButtonClick(1);
            }
        });
        if (buttons.length > 1) {
            builder.setNegativeButton(buttons[1], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    if (dialogCallback == null)
                        return;

                    dialogCallback.onButtonClick(0);
                }
            });
        }

        Dialog alertDialog = builder.create();
        if(activity.isFinishing()) {
            return;
        }
        alertDialog.show();
    }

    /**
     * The dialog is kept in the shared static field. Both click handlers pass the listener the
     * dialog that holds their buttons, and the listener must close it itself.
     */
    public static void showNoteDialog(final Activity activity, String text, final DialogInputListener listener) {

        LayoutInflater inflater = LayoutInflater.from(activity);
        View noteDialog = inflater.inflate(R.layout.note_dialog, null, false);

        MyTextView titleTV = noteDialog.findViewById(R.id.title_lbl);
        titleTV.setFont(AppFonts.face1);
        titleTV = noteDialog.findViewById(R.id.title_2);
        titleTV.setFont(AppFonts.face1);

        final MyEditText noteInput = noteDialog.findViewById(R.id.note);
        noteInput.setFont(AppFonts.face1);
        noteInput.setText(text);
        // A one-element array lets the click listeners, created before the dialog, reach it once
        // builder.create() fills the slot.
        final Dialog[] noteDialogRef = new Dialog[1];

        ((CustomButton) noteDialog.findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the buttons do nothing; the dialog is cancelable, so back or an
                // outside touch still closes it.
                if (listener == null)
                    return;
                listener.onSave(noteDialogRef[0], noteInput.getText().toString());

            }
        });
        ((CustomButton) noteDialog.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null)
                    return;
                listener.onClose(noteDialogRef[0]);

            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.popup_item);
        builder.setCancelable(true);

        builder.setView(noteDialog);

        dialog = noteDialogRef[0] = builder.create();

        // show it
        if(activity.isFinishing()) {
            return;
        }
        dialog.show();
    }

    public static void showLoginWarning(Activity activity, DialogListener dialogCallback) {
        // The prompt is not cancelable, so the back key closes it and calls onBack on the
        // listener.
        DialogHelper.showAlert(activity, activity.getString(R.string.login_to_account_warning), activity.getString(R.string.first_login_promp_order), new String[] { activity.getString(R.string.ac_login), activity.getString(R.string.ac_signup) }, false, dialogCallback);
    }
}
