/*
 * addToBasket takes an array of product ids; removeFromList takes a list id, a product id and two
 * int arguments.
 */
package kDev.Zagron.Common;

public interface BasketActions {
    void addToBasket(int[] productIds);

    void removeFromList(int listId, int productId, int remove, int removeAll);
}
