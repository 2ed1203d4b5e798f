/*
 * Row callbacks from the address list: edit a slot, or select it.
 */
package kDev.Zagron.Common;

public interface AddressListener {
    void onAddressEdit(int type);

    void onAddressSelected(int type);
}
