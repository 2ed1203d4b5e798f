/*
 * Gives every list item a bottom gap and only the first one a top gap, so spacing 8 puts 8 above
 * the first item and 8 after each item.
 */
package kDev.Zagron.Views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = spacing;
        if (parent.getChildAdapterPosition(view) == 0)
            outRect.top = spacing;
    }
}
