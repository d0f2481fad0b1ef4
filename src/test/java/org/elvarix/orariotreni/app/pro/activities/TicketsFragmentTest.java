/*
 * Exercises the pro tickets screen end to end. Saved accounts are synced, rows and details are
 * checked, and a ticket's PDF is downloaded, opened, pinned and deleted. setUp creates
 * TicketsService directly and maps bindService to that instance's binder. runTicketsService
 * replays every intent the screens queued with startService on the same instance, so syncs and
 * downloads finish before the assertions. Tests that open a ticket first save an account, open the
 * list, and then build TicketActivity from the intent started by the row click.
 */
package org.elvarix.orariotreni.app.pro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.elvarix.orariotreni.app.ScreenTest;
import org.elvarix.orariotreni.app.activities.ShadowSiteWebView;
import org.elvarix.orariotreni.app.db.Accounts;
import org.elvarix.orariotreni.app.dialogs.ConfirmDialog;
import org.elvarix.orariotreni.app.pro.services.TicketsService;
import org.elvarix.orariotreni.db.Account;
import org.elvarix.orariotreni.db.TicketDAO;
import org.elvarix.orariotreni.net.WebResponse;
import org.elvarix.orm.UserStore;
import org.elvarix.treni_lite.R;
import org.elvarix.orariotreni.utils.TimeFormatter;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The tickets screen (drawer item 5, pro): the sync of the saved accounts, a ticket's details, its PDF and codes. */
@RunWith(RobolectricTestRunner.class)
public class TicketsFragmentTest extends ScreenTest {
    /**
     * Robolectric's application, which records the granted permissions and the services and
     * activities started, all read back by the helpers below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The one service instance that both the bindings and runTicketsService use.
     */
    private TicketsService service;

    @Before
    public void setUp() {
        pro();
        // Granted before any screen opens, since these tests expect PDF files to be written.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the service the system starts for the screens' requests and bindings
        service = Robolectric.buildIntentService(TicketsService.class).create().get();
        // Without this mapping, Robolectric would connect bindService for TicketsService to
        // nothing. onBind(null) supplies the binder of the same instance the queued intents run
        // on.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TicketsService.class), service.onBind(null));
    }

    /**
     * Saves an account under a fixed username with null as the last argument. The master-password
     * test passes its password there instead.
     */
    private void saveAccount(int type, String password) {
        Account account = new Account();
        account.type = type;
        account.username = "mario.rossi@example.it";
        account.password = password;
        Accounts.saveAccount(app, account, null);
    }

