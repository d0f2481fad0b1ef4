package org.elvarix.orariotreni.app.activities;

import android.view.View;
import android.widget.AbsListView;

/**
 * Repeats the realtime card above the route (headerInfo) while its row is scrolled out of sight.
 */
class ScrollHandler implements AbsListView.OnScrollListener {
    private final TrainRouteFragment fragment;

    ScrollHandler(TrainRouteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // the header follows the position alone, not how the list moves
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean hidden = fragment.realtimeIndex >= 0 && firstVisibleItem > fragment.realtimeIndex;
        fragment.headerInfo.setVisibility(hidden ? View.VISIBLE : View.GONE);
    }
}
