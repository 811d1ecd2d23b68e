/*
 * LinearLayoutManager paired with a PagerSnapHelper so flings stop on one whole item. It reports
 * three events to OnViewPagerListener: onInitComplete once for the first child attached,
 * onPageSelected when scrolling goes idle on the snapped child, and onPageRelease when a child
 * leaves. The release direction is taken from the last scroll delta.
 */
package com.valtavel.wanbaowang.activity.videoplay.part;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A list that moves a whole page at a time; tells the listener of the first page laid out, of the
 * page it comes to rest on (and whether that is the last) and of a page leaving.
 */
public class PagerLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnViewPagerListener listener;
    private RecyclerView recyclerView;
    /**
     * The last dx or dy passed to a scroll; zero or positive counts as moving forward for
     * onPageRelease.
     */
    private int drift;
    private boolean initialized;

    public PagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        snapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                // The listener must be set before the first page attaches; if it is null then,
                // that attach passes unreported and initialized stays false.
                if (!initialized && listener != null && getChildCount() == 1) {
                    initialized = true;
                    listener.onInitComplete(child);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
                if (listener != null) {
                    listener.onPageRelease(drift >= 0, getPosition(child), child);
                }
            }
        });
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE && listener != null && recyclerView != null) {
            View view = snapHelper.findSnapView(this);
            if (view != null) {
                int position = getPosition(view);
                // With 5 items, resting on position 4 reports isLast as true.
                listener.onPageSelected(position, position == getItemCount() - 1, view);
            }
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }
}
