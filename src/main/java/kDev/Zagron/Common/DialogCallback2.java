package kDev.Zagron.Common;

public interface DialogCallback2 {
    void onBack();

    void onConfirm();

    void onButtonClick(int which);
}
