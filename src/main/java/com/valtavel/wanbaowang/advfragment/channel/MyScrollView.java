/*
 * Forwards each scroll change to one listener after ScrollView has handled it.
 */
package com.valtavel.wanbaowang.advfragment.channel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells a listener its scroll position whenever it scrolls.
 */
public class MyScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    private OnScrollListener onScrollListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new vertical offset t goes out, and the horizontal and old offsets are dropped;
        // with no listener set, scrolling works as usual.
        if (onScrollListener != null) {
            onScrollListener.onScroll(t);
        }
    }
}