    /** Runs the requests the screens sent to TicketsService, as the system would. */
    private void runTicketsService() {
        // getNextStartedService removes each intent it returns, so the loop drains the queue,
        // including requests started while an earlier one ran.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // as IntentServiceController.handleIntent does, on the one service the screen is bound to
            ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        }
        // Then idle() runs, so the screens' updates from these requests are applied before callers
        // assert.
        idle();
    }

    /** The tickets screen opened from the drawer, its sync run. */
    private ListView openTickets() {
        assertTrue(openFromDrawer(5) instanceof TicketsFragment);
        // The sync the screen requests on opening takes effect only once the queued intents are
        // run here.
        runTicketsService();
        return main.findViewById(R.id.list);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row reads as its stations, a space, then the PNR text. Rows without a PNR
            // therefore end in a space, as in the expected lists.
            rows.add(((TextView) row.findViewById(R.id.tvStations)).getText() + " " + ((TextView) row.findViewById(R.id.tvPNR)).getText());
        }
        return rows;
    }

    @Test
    public void openingTheScreenSyncsEachAccountsTicketsLatestFirst() {
        saveAccount(Account.TYPE_TRENITALIA, "treni2024");
        saveAccount(Account.TYPE_ITALO, "treni2024");
        saveAccount(Account.TYPE_TRENORD, "treni2024");
        // With download_tickets on, the sync also fetches PDFs, which are checked below.
        prefs.putBoolean("download_tickets", true);
        ListView list = openTickets();
        // the closed and the cancelled orders are left out
        assertEquals(Arrays.asList("Milano Centrale - Roma Termini PNR XYZ789", "Milano Centrale - Roma Termini PNR ABC123",
                "Milano Cadorna - Como Lago ", "Milano Centrale - Venezia Santa Lucia PNR DEF456",
                "Como Lago - Milano Cadorna ", "Saronno - Milano Cadorna ", "Milano Centrale - Brescia "), rows(list));
        // The accounts with ids 1 and 2 carry the points their sync reported.
        assertEquals(1250, Accounts.load(app, 1, null).points, 0);
        assertEquals(340, Accounts.load(app, 2, null).points, 0);
        // with the download setting on, the coming trips' PDFs came with them
        for (String id : Arrays.asList("1:5002:1", "2:XYZ789:0", "3:T1001:0")) {
            assertTrue(id, TicketsService.hasPdfFile(id));
        }
        // each subscription of an order keeps the PDF link of its own product
        assertEquals("customer/pdf/T1002-0", UserStore.load(TicketDAO.class, "3:T1002:0").pdfUrl);
        assertEquals("customer/pdf/T1002-1", UserStore.load(TicketDAO.class, "3:T1002:1").pdfUrl);
        // A sync without errors posts no notification.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void withTheSyncSettingOffOnlyTheSyncItemFetchesTheTickets() {
        saveAccount(Account.TYPE_ITALO, "treni2024");
        // With sync_tickets false, opening the screen must fetch nothing.
        prefs.putBoolean("sync_tickets", false);
        ListView list = openTickets();
        assertEquals(0, list.getAdapter().getCount());
        // The sync item queues a request, which runTicketsService then runs.
        shadowOf(main).clickMenuItem(R.id.sync);
        runTicketsService();
        assertEquals(Arrays.asList("Milano Centrale - Roma Termini PNR XYZ789"), rows(list));
    }

    @Test
    public void anAccountThatCannotLogInIsReportedAndTheOthersStillSync() {
        // The first account's password fails its login, yet the second account still syncs; one
        // failure does not stop the rest.
        saveAccount(Account.TYPE_TRENITALIA, "sbagliata");
        saveAccount(Account.TYPE_ITALO, "treni2024");
        ListView list = openTickets();
        assertEquals(Arrays.asList("Milano Centrale - Roma Termini PNR XYZ789"), rows(list));
        assertEquals("mario.rossi@example.it: Login failed.", ShadowToast.getTextOfLatestToast());
        // The error notification uses a fixed tag and id. Its text ends with a newline after the
        // message, unlike the toast.
        Notification error = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("ticketsUpdateNotification", 8459205);
        assertEquals("mario.rossi@example.it: Login failed.\n", error.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aTicketShowsItsDetailsDownloadsItsPdfAndShowsEachPassengersCode() {
        TicketActivity activity = openTicket();
        assertEquals("DEF456", text(activity, R.id.tvPNR));
        assertEquals("Milano Centrale", text(activity, R.id.tvFrom));
        assertEquals("Venezia Santa Lucia", text(activity, R.id.tvTo));
        // The expected price is formatted with the default locale, so its decimal separator
        // matches the run's locale.
        assertEquals(String.format("%.02f€", 39.0), text(activity, R.id.tvPrice));
        assertEquals("RV 2619", text(activity, R.id.tvTrain));
        assertEquals("Download PDF", text(activity, R.id.tvReceipt));
        ViewGroup passengers = activity.findViewById(R.id.tPassengers);
        assertEquals(2, passengers.getChildCount());
        // Before a PDF exists, no passenger has a code image.
        assertNull(((ImageView) passengers.getChildAt(0).findViewById(R.id.ivCode)).getDrawable());

        // The click only queues the download; the PDF exists once runTicketsService has run.
        activity.findViewById(R.id.btReceipt).performClick();
        runTicketsService();
        assertEquals("Open PDF", text(activity, R.id.tvReceipt));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btReceiptDelete).getVisibility());
        // the trains are drawn again, with the codes cut out of the PDF
        View anna = ((ViewGroup) activity.findViewById(R.id.tPassengers)).getChildAt(1);
        assertEquals("Anna Rossi", ((TextView) anna.findViewById(R.id.tvName)).getText().toString());
        assertNotNull(((ImageView) anna.findViewById(R.id.ivCode)).getDrawable());

        // a tap on a passenger shows the code full screen
        anna.performClick();
        // The passenger click started QRCodeActivity, which is built from that intent so its views
        // can be read.
        QRCodeActivity code = Robolectric.buildActivity(QRCodeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Anna Rossi", text(code, R.id.tvName));
        assertEquals(8, text(code, R.id.tvCode).length());
        assertEquals(408, ((BitmapDrawable) ((ImageView) code.findViewById(R.id.ivCode)).getDrawable()).getBitmap().getHeight());

        // the receipt button now opens the PDF in a viewer
        activity.findViewById(R.id.btReceipt).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The PDF is exposed through a content URI whose file name is the ticket id with colons
        // turned into underscores.
        assertEquals("content://org.example.orariotreni.fileprovider/tickets/1_5002_1.pdf", view.getDataString());

        // pinned now, the ticket's notification also opens the PDF, without the details screen
        shadowOf(activity).clickMenuItem(R.id.pin);
        // Pinned notifications are tagged "ticket:" plus the ticket id, with the id's hashCode as
        // the number, so each ticket gets its own notification.
        Notification pinned = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("ticket:1:5002:1", "1:5002:1".hashCode());
        assertEquals("Open PDF", pinned.actions[1].title.toString());
        // The second action's PendingIntent holds an intent for TicketActivity. That activity
        // starts the viewer and finishes at once.
        TicketActivity pdf = Robolectric.buildActivity(TicketActivity.class, shadowOf(pinned.actions[1].actionIntent).getSavedIntent()).setup().get();
        assertTrue(pdf.isFinishing());
        assertEquals(view.getDataString(), shadowOf(pdf).getNextStartedActivity().getDataString());

        // deleting the PDF, once confirmed, takes the codes with it
        activity.findViewById(R.id.btReceiptDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion follows the positive button; idle() lets the screen redraw before the
        // checks.
        idle();
        assertEquals("Download PDF", text(activity, R.id.tvReceipt));
        assertFalse(TicketsService.hasPdfFile("1:5002:1"));
        assertNull(((ImageView) ((ViewGroup) activity.findViewById(R.id.tPassengers)).getChildAt(1).findViewById(R.id.ivCode)).getDrawable());
    }

    @Test
    public void aSubscriptionShowsItsPeriodAndOneCodeForTheWholeTicket() {
        // the last row: 5003, Milano Centrale - Brescia, from ten days ago for 30 days
        TicketActivity activity = openTicket(2);
        // midnight in Rome, shown in the device's zone
        DateTime from = new DateTime(new DateTime(DateTimeZone.forID("Europe/Rome")).minusDays(10).withTimeAtStartOfDay().getMillis());
        // The period ends one minute before 30 days have passed. From 10 May 00:00, that is 8 June
        // 23:59.
        assertEquals(TimeFormatter.formatDate(activity, from, true) + " - " + TimeFormatter.formatDate(activity, from.plusDays(30).minusMinutes(1), true),
                text(activity, R.id.tvDate));
        // A subscription has one code area for the whole ticket, hidden until its PDF exists.
        assertEquals(View.GONE, activity.findViewById(R.id.vQRCode).getVisibility());
        activity.findViewById(R.id.btReceipt).performClick();
        runTicketsService();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vQRCode).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.ivQRCode)).getDrawable());
    }

    @Test
    public void aFailedDownloadIsReportedAndLeavesNoPdf() {
        TicketActivity activity = openTicket();
        // Stopping server before the click makes the download request fail.
        server.stop();
        activity.findViewById(R.id.btReceipt).performClick();
        runTicketsService();
        assertEquals("Download PDF", text(activity, R.id.tvReceipt));
        assertFalse(TicketsService.hasPdfFile("1:5002:1"));
        Notification error = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("ticketsUpdateNotification", 8459205);
        assertEquals(app.getString(R.string.error_download_pdf), error.extras.getString(Notification.EXTRA_TEXT));
        // The error is posted on the "tickets" channel.
        assertEquals("tickets", error.getChannelId());
    }

    /** The ticket 5002 of the Trenitalia account, opened from the synced list. */
    private TicketActivity openTicket() {
        // Row 1 of the list synced from a single account.
        return openTicket(1);
    }

    private TicketActivity openTicket(int row) {
        saveAccount(Account.TYPE_TRENITALIA, "treni2024");
        ListView list = openTickets();
        // On this screen size the row click starts TicketActivity; the wide-screen test shows the
        // details opening beside the list instead.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        TicketActivity activity = Robolectric.buildActivity(TicketActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    @Test
    public void theMenuPinsOpensTheBookingSharesAndDeletesTheTicket() {
        TicketActivity activity = openTicket();
        shadowOf(activity).clickMenuItem(R.id.pin);
        Notification pinned = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("ticket:1:5002:1", "1:5002:1".hashCode());
        // Pinning posts an ongoing notification, which the user cannot swipe away.
        assertTrue((pinned.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(app.getString(R.string.tickets), ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(pinned.getChannelId()).getName());
        assertTrue(pinned.extras.getString(Notification.EXTRA_TEXT).endsWith(" Milano Centrale -> Venezia Santa Lucia"));
        // only Dismiss: there is no PDF yet
        assertEquals(1, pinned.actions.length);
        // The first pin shows the help dialog and turns showPinHelp off, so the help is not shown
        // again.
        assertEquals(app.getString(R.string.pin_notification_help), message(ShadowDialog.getLatestDialog()));
        assertFalse(prefs.showPinHelp.get());

        shadowOf(activity).clickMenuItem(R.id.browser);
        Intent booking = shadowOf(activity).getNextStartedActivity();
        // The browser item opens ReservationActivity with the PNR and the web id as extras.
        assertEquals(ReservationActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("DEF456", booking.getStringExtra("pnr"));
        assertEquals("5002", booking.getStringExtra("webid"));

        // The overflow menu is an action view; choose picks entries by position, 0 sharing and 1
        // deleting.
        View menu = MenuItemCompat.getActionView(shadowOf(activity).getOptionsMenu().findItem(R.id.menu));
        choose(menu, 0);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Milano Centrale - Venezia Santa Lucia\n"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nPNR: DEF456"));

        choose(menu, 1);
        // Deleting finishes the screen and removes the stored ticket.
        assertTrue(activity.isFinishing());
        assertNull(UserStore.load(TicketDAO.class, "1:5002:1"));
    }

    @Test
    @Config(shadows = ShadowSiteWebView.class)
    public void theReservationItemShowsTheTripOnTheSiteByItsPnrAndEmailOrByItsWebIdAfterTheLogin() {
        shadowOf(openTicket()).clickMenuItem(R.id.browser);
        Intent reservation = shadowOf(app).getNextStartedActivity();
        ShadowSiteWebView web = reservationView(reservation);
        // the page's script asks the site for the trip that the address after # names
        String page = servedPage(web);
        // Rewriting the part after # as an api/users/sales query asks the site's API for the same
        // trip, which assertTrip then checks.
        assertTrip(web.client.get(page.replace("#dettaglioViaggio?", "api/users/sales?")));
        // A PNR one digit off gets 404 with the site's not-found message.
        WebResponse wrong = web.client.get(page.replace("#dettaglioViaggio?pnr=DEF456", "api/users/sales?pnr=DEF457"));
        assertEquals(404, wrong.getStatusCode());
        assertTrue(wrong.getBody().contains("Nessun biglietto con questo PNR e questa e-mail"));

        // without its PNR, the ticket's web id opens it once the saved account has logged in
        web = reservationView(reservation.putExtra("pnr", (String) null));
        // The saved account's login post must return 200 before pageLoaded is given postedUrl.
        assertEquals(200, web.sendPost().getStatusCode());
        web.pageLoaded(web.postedUrl);
        // Here the trip is named by a path after #dettaglioViaggio/, so it maps to
        // api/users/sales/ followed by the id.
        assertTrip(web.client.get(servedPage(web).replace("#dettaglioViaggio/", "api/users/sales/")));
    }

    private static ShadowSiteWebView reservationView(Intent intent) {
        return ShadowSiteWebView.of(Robolectric.buildActivity(ReservationActivity.class, intent).setup().get().findViewById(R.id.webview));
    }

    /** The address the web view loaded, once the site is seen to serve its page. */
    private static String servedPage(ShadowSiteWebView web) {
        // The site must answer the loaded address with 200 before the callers rewrite it.
        assertEquals(200, web.client.get(web.getLastLoadedUrl()).getStatusCode());
        return web.getLastLoadedUrl();
    }

    private static void assertTrip(WebResponse trip) {
        assertEquals(200, trip.getStatusCode());
        // JSON fragments are matched as substrings, so field order and extra fields do not matter.
        for (String part : Arrays.asList("\"idsales\":\"5002\"", "\"train\":\"RV 2619\"", "\"origin\":\"Milano Centrale\"",
                "\"destination\":\"Venezia Santa Lucia\"", "\"name\":\"Anna\"")) {
            assertTrue(part, trip.getBody().contains(part));
        }
    }

    /**
     * The w700dp-h400dp qualifiers give the wide layout, where a ticket opens in fragmentContainer
     * beside the list.
     */
    @Test
    @Config(qualifiers = "w700dp-h400dp")
    public void onAWideScreenTheTicketOpensBesideTheListAndLeavesItWhenDeleted() {
        saveAccount(Account.TYPE_TRENITALIA, "treni2024");
        ListView list = openTickets();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        // No activity is started, because the details show inside the same screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        View beside = main.findViewById(R.id.fragmentContainer);
        assertEquals("DEF456", ((TextView) beside.findViewById(R.id.tvPNR)).getText().toString());

        // The menu is rebuilt and idled so that its R.id.menu action view can be read.
        main.invalidateOptionsMenu();
        idle();
        choose(MenuItemCompat.getActionView(shadowOf(main).getOptionsMenu().findItem(R.id.menu)), 1);
        // Deleting empties the container, and the list keeps only the other two rows.
        assertNull(beside.findViewById(R.id.tvPNR));
        assertEquals(Arrays.asList("Milano Centrale - Roma Termini PNR ABC123", "Milano Centrale - Brescia "), rows(list));
    }

    @Test
    public void aMasterPasswordIsAskedBeforeTheAccountsAreRead() {
        // encryption_key holds the checkValue of the master password, and the account is saved
        // with that password. The screen cannot read accounts until the password is entered.
        prefs.putString("encryption_key", ConfirmDialog.checkValue("s3cret"));
        Account account = new Account();
        account.type = Account.TYPE_ITALO;
        account.username = "mario.rossi@example.it";
        account.password = "treni2024";
        Accounts.saveAccount(app, account, "s3cret");
        ListView list = openTickets();
        // Nothing syncs while the password dialog is waiting.
        assertEquals(0, list.getAdapter().getCount());
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText("s3cret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runTicketsService();
        assertEquals(Arrays.asList("Milano Centrale - Roma Termini PNR XYZ789"), rows(list));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
