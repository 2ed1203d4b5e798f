package kDev.Zagron.Views;

import androidx.recyclerview.widget.GridLayoutManager;

public class SnappingGridLayoutManager extends GridLayoutManager {
    // GridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    protected SnappingGridLayoutManager() {
        super(null, null, 0, 0);
    }
}
