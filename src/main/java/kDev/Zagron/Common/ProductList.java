package kDev.Zagron.Common;

import android.util.SparseArray;
import android.util.SparseIntArray;

import kDev.Zagron.Model.Data.CartItem;

/**
 * Rows of a product grid by position. counts maps product id to its cart quantity, positions maps
 * product id to its row.
 */
public class ProductList {
    private SparseArray<CartItem> items = new SparseArray<>();
    private SparseIntArray counts;
    private SparseIntArray positions;
    private boolean enabled;
    private boolean changed;

    public ProductList(SparseIntArray counts, SparseIntArray positions) {
        this.counts = counts;
        this.positions = positions;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public int size() {
        return items.size();
    }

    public CartItem get(int position) {
        return items.get(position);
    }

    // A product row new to this list takes its cart quantity when enabled; header rows are left as they are.
    public void put(int position, CartItem item) {
        if (!item.isHeader()) {
            if (enabled && items.get(position) == null && counts.get(item.getId()) > 0) {
                item.setQuantity(counts.get(item.getId()));
                item.setPending(true);
            }
            positions.put(item.getId(), position);
        }
        items.put(position, item);
        changed = true;
    }

    public void clear() {
        items.clear();
        positions.clear();
        changed = true;
    }

    public Object[] getProductAt(int productId) {
        int index = positions.indexOfKey(productId);
        if (index < 0)
            return null;
        int position = positions.valueAt(index);
        return new Object[]{items.get(position), position};
    }
}
