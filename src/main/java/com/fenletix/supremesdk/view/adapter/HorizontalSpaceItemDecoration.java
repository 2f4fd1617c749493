/*
 * Adds a fixed horizontal gap between the items of a RecyclerView. The gap is given in dp and
 * converted to pixels once, in the constructor.
 */
package com.fenletix.supremesdk.view.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 横向列表的条目间距，space 单位为 dp
 */
public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap in whole pixels. For example, 8 dp at a density of 2.75 gives 22 px after rounding.
     */
    private final int mSpace;

    public HorizontalSpaceItemDecoration(Context context, float space) {
        mSpace = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, space,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The gap goes before every item but the first.
        if (parent.getChildAdapterPosition(view) > 0) {
            // getChildAdapterPosition returns NO_POSITION (-1) for a view no longer in the
            // adapter, so such a view gets no gap, like position 0.
            outRect.left = mSpace;
        }
    }
}
