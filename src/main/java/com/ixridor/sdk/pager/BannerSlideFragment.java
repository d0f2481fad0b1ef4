/*
 * Fragment page that shows one inline ad pager of fixed size 320 by 50 in debug mode. It loads the
 * ad as soon as its view is built and passes resume, pause and destroy on to the pager.
 */
package com.ixridor.sdk.pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.pub.views.AdInlinePager;
import com.ixridor.sdk.utils.AdSize;

public class BannerSlideFragment extends Fragment
{
    private AdInlinePager adPager;

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final RelativeLayout relativeLayout = new RelativeLayout(this.getActivity());
        // A view made again replaces the pager of the last one, which is released first.
        if (this.adPager != null) {
            this.adPager.destroy();
        }
        (this.adPager = new AdInlinePager(this.getActivity())).setAdSize(new AdSize(320, 50));
        this.adPager.setMasterTagId(4935199);
        this.adPager.setDebugMode(true);
        this.adPager.setCloseListener(new BannerCloseListener(this));
        // The ad starts loading before the pager is added to the layout.
        this.adPager.loadAd();
        relativeLayout.addView(this.adPager);
        return relativeLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.adPager.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.adPager.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.adPager.destroy();
    }
}
