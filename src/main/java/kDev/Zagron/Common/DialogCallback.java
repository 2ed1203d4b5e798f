package kDev.Zagron.Common;

public abstract class DialogCallback implements DialogCallback2 {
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
