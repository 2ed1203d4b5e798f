/*
 * Describes a change to the products of one list in one of two shapes. The first is a single
 * product with integer remove and remove-all flags. The second is a growing set of product ids.
 */
package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListProductUpdate {
    @SerializedName("ListId")
    private int listId;
    @SerializedName("ProductId")
    private int productId;
    @SerializedName("Remove")
    private int remove;
    @SerializedName("DIL_remove_all")
    private int removeAll;

    /**
     * Only the one-argument constructor creates this list. addProductId therefore needs an
     * instance built that way. It has no annotation, so Gson uses the name productIds.
     */
    private ArrayList<Integer> productIds;

    public ListProductUpdate(int listId) {
        productIds = new ArrayList<>();
        this.listId = listId;
    }

    public ListProductUpdate(int listId, int productId, int remove, int removeAll) {
        this.productId = productId;
        this.listId = listId;
        this.remove = remove;
        this.removeAll = removeAll;
    }

    public void addProductId(int productId) {
        productIds.add(productId);
    }

    public ArrayList<Integer> getProductIds() {
        return productIds;
    }
}
