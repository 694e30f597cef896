// Stand-in for a pull-to-refresh / pull-to-load-more layout library: the container view.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps a scrolling target (the child with id {@code swipe_target}, else the first child). Pulling
 * down while the target is at its top, past {@link #PULL_THRESHOLD_DP}, starts a refresh; pulling
 * up while it is at its bottom starts a load-more. {@code setRefreshing(true)} and
 * {@code setLoadingMore(true)} tell their listener; setting them false only ends the state.
 */
public class SwipeToLoadLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int PULL_THRESHOLD_DP = 64;
    private static final int NONE = 0, PULL_DOWN = 1, PULL_UP = -1;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing;
    private boolean loadingMore;
    private View target;
    private final int touchSlop;
    private final float threshold;
    private float downY;
    private int pull = NONE;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        boolean starts = refreshing && !this.refreshing;
        this.refreshing = refreshing;
        if (starts && refreshListener != null) refreshListener.onRefresh();
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setLoadingMore(boolean loadingMore) {
        boolean starts = loadingMore && !this.loadingMore;
        this.loadingMore = loadingMore;
        if (starts && loadMoreListener != null) loadMoreListener.onLoadMore();
    }

    /**
     * Only the swipe_target id is looked up here, falling back to the first child, so the refresh
     * header and load-more footer that the library lays out above and below the target (ids
     * swipe_refresh_header and swipe_load_more_footer) are never found or shown in this stub.
     */
    private View target() {
        if (target == null) {
            int id = getResources().getIdentifier("swipe_target", "id", getContext().getPackageName());
            if (id != 0) target = findViewById(id);
            if (target == null && getChildCount() > 0) target = getChildAt(0);
        }
        return target;
    }

    private boolean busy() {
        return refreshing || loadingMore;
    }

    /** Which pull a vertical move of {@code dy} px from the touch-down starts, if any. */
    private int detectPull(View t, float dy) {
        if (dy > touchSlop && refreshListener != null && !t.canScrollVertically(-1)) return PULL_DOWN;
        if (dy < -touchSlop && loadMoreListener != null && !t.canScrollVertically(1)) return PULL_UP;
        return NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View t = target();
        if (t == null || busy()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                pull = detectPull(t, ev.getY() - downY);
                return pull != NONE;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View t = target();
        if (t == null) return super.onTouchEvent(ev);
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pull == NONE && !busy()) pull = detectPull(t, dy);
                if (pull == PULL_DOWN) t.setTranslationY(Math.max(0f, dy) / 2);
                else if (pull == PULL_UP) t.setTranslationY(Math.min(0f, dy) / 2);
                return true;
            case MotionEvent.ACTION_UP:
                // On release, this stub puts the target back at once and starts no header or
                // footer animation, unlike the library, which scrolls its views back into place.
                t.setTranslationY(0f);
                int done = pull;
                pull = NONE;
                if (done == PULL_DOWN && dy >= threshold) setRefreshing(true);
                else if (done == PULL_UP && -dy >= threshold) setLoadingMore(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                t.setTranslationY(0f);
                pull = NONE;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
