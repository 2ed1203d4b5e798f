/*
 * Mutable state for a list view: a loaded flag, error text, items keyed by integer, and
 * visibility.
 */
package kDev.Zagron.Model.Data;

import android.util.SparseArray;
import kDev.Zagron.adapter.CartEntry;

public class ListViewState {
    public boolean loaded = false;
    public String error = "";
    public SparseArray<CartEntry> items;
    public boolean visible = true;
}
