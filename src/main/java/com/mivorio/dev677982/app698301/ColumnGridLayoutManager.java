/*
 * Adapts a grid's column count to the RecyclerView's width, picking the count whose column width
 * comes closest to an ideal width taken from the theme's base layout width divided by the span
 * count given at construction. The count is computed on attach; if the view has no width yet, a
 * one-shot global layout listener recomputes it after layout. The spanCount field tracks the last
 * value passed to setSpanCount, and each search starts from it.
 */
package com.mivorio.dev677982.app698301;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * A weak reference, so the manager does not keep a detached view alive; reset to empty on
     * detach.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);

    protected int spanCount;

    /**
     * The count the ideal column width is derived from, whatever count was adapted since.
     */
    private final int requestedSpanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        requestedSpanCount = spanCount;
    }

    /**
     * Tries at most nine counts, starting at the given one and going up, and stops at the first
     * count whose difference grows; ties continue the search. Example: width 1080, base width 600
     * and requested count 2 give an ideal of 300; counts 2, 3, 4 and 5 give widths 540, 360, 270
     * and 216, with differences 240, 60, 30 and 84, so the result is 4.
     */
    protected final int computeSpanCount(int spanCount) {

        RecyclerView rv = recyclerViewRef.get();
        if (rv == null) {
            return spanCount;
        }

        // Zero width means the view is not yet laid out; each such call adds another listener, and
        // each listener removes itself when it fires.
        if (rv.getWidth() == 0) {
            ViewTreeObserver vto = rv.getViewTreeObserver();
            ViewTreeObserver.OnGlobalLayoutListener listener =
                    new SpanUpdateListener(rv);
            vto.addOnGlobalLayoutListener(listener);
            return spanCount;
        }

        Context context = rv.getContext();
        int result;
        if (ThemeUtils.usesAdaptiveColumns(context)) {

            int totalWidthPxs = rv.getWidth();
            int idealColumnWidthDips = ThemeUtils.getBaseLayoutWidth(context);
            int idealColumnWidthPxs = idealColumnWidthDips / requestedSpanCount;

            int initialSpanCount = spanCount;
            int previousDifference = Integer.MAX_VALUE;
            result = spanCount;
            for (int i = 0; i < 9; i++) {
                spanCount = initialSpanCount + i;
                int actualColumnWidthPxs = totalWidthPxs / spanCount;
                int difference = Math.abs(actualColumnWidthPxs - idealColumnWidthPxs);
                if (difference < previousDifference) {
                    result = spanCount;
                    previousDifference = difference;
                } else if (difference > previousDifference) {
                    return result;
                }
            }
        } else {
            result = spanCount;
        }
        return result;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<RecyclerView>(view);
        setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    protected final class SpanUpdateListener
            implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanUpdateListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {
            final View view = recyclerView;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            GridLayoutManager layoutManager =
                    (GridLayoutManager) recyclerView.getLayoutManager();
            // Casts the view's current layout manager and recomputes from the latest spanCount
            // once layout has given the view a width.
            layoutManager.setSpanCount(computeSpanCount(spanCount));
        }
    }
}
