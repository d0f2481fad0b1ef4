package org.elvarix.orariotreni.app.activities;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import org.elvarix.treni_lite.R;

/**
 * The tabs of the train details: route, comments (with their count once it is known) and, when
 * the map is shown, map. The pages are the containers the layout puts inside the pager, which the
 * activity fills with fragments; they stay there.
 */
class TrainPagerAdapter extends PagerAdapter {
    private static final int[] PAGES = {R.id.routeFragment, R.id.socialFragment, R.id.mapContainer};

    private final TrainDetailsActivity activity;
    private final boolean hasMapView;

    TrainPagerAdapter(TrainDetailsActivity activity, boolean hasMapView) {
        this.activity = activity;
        this.hasMapView = hasMapView;
    }

    @Override
    public int getCount() {
        return hasMapView ? 3 : 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return container.findViewById(PAGES[position]);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // the page is part of the layout and is kept for the next time
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 1) {
            return activity.commentCount > 0 ? activity.getString(R.string.train_tab_comments_count, activity.commentCount)
                    : activity.getString(R.string.train_tab_comments);
        }
        return activity.getString(position == 0 ? R.string.train_tab_route : R.string.train_tab_map);
    }
}
