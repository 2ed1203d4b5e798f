/*
 * Abstract base with empty bodies for all three DialogListener methods, so a subclass overrides
 * only those it needs.
 */
package kDev.Zagron.Common;

public abstract class DialogCallback implements DialogListener {
    @Override
    public void onBack() {
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onButtonClick(int which) {
    }
}
