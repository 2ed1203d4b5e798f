package kDev.Zagron.Common;

public interface AddressListener2 {
    enum State { Working, Cancled, Finished, Error }

    void onStateChanged(State state);

    void onAddressResult(String result);
}
