/*
 * Three dialog callbacks; DialogCallback supplies empty defaults for all of them.
 */
package kDev.Zagron.Common;

public interface DialogListener {
    void onBack();

    void onConfirm();

    void onButtonClick(int which);
}
