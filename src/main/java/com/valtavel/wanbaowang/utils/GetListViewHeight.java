/*
 * Measures every adapter row and sets the ListView's layout height to the sum of the rows plus the
 * dividers. A list nested in a scroll view then shows all its rows without scrolling on its own.
 */
package com.valtavel.wanbaowang.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class GetListViewHeight {

    /**
     * Makes the list as tall as all its rows and dividers, so it shows fully inside a scroll view.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is built fresh, with no recycled view, and measured with unspecified
            // specs (0, 0), so a wrap_content row reports its natural size.
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // N rows have N-1 dividers between them: three 50 px rows with 2 px dividers give 150 + 4
        // = 154.
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
