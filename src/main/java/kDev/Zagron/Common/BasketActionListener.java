/*
 * Basket row callbacks; MainActivity refreshes totals on a quantity change and deletes on remove.
 */
package kDev.Zagron.Common;

public interface BasketActionListener {
    void updateItemQuantity(int productId, int value);

    void removeItem(int productId);
}
