package org.elvarix.orariotreni.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Frame that keeps one view (the synchronized view, e.g. a floating search button) centred on the
 * bottom edge of a header: the first row of a list, followed while the list scrolls, or a fixed
 * anchor view. The view moves up with the header but its centre stops at the margin from the top.
 */
public class SynchronizedListContainer extends FrameLayout implements AbsListView.OnScrollListener, View.OnLayoutChangeListener {
    private final int[] location = new int[2];
    private float margin;
    private View synchronizedView;
    private ListView listView;
    private View anchorView;
    private AbsListView.OnScrollListener scrollListener;

    public SynchronizedListContainer(Context context) {
        super(context);
    }

    public SynchronizedListContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the smallest distance, in pixels, between the top and the synchronized view's centre. */
    public void setMargin(float margin) {
        this.margin = margin;
        synchronize();
    }

    public void setSynchronizedView(View view) {
        synchronizedView = view;
        synchronize();
    }

    /** Follows the header row of this list; the list's scroll listener becomes this container. */
    public void setListView(ListView listView) {
        this.listView = listView;
        listView.setOnScrollListener(this);
        synchronize();
    }

    /** Sets the listener that gets the list's scroll events after this container has used them. */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    /** Follows this view's bottom edge whenever it is laid out anew. */
    public void setAnchorView(View anchor) {
        if (anchorView != null) anchorView.removeOnLayoutChangeListener(this);
        anchorView = anchor;
        anchor.addOnLayoutChangeListener(this);
        synchronize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        synchronize();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        synchronize();
        if (scrollListener != null) scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) scrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        synchronize();
    }

    /** Moves the synchronized view to the header's bottom edge, but not above the margin. */
    private void synchronize() {
        if (synchronizedView == null) return;
        float edge;
        if (listView != null) {
            // Once the header row has scrolled out of the list, only the margin counts.
            View header = listView.getChildCount() > 0 && listView.getFirstVisiblePosition() == 0 ? listView.getChildAt(0) : null;
            edge = header != null ? bottomOf(header) : margin;
        } else if (anchorView != null) {
            edge = bottomOf(anchorView);
        } else {
            return;
        }
        float centre = Math.max(edge, margin);
        // The view's place in this frame without its current translation.
        float top = topOf(synchronizedView) - synchronizedView.getTranslationY();
        synchronizedView.setTranslationY(centre - synchronizedView.getHeight() / 2f - top);
    }

    private int bottomOf(View view) {
        return topOf(view) + view.getHeight();
    }

    /** The view's top in this frame's coordinates; the view may lie outside this frame. */
    private int topOf(View view) {
        view.getLocationInWindow(location);
        int top = location[1];
        getLocationInWindow(location);
        return top - location[1];
    }
}
