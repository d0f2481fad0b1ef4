package com.origamilabs.library.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Stands in for StaggeredGridView of the origamilabs library, which no registry serves: a grid of
 * two columns where each item of its adapter goes under the column that is shortest so far, so
 * cells of different heights pack without gaps. It builds one view per item and does not scroll
 * by itself: a layout puts it in a ScrollView.
 */
public class StaggeredGridView extends ViewGroup {
    private static final int COLUMNS = 2;

    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    private void populate() {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            addView(adapter.getView(i, null, this), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private int columnWidth(int width) {
        return (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(columnWidth(width), MeasureSpec.EXACTLY);
        int[] heights = new int[COLUMNS];
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heights[shortest(heights)] += child.getMeasuredHeight();
        }
        int tallest = 0;
        for (int height : heights) {
            tallest = Math.max(tallest, height);
        }
        setMeasuredDimension(width, resolveSize(tallest + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columnWidth = columnWidth(r - l);
        int[] heights = new int[COLUMNS];
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int column = shortest(heights);
            int left = getPaddingLeft() + column * columnWidth;
            int top = getPaddingTop() + heights[column];
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            heights[column] += child.getMeasuredHeight();
        }
    }

    /** The first of the columns with the least height. */
    private static int shortest(int[] heights) {
        int column = 0;
        for (int i = 1; i < heights.length; i++) {
            if (heights[i] < heights[column]) {
                column = i;
            }
        }
        return column;
    }
}
