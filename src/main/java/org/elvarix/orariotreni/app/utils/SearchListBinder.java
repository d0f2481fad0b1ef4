package org.elvarix.orariotreni.app.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets a box (a search field, a spinner) float over the top of a list that lies in the same
 * frame: the list's first row starts below the box, the box slides up out of sight while the list
 * scrolls down and slides back in as soon as it scrolls up. The list's scroll listener becomes
 * this binder.
 */
public class SearchListBinder implements AbsListView.OnScrollListener, View.OnLayoutChangeListener {
    private ListView list;
    private View box;
    private int lastPosition;
    private int lastTop;

    public void bind(ListView list, ViewGroup box) {
        this.list = list;
        this.box = box;
        list.setClipToPadding(false);
        list.setOnScrollListener(this);
        box.addOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int height = bottom - top;
        if (list.getPaddingTop() != height) {
            list.setPadding(list.getPaddingLeft(), height, list.getPaddingRight(), list.getPaddingBottom());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (visibleItemCount == 0) {
            return;
        }
        int top = view.getChildAt(0).getTop();
        // Rows moving down (scrolling up) bring the box back; a jump to other rows moves it fully.
        int moved;
        if (firstVisibleItem == lastPosition) {
            moved = top - lastTop;
        } else {
            moved = firstVisibleItem > lastPosition ? -box.getHeight() : box.getHeight();
        }
        lastPosition = firstVisibleItem;
        lastTop = top;
        box.setTranslationY(Math.max(-box.getHeight(), Math.min(0, box.getTranslationY() + moved)));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
