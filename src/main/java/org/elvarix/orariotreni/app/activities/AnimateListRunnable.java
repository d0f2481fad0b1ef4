/*
 * Runs against a SearchResultsFragment's listView. Only rows that have a child view when it runs
 * are moved, and a fragment that is no longer added is left as it is.
 */
package org.elvarix.orariotreni.app.activities;

import android.view.View;
import android.widget.ListView;

/**
 * Slides the rows on screen in from the right, one after another.
 */
class AnimateListRunnable implements Runnable {
    private final SearchResultsFragment fragment;

    AnimateListRunnable(SearchResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.isAdded()) {
            return;
        }
        ListView list = fragment.listView;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            row.setTranslationX(list.getWidth());
            // Row i waits i × 60 ms, so the third row (i = 2) starts at 120 ms and is back in
            // place at 420 ms.
            row.animate().translationX(0).setStartDelay(i * 60L).setDuration(300L).start();
        }
    }
}
