/*
 * Extends GridLayoutManager to pick the column count from the RecyclerView's measured width when
 * ThemeUtils reports a card grid. The count is computed when the layout manager is attached to a
 * window, from the count given to the constructor. If the view has no width yet, the proposal is
 * kept and a one-shot global layout listener recomputes it after measurement.
 */
package com.ixlerel.dev529041.app730842;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    protected int spanCount;
    private int baseSpanCount;
    protected WeakReference<RecyclerView> recyclerRef = new WeakReference<>(null);

    public ColumnGridLayoutManager(Context context, int columns) {
        super(context, columns);
        baseSpanCount = columns;
    }

    /**
     * Tries proposal up to proposal + 8 columns and stops as soon as the gap grows. Example: width
     * 1080, grid size 600 and proposal 2 give a card height of 300. Two columns give 540 (gap
     * 240), three 360 (gap 60), four 270 (gap 30) and five 216 (gap 84), so 4 is returned.
     * proposal must be positive.
     */
    protected final int computeSpanCount(int proposal) {

        RecyclerView recycler = recyclerRef.get();
        if (recycler == null) {
            // probably onAttachedToWindow hasn't been called yet
            return proposal;
        }

        if (recycler.getWidth() == 0) {
            // Wait for the RecyclerView to be measured before computing the span count again
            recycler.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(recycler));
            return proposal;
        }

        final Context context = recycler.getContext();
        if (ThemeUtils.usesCardGrid(context)) {
            int viewWidth = recycler.getWidth();
            int cardHeight =
                    ThemeUtils.getGridSize(context) /
                            proposal;
            int minimumMarginValue = Integer.MAX_VALUE;
            int bestSpanCount = proposal;
            int maximumMarginValue = minimumMarginValue;
            final int offset = 9;
            // pick the column count whose card width comes closest to the card height
            for (int i = 0; i < offset; i++) {
                int value = proposal + i;
                int cardWidth = viewWidth / value;
                int marginValue = Math.abs(cardWidth - cardHeight);
                if (marginValue < minimumMarginValue) {
                    minimumMarginValue = marginValue;
                    maximumMarginValue = marginValue;
                    bestSpanCount = value;
                } else if (marginValue > maximumMarginValue) {
                    return bestSpanCount;
                }
            }

            return bestSpanCount;
        }

        recycler.getWidth();

        return proposal;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // A weak reference, so the manager does not keep the view alive after it is detached.
        recyclerRef = new WeakReference<>(view);
        // set the actual span count
        setSpanCount(computeSpanCount(baseSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerRef = new WeakReference<>(null);
    }

    /**
     * Removes itself on its first callback, so it recomputes the span count only once per
     * registration.
     */
    protected final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public LayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            RecyclerView recycler = recyclerView;
            // Below API 16 only the older removeGlobalOnLayoutListener name exists.
            if (Build.VERSION.SDK_INT < 16) {
                recycler.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            GridLayoutManager lm = ((GridLayoutManager) recyclerView.getLayoutManager());
            // Recomputing here uses the now-known width and the configured base. setSpanCount keeps
            // the stored spanCount in step.
            lm.setSpanCount(computeSpanCount(baseSpanCount));
        }
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Keeps the spanCount field equal to the value last passed to setSpanCount.
        this.spanCount = spanCount;
    }

}
