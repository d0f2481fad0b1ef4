/*
 * Serves the pager two views that already exist in the activity's layout instead of inflating
 * pages. Position 0 is always departures and 1 arrivals, and the tab titles come from
 * getPageTitle.
 */
package org.elvarix.orariotreni.app.pro.activities;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import org.elvarix.treni_lite.R;

/**
 * The two tabs of a station board, departures and arrivals, whose pages are the activity's two
 * lists (children of the pager in its layout).
 */
class StationPagerAdapter extends PagerAdapter {
    private final StationDetails activity;
    private final View[] pages;

    StationPagerAdapter(StationDetails activity) {
        this.activity = activity;
        pages = new View[]{activity.findViewById(R.id.list), activity.findViewById(R.id.list2)};
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return activity.getString(position == 0 ? R.string.stationboard_departures : R.string.stationboard_arrivals);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages[position];
        // A view can already sit in the pager from the layout, and adding a view that has a parent
        // throws, so it is added only when it has no parent.
        if (page.getParent() == null) {
            container.addView(page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This detaches the same view object, which a later instantiateItem adds back.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
