// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves: a layout holding one content
// child; a pull down where the content can't scroll up calls OnRefreshListener, a pull up where it can't scroll down calls
// OnLoadMoreListener.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Unlike the library, it has no footer, no default header and no overscroll bounce. A drag starts
 * only past the touch slop, toward an edge the content can't scroll past, and only when a matching
 * listener is set. The content then follows at half the finger's distance, and a release past the
 * header's height (60dp without a header) calls the listener.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final int defaultTrigger;
    private ClassicsHeader header;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private float downY;
    private boolean dragging;
    private boolean pullingDown;
    private boolean refreshing;
    private boolean loading;
    private int offset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultTrigger = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
    }

    /**
     * Takes only a ClassicsHeader, while the library accepts any refresh header. Without this call
     * no header is shown at all, where the library falls back to its default BezierRadarHeader.
     */
    public SmartRefreshLayout setRefreshHeader(ClassicsHeader header) {
        if (this.header != null) {
            removeView(this.header);
        }
        this.header = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    /**
     * Jumps the content back with no animation once the delay passes, where the library animates
     * the header closed.
     */
    @Override
    public SmartRefreshLayout finishRefresh(int delayed) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                if (header != null) {
                    header.onFinish();
                }
                setOffset(0);
            }
        }, delayed);
        return this;
    }

    /**
     * Only clears the loading flag after the delay. No footer is shown or hidden, unlike the
     * library, which shows its footer while loading and hides it here.
     */
    @Override
    public SmartRefreshLayout finishLoadMore(int delayed) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
            }
        }, delayed);
        return this;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private int trigger() {
        return header != null && header.getMeasuredHeight() > 0 ? header.getMeasuredHeight() : defaultTrigger;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = content();
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
        }
        int width = resolveSize(content == null ? 0 : content.getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(content == null ? 0 : content.getMeasuredHeight(), heightMeasureSpec);
        if (header != null) {
            header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = content();
        if (content != null) {
            content.layout(0, offset, content.getMeasuredWidth(), offset + content.getMeasuredHeight());
        }
        if (header != null) {
            header.layout(0, offset - header.getMeasuredHeight(), r - l, offset);
        }
    }

    private void setOffset(int offset) {
        this.offset = offset;
        requestLayout();
        invalidate();
    }

    /** Starts a drag when the move is past the touch slop in a direction the content can't scroll. */
    private boolean startDrag(float dy) {
        View content = content();
        if (refreshing || loading || content == null) {
            return false;
        }
        if (dy > touchSlop && refreshListener != null && !content.canScrollVertically(-1)) {
            pullingDown = true;
            return true;
        }
        if (dy < -touchSlop && loadMoreListener != null && !content.canScrollVertically(1)) {
            pullingDown = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = startDrag(ev.getY() - downY);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging) {
                    dragging = startDrag(dy);
                }
                if (dragging) {
                    int moved = (int) (dy / 2);
                    setOffset(pullingDown ? Math.max(0, moved) : Math.min(0, moved));
                    if (pullingDown && header != null) {
                        header.onPulling(offset >= trigger());
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * Load-more fires only on a pull-up release. The library by default also loads more when the
     * list merely scrolls to its end.
     */
    private void release(boolean up) {
        if (up && pullingDown && offset >= trigger()) {
            refreshing = true;
            if (header != null) {
                setOffset(header.getMeasuredHeight());
                header.onRefreshing();
            } else {
                setOffset(0);
            }
            refreshListener.onRefresh(this);
        } else if (up && !pullingDown && -offset >= trigger()) {
            loading = true;
            setOffset(0);
            loadMoreListener.onLoadMore(this);
        } else {
            setOffset(0);
            if (header != null) {
                header.onPulling(false);
            }
        }
    }
}
