/*
 * Adds no behaviour of its own to GridLayoutManager; span count, orientation and reversal all go
 * straight to the superclass.
 */
package com.valtavel.wanbaowang.tabfragment;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid layout for the picked-photo grids. RecyclerView's auto-measure makes a wrap_content grid
 * as tall as all its rows, so it shows fully inside a scrolling page.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    /**
     * The only constructor, so callers always pass all four values.
     */
    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
