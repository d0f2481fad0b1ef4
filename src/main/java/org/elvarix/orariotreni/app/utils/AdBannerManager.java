package org.elvarix.orariotreni.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ixridor.sdk.containers.PlayTimeListener;
import com.ixridor.sdk.pub.views.AdInline;

import org.elvarix.orariotreni.net.model.BlaBlaCarBannerResult;

import app.common.util.helpers.Analytics;
import org.elvarix.treni_lite.R;
import org.joda.time.DateTime;

/**
 * The ad banner of a screen, an AdInline in the screen's ad container that follows the screen's
 * lifecycle; and the small view helpers the screens share.
 */
public class AdBannerManager {
    static final String WIDGET_PACKAGE = "com.example.orariotreni.widget";

    private final Activity activity;
    private final ADsListener listener;
    private final int adUnit;

    /**
     * A listener hears of the taps on the banner (see {@link #attach}); adUnit is an AdUnits value.
     */
    public AdBannerManager(Activity activity, ADsListener listener, int adUnit) {
        this.activity = activity;
        this.listener = listener;
        this.adUnit = adUnit;
    }

    /**
     * Puts the banner into the container (once) and loads an ad into it; a later call loads the
     * next ad. A tap on the banner gives the listener the BlaBlaCar promotion its address
     * carries, or null when it carries none. Screens without an ad container pass null; the pro
     * version shows no ads.
     */
    public void attach(ViewGroup container) {
        if (container == null || Analytics.isPro()) {
            return;
        }
        AdInline banner = findBanner(container);
        if (banner == null) {
            banner = new AdInline(activity);
            banner.setMasterTagId(adUnit);
            if (listener != null) {
                banner.setAdClickListener(new PlayTimeListener() {
                    @Override
                    public void onAdClicked(String url) {
                        listener.onBannerResult(parsePromotion(url));
                    }
                });
            }
            container.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            banner.onAttach();
        }
        banner.initSettings();
    }

    public static void pause(ViewGroup container) {
        AdInline banner = findBanner(container);
        if (banner != null) {
            banner.onDetach();
        }
    }

    public static void resume(ViewGroup container) {
        AdInline banner = findBanner(container);
        if (banner != null) {
            banner.onAttach();
        }
    }

    public static void destroy(ViewGroup container) {
        AdInline banner = findBanner(container);
        if (banner != null) {
            banner.onDestroy();
            container.removeView(banner);
        }
    }

    private static AdInline findBanner(ViewGroup container) {
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                if (container.getChildAt(i) instanceof AdInline) {
                    return (AdInline) container.getChildAt(i);
                }
            }
        }
        return null;
    }

    /**
     * The promotion in a BlaBlaCar address: s (1 or true: there is one), n (the nearest date with
     * rides, ISO), p (price), c (count of rides). Null when the address has no s.
     */
    static BlaBlaCarBannerResult parsePromotion(String url) {
        Uri uri = url != null ? Uri.parse(url) : null;
        if (uri == null || !uri.isHierarchical() || uri.getQueryParameter("s") == null) {
            return null;
        }
        BlaBlaCarBannerResult result = new BlaBlaCarBannerResult();
        result.hasPromotion = "1".equals(uri.getQueryParameter("s")) || "true".equals(uri.getQueryParameter("s"));
        try {
            result.nearest = uri.getQueryParameter("n") != null ? new DateTime(uri.getQueryParameter("n")) : null;
        } catch (IllegalArgumentException e) {
            result.nearest = null;
        }
        result.price = toInt(uri.getQueryParameter("p"));
        result.count = toInt(uri.getQueryParameter("c"));
        return result;
    }

    private static int toInt(String value) {
        try {
            return value != null ? Integer.parseInt(value) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Two-pane layouts: shows the detail pane beside the list, sliding in from the list's side.
     * A pane already shown stays as it is.
     */
    public static void showFragmentContainer(View list, View container) {
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
            TranslateAnimation slide = new TranslateAnimation(-list.getWidth(), 0, 0, 0);
            slide.setDuration(300);
            container.startAnimation(slide);
        }
    }

    /**
     * An adapter whose rows can be taken out, such as a dismissed help row.
     */
    public interface RemovableAdapter extends ListAdapter {
        void removeItem(int position);
    }

    /**
     * Fades the row of the adapter position out of the list, then takes it out of the adapter;
     * a row off screen is taken out at once.
     */
    public static void removeItem(ListView list, final int position, final RemovableAdapter adapter) {
        View row = list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        if (row == null) {
            adapter.removeItem(position);
            return;
        }
        row.animate().alpha(0).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                adapter.removeItem(position);
            }
        });
    }

    /**
     * The home-screen widget app is missing: offers to install it from the store.
     */
    public static void showWidgetAd(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.widget_ad_title)
                .setMessage(R.string.widget_ad_message)
                .setPositiveButton(R.string.widget_ad_install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStore(activity);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static void openStore(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + WIDGET_PACKAGE)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + WIDGET_PACKAGE)));
        }
    }

    /**
     * No app takes the alarm.
     */
    public static void showAlarmUnavailable(Activity activity) {
        Toast.makeText(activity, R.string.alarm_unavailable, Toast.LENGTH_LONG).show();
    }
}
