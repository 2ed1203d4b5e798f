/*
 * Cart writes: saveItem sets a quantity, removing at zero or less, and removeItem deletes.
 */
package kDev.Zagron.Common;

public interface CartStore {
    void saveItem(int productId, int quantity);

    void increaseItem(int productId, int value);

    void removeItem(int productId);
}
