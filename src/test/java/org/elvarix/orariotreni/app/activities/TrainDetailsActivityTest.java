/*
 * Opens the train details screen with a train number, as the train search does, and works through
 * its tabs against the local server. It covers the route list with its menu and pin, the comments
 * tab with its login flow, and the map tab on both the Google Maps and the osmdroid views. The
 * open helper builds the activity, stores it in a field used by later steps and rebuild, and waits
 * for the route fragment to finish searching. Results of screens started from here, such as login,
 * are fed back by hand with receiveResult. The texts helper reads rows through the adapter, so
 * rows need not be laid out on screen.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.elvarix.appbackend.client.LoginActivity;
import org.elvarix.orariotreni.app.ScreenTest;
import org.elvarix.orariotreni.app.db.StarredTrain;
import org.elvarix.orariotreni.app.pro.activities.StationDetails;
import org.elvarix.orariotreni.app.pro.services.NotificationService;
import org.elvarix.orariotreni.app.services.TrainNotificationService;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.treni_lite.R;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The train details screen as the train search opens it, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class TrainDetailsActivityTest extends ScreenTest {
    /**
     * Each open call sets this field; a second open in one test replaces it, so later lookups go
     * to the newest screen.
     */
    private TrainDetailsActivity activity;

    /** Opens the screen with the intent of SearchTrainFragment for that number. */
    private TrainRouteFragment open(String number) throws Exception {
        Intent intent = new Intent(context, TrainDetailsActivity.class).putExtra("name", number);
        activity = Robolectric.buildActivity(TrainDetailsActivity.class, intent).setup().get();
        final TrainRouteFragment route = (TrainRouteFragment) activity.getSupportFragmentManager().findFragmentById(R.id.routeFragment);
        // Reading the list before searching ends would see it empty.
        waitUntil(() -> !route.searching);
        return route;
    }

    /** The text of each view with that id in the list's rows, as shown. */
    public static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built anew with no view to reuse, and a null row is skipped.
            View row = adapter.getView(i, null, list);
            TextView text = row == null ? null : (TextView) row.findViewById(id);
            // Only visible views count, so positions in the returned list need not match adapter
            // positions.
            if (text != null && text.getVisibility() == View.VISIBLE) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static ListView routeList(TrainRouteFragment route) {
        return (ListView) route.getView().findViewById(R.id.list);
    }

    @Test
    public void searchedTrainShowsItsStopsAndTheMenuStarsIt() throws Exception {
        TrainRouteFragment route = open("9921");
        ListView list = routeList(route);
        List<String> stations = texts(list, R.id.tvStation);
        assertEquals("Milano Centrale", stations.get(0));
        // Six stops, counted only from rows that show a station name.
        assertEquals(6, stations.size());
        assertEquals("Bologna Centrale", stations.get(2));
        // Italo runs 12 minutes late
        assertEquals("09:20 (09:32)", texts(list, R.id.tvArrival).get(1));
        assertEquals("08:15 (08:27)", texts(list, R.id.tvDeparture).get(0));
        assertEquals("ITA 9921", texts(list, R.id.tvTitle).get(0));

        // the loaded train is kept among the recent ones; the menu stars it
        assertTrue(!StarredTrain.load(activity, "9921", "Italo").starred);
        View menuButton = activity.findViewById(R.id.menu);
        // The menu's second entry stars the train; the first entry, used below, shares it.
        choose(menuButton, 1);
        assertEquals(activity.getString(R.string.added_to_starred), ShadowToast.getTextOfLatestToast());
        assertTrue(StarredTrain.load(activity, "9921", "Italo").starred);

        // share, from the same menu: the train's status with its link
        choose(menuButton, 0);
        // The share is started wrapped in a chooser, and the inner intent is its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("ITA 9921"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" http://railinfo.example/treno/Italo/9921"));

        // a stop opens its station's board
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView station = row.findViewById(R.id.tvStation);
            if (station != null && station.getText().toString().equals("Bologna Centrale")) {
                // Rows are built off screen, so the matching row's clickable view is clicked
                // directly.
                row.findViewById(R.id.vItem).performClick();
            }
        }
        Intent board = shadowOf(activity).getNextStartedActivity();
        // The board is started with the station's name in "station_name".
        assertEquals(StationDetails.class.getName(), board.getComponent().getClassName());
        assertEquals("Bologna Centrale", board.getStringExtra("station_name"));
    }

    @Test
    public void aNumberOfSeveralTrainsLetsTheUserChoose() throws Exception {
        TrainRouteFragment route = open("2345");
        // A number shared by several trains opens a dialog listing them before any route is shown.
        ListView chooser = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(2, chooser.getAdapter().getCount());
        List<String> names = texts(chooser, android.R.id.text1);
        // The entry is found by its label rather than its position, and the list's text serves as
        // the failure message.
        int trenord = names.indexOf("R 2345 - Trenord");
        assertTrue(names.toString(), trenord >= 0);
        // Clicking the entry loads the chosen train into the same route fragment.
        chooser.performItemClick(null, trenord, trenord);
        idle();
        List<String> stations = texts(routeList(route), R.id.tvStation);
        assertEquals("[Milano Cadorna, Saronno, Como Lago]", stations.toString());
    }

    @Test
    public void pinnedTrainIsNotifiedRefreshedAndDismissed() throws Exception {
        TrainRouteFragment route = open("2619");
        ListView list = routeList(route);
        View pin = null;
        // Scans rows until one shows a visible pin button.
        for (int i = 0; pin == null; i++) {
            View row = list.getAdapter().getView(i, null, list);
            pin = row.findViewById(R.id.btPin) != null && row.findViewById(R.id.btPin).getVisibility() == View.VISIBLE ? row.findViewById(R.id.btPin) : null;
        }
        pin.performClick();

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is keyed by a tag built from operator and category, and by the hashCode
        // of the operator, category and number as one string.
        Notification note = shadowOf(manager).getNotification("train:Trenitalia:RV", "Trenitalia RV 2619".hashCode());
        assertEquals("RV 2619 to Venezia Santa Lucia", note.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        // The ongoing flag keeps the notification from being swiped away.
        assertTrue((note.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Tapping the notification opens the details screen again, with the destination in the
        // "to" extra.
        Intent details = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(TrainDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Venezia Santa Lucia", details.getStringExtra("to"));

        // Refresh searches the train again and posts it anew in its place
        Robolectric.buildService(TrainNotificationService.class, shadowOf(note.actions[0].actionIntent).getSavedIntent()).create().startCommand(0, 1);
        // The first action's intent is run through the service by hand. A different notification
        // object under the same tag and id shows it was posted again, and a count of one shows it
        // replaced the old one.
        waitUntil(() -> shadowOf(manager).getNotification("train:Trenitalia:RV", "Trenitalia RV 2619".hashCode()) != note);
        assertEquals(1, shadowOf(manager).size());
        assertEquals("RV 2619 to Venezia Santa Lucia", shadowOf(manager).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        // Dismiss removes it
        Robolectric.buildService(NotificationService.class, shadowOf(note.actions[1].actionIntent).getSavedIntent()).create().startCommand(0, 2);
        // The second action is handled by another service class, with a new start id.
        waitUntil(() -> shadowOf(manager).size() == 0);
    }

    @Test
    public void commentsTabListsTheCommentsAndPostsOneAfterLogin() throws Exception {
        open("9513");
        TrainSocialFragment social = (TrainSocialFragment) activity.getSupportFragmentManager().findFragmentById(R.id.socialFragment);
        // The comments load asynchronously, so the refresh must end and an adapter must be set
        // before the rows can be read.
        waitUntil(() -> !social.swipeRefresh.isRefreshing() && social.commentsList.getAdapter() != null);
        assertEquals("[Riparte ora, Fermo fuori Bologna per un guasto]", texts(social.commentsList, R.id.tvNotes).toString());
        // The pager's second page title carries the count of loaded comments.
        assertEquals("Comments (2)", ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getPageTitle(1).toString());

        View header = social.getView();
        assertEquals(View.VISIBLE, header.findViewById(R.id.loginView).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.commentView).getVisibility());
        header.findViewById(R.id.btLogin).performClick();
        Intent loginIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        // The login screen is built from the started intent, since nothing else runs it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        login.findViewById(R.id.btLoginGoogle).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivity();
        // The sign-in screen is only created, and its result code and data are handed to the login
        // screen as they are.
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn).create().get();
        shadowOf(login).receiveResult(signIn, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        // The login screen finishes on its own once sign-in is handled, and only then is its
        // result read.
        waitUntil(login::isFinishing);
        shadowOf(activity).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(View.VISIBLE, header.findViewById(R.id.commentView).getVisibility());

        // the form checks its fields before sending
        header.findViewById(R.id.btSendComment).performClick();
        // An empty delay is refused with a dialog asking for it.
        assertEquals(activity.getString(R.string.delay_note), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A negative delay is refused too, with a different message.
        social.delayInput.setText("-3");
        header.findViewById(R.id.btSendComment).performClick();
        assertEquals(activity.getString(R.string.positive_number), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        social.delayInput.setText("4");
        social.notesInput.setText("Fermo a Prato");
        // The location spinner's fourth entry supplies the comment's location, shown below as a
        // from -> to pair.
        social.locationSpinner.setSelection(3);
        idle();
        header.findViewById(R.id.btSendComment).performClick();
        // Sending reloads the list. The new comment comes first with the signed-in user's name,
        // and the notes field is cleared.
        waitUntil(() -> texts(social.commentsList, R.id.tvNotes).size() == 3);
        assertEquals("Fermo a Prato", texts(social.commentsList, R.id.tvNotes).get(0));
        assertEquals("Torino Porta Nuova -> Milano Centrale", texts(social.commentsList, R.id.tvLocation).get(0));
        assertEquals("Mario Rossi", texts(social.commentsList, R.id.tvName).get(0));
        assertEquals("", social.notesInput.getText().toString());
    }

    @Test
    public void mapTabMarksTheStopsOnGoogleMapsOrOnOsmWhenChosen() throws Exception {
        // The map tab is the third page of the pager.
        open("10911");
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        TrainMapFragment map = (TrainMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapContainer);
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        // One marker per stop, titled with the stop's name, in route order.
        assertEquals("[Milano Centrale, Bergamo]", titles.toString());
        assertEquals(45.6908, map.map.getMarkers().get(1).getPosition().latitude, 1e-6);
        // The route line joins the two stops.
        assertEquals(2, map.map.getPolylines().get(0).getPoints().size());
        // a tap on a stop opens its window, a tap on that opens the station's board
        MapView mapView = map.getView().findViewById(R.id.map);
        Marker bergamo = map.map.getMarkers().get(1);
        float dp = activity.getResources().getDisplayMetrics().density;
        Point at = map.map.getProjection().toScreenLocation(bergamo.getPosition());
        // A tap a little above the marker's position lands on its icon and opens the info window.
        tap(mapView, at.x, at.y - 8 * dp);
        assertTrue(bergamo.isInfoWindowShown());
        // The position is projected again because a marker click can move the camera.
        at = map.map.getProjection().toScreenLocation(bergamo.getPosition());
        tap(mapView, at.x, at.y - 24 * dp);
        Intent board = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationDetails.class.getName(), board.getComponent().getClassName());
        assertEquals("Bergamo", board.getStringExtra("station_name"));
        // its view made anew (detached and attached, as back from the back stack) shows the route again
        rebuild(map);
        // A one-element array lets the callback hand the new map out of the lambda.
        GoogleMap[] rebuilt = new GoogleMap[1];
        ((MapView) map.getView().findViewById(R.id.map)).getMapAsync(m -> rebuilt[0] = m);
        idle();
        // The new view gets both markers back, so the route is drawn again each time the view is
        // made.
        assertEquals(2, rebuilt[0].getMarkers().size());

        // pro, with the OSM map chosen in the settings
        pro();
        AppPreferences.getInstance(activity).useOsmMap.set(true);
        open("10911");
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        TrainMapOSMFragment osm = (TrainMapOSMFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapContainer);
        titles.clear();
        for (OverlayItem item : osm.markerStops.keySet()) {
            titles.add(item.getTitle());
        }
        // Titles are sorted because the key set's order is not relied on.
        Collections.sort(titles);
        assertEquals("[Bergamo, Milano Centrale]", titles.toString());
        // the map is zoomed to the route, and holds the local server's tile under a stop, kept in the app's own storage
        org.osmdroid.views.MapView osmView = osm.getView().findViewById(R.id.map);
        // Advancing the main looper by half a second lets the map finish laying out and zooming
        // before it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Drawing once into an off-screen bitmap makes the map request the tiles it shows.
        osmView.draw(new Canvas(Bitmap.createBitmap(osmView.getWidth(), osmView.getHeight(), Bitmap.Config.ARGB_8888)));
        List<Point> points = new ArrayList<>();
        for (OverlayItem item : osm.markerStops.keySet()) {
            assertTrue(osmView.getBoundingBox().contains(item.getPoint()));
            points.add(osmView.getProjection().toPixels(item.getPoint(), null));
        }
        // Zoomed to the route means both stops lie inside the visible box and, along at least one
        // axis, more than a quarter of the view apart.
        assertTrue(Math.abs(points.get(0).x - points.get(1).x) > osmView.getWidth() / 4 || Math.abs(points.get(0).y - points.get(1).y) > osmView.getHeight() / 4);
        // The Bergamo stop is converted to pixels at the current zoom; with 256-pixel tiles,
        // dividing by 256 gives the tile's column and row.
        Point pixel = TileSystem.LatLongToPixelXY(45.6908, 9.6754, osmView.getZoomLevel(), null);
        MapTile tile = new MapTile(osmView.getZoomLevel(), pixel.x / 256, pixel.y / 256);
        waitUntil(() -> osmView.getTileProvider().getMapTile(tile) != null);
        // The fetched tile must also be written to the cache, under
        // osmdroid/Mapnik/zoom/x/y.png.tile in the app's cache directory.
        assertTrue(new File(context.getCacheDir(), "osmdroid/Mapnik/" + tile.getZoomLevel() + "/" + tile.getX() + "/" + tile.getY() + ".png.tile").isFile());
        // a tap on a stop shows its times and platform
        for (OverlayItem item : osm.markerStops.keySet()) {
            if ("Bergamo".equals(item.getTitle())) {
                Point point = osmView.getProjection().toPixels(item.getPoint(), null);
                // The tap lands just above the stop's point, on its marker.
                tap(osmView, point.x, point.y - 4 * dp);
                // the map takes it as a single tap once no second one follows
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
            }
        }
        assertEquals("Bergamo", ((TextView) osmView.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("10:53", ((TextView) osmView.findViewById(R.id.tvArrival)).getText().toString());
        assertEquals("2", ((TextView) osmView.findViewById(R.id.tvPlatform)).getText().toString());
        // its button hides the line, and the choice is kept
        osm.getView().findViewById(R.id.btRoute).performClick();
        assertTrue(!AppPreferences.getInstance(activity).getBoolean("map_track_visible", true));
        rebuild(osm);
        // Counts the items of every itemized overlay on the rebuilt map; the two stop markers
        // remain.
        int items = 0;
        for (Overlay overlay : ((org.osmdroid.views.MapView) osm.getView().findViewById(R.id.map)).getOverlays()) {
            items += overlay instanceof ItemizedIconOverlay ? ((ItemizedIconOverlay<?>) overlay).size() : 0;
        }
        assertEquals(2, items);

        // with maps turned off in the settings there is no map tab
        AppPreferences.getInstance(activity).putBoolean("maps", false);
        open("10911");
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
    }

    /** Detaches the fragment and attaches it again: its view is made anew. */
    private void rebuild(Fragment fragment) {
        // commitNow applies each transaction at once, so the detach has removed the view before
        // the attach makes a new one.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        idle();
    }

    @Test
    public void anUnknownNumberTellsItIsNotFoundAndOffersSupport() throws Exception {
        TrainRouteFragment route = open("99999");
        // A number the server does not know gives a single text row with the not-found message.
        assertEquals("[" + activity.getString(R.string.train_not_found) + "]", texts(routeList(route), R.id.tvText).toString());
        assertEquals(View.VISIBLE, route.footer.getVisibility());
        // The support button starts a chooser wrapping an email intent.
        route.footer.findViewById(R.id.btSupport).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // the comments tab has no train to refresh the comments of: a swipe just ends
        TrainSocialFragment social = (TrainSocialFragment) activity.getSupportFragmentManager().findFragmentById(R.id.socialFragment);
        // With no train loaded, a refresh turns the indicator off at once.
        social.swipeRefresh.setRefreshing(true);
        social.onRefresh();
        assertTrue(!social.swipeRefresh.isRefreshing());
    }
}
