/*
 * Syncs the user's stored rail accounts into local ticket, leg and passenger rows, and fetches
 * ticket PDFs along with the image streams inside them. startService packs an update flag, an
 * account id, a password and an optional ticket id into an intent. onHandleIntent hands sync
 * requests to syncAccounts, which dispatches each account by type to one of three loaders. Each
 * loader logs in, lists purchases or bookings, and saves TicketDAO, TicketLegDAO and
 * TicketPassengerDAO rows through UserStore, building each row's id on its parent's id. A loader
 * may pass the session it already holds to downloadPdf; downloadPdf writes the file under an
 * OrarioTreni folder on external storage, and extractPdf cuts image streams out of it into .aztec
 * files. Progress and outcome reach the user as notifications and the rest of the app as events on
 * App.getBus(), while the syncing flag and activeDownloads back the public isSyncing and
 * isDownloading queries.
 */
package org.elvarix.orariotreni.app.pro.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import it.prinolio.client.PrinoLioApi;
import it.prinolio.client.PrinoLioSession;
import it.prinolio.model.Leg;
import it.prinolio.model.ODItem;
import it.prinolio.model.Passenger;
import it.prinolio.model.Purchase;
import it.prinolio.model.PurchaseDetail;
import it.ntv.big.messages.booking.common.PaxSeat;
import it.ntv.big.messages.booking.findbooking.FindBookingRequest;
import it.ntv.big.messages.booking.findbooking.FindBookingResponse;
import it.ntv.big.messages.booking.findbooking.response.Booking;
import it.ntv.big.messages.booking.getbooking.GetBookingRequest;
import it.ntv.big.messages.booking.getbooking.GetBookingResponse;
import it.ntv.big.messages.booking.getbooking.response.Journey;
import it.ntv.big.messages.booking.getbooking.response.PaxFare;
import it.ntv.big.messages.booking.getbooking.response.Segment;
import it.ntv.big.messages.booking.getpdfticket.GetPDFTicketRequest;
import it.ntv.big.messages.session.login.LoginRequest;
import it.ntv.big.messages.session.login.LoginResponse;
import it.ntv.client.ItaloApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.DurationFieldType;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.elvarix.orm.Operator;
import org.elvarix.orm.Query;
import org.elvarix.orm.UserStore;
import org.elvarix.orariotreni.app.App;
import org.elvarix.orariotreni.app.data.NearbyStations;
import org.elvarix.orariotreni.app.db.Accounts;
import org.elvarix.orariotreni.app.events.DownloadEvent;
import org.elvarix.orariotreni.app.events.SyncFinishedEvent;
import org.elvarix.orariotreni.app.events.SyncStartedEvent;
import org.elvarix.orariotreni.app.events.TicketPdfLoadedEvent;
import org.elvarix.orariotreni.app.pro.activities.TicketFragment;
import org.elvarix.orariotreni.app.services.TrainNotificationService;
import org.elvarix.orariotreni.db.Account;
import org.elvarix.orariotreni.db.TicketDAO;
import org.elvarix.orariotreni.db.TicketLegDAO;
import org.elvarix.orariotreni.db.TicketPassengerDAO;
import org.elvarix.orariotreni.net.FormBuilder;
import org.elvarix.orariotreni.net.WebClient;
import org.elvarix.orariotreni.net.WebResponse;
import org.elvarix.orariotreni.utils.RawResourceReader;
import org.elvarix.orariotreni.utils.TimeFormatter;
import org.elvarix.treni_lite.R;

import retrofit.RetrofitError;
import retrofit.client.Response;

import app.common.util.helpers.Analytics;

/**
 * As an IntentService, it handles queued intents one at a time on a single worker thread, so a
 * sync and a download sent in separate intents run in turn rather than together.
 */
public class TicketsService extends IntentService {

    private static final String APP_TAG = "TicketsUpdateService";
    /**
     * Key handed to TrainNotificationService.channel together with the tickets label; the progress
     * and error notifications of this service both post to the channel it returns.
     */
    private static final String CHANNEL_ID = "tickets";

    /**
     * True for the whole run of syncAccounts and read by isSyncing. It is volatile so that a
     * caller on a thread other than the worker sees the current value.
     */
    private volatile boolean syncing;
    /**
     * Ids of tickets whose PDF downloadPdf is fetching right now. The set is synchronized because
     * isDownloading may be called from threads other than the worker that adds and removes ids.
     */
    private Set<String> activeDownloads = Collections.synchronizedSet(new HashSet<String>());

    public TicketsService() {
        super("TicketsUpdateService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns a ServiceBinder built on this instance instead of the null binding an
        // IntentService gives by default.
        return new ServiceBinder(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Sets a process-wide CookieManager with ACCEPT_NONE, so the default java.net cookie store
        // keeps nothing. The sessions below carry their cookies themselves, through
        // PrinoLioSession.storeCookies and WebClient.getCookies, and hand them on explicitly.
        java.net.CookieHandler.setDefault(new java.net.CookieManager(null, java.net.CookiePolicy.ACCEPT_NONE));
        boolean update = intent.getBooleanExtra("update", false);
        String password = intent.getStringExtra("password");
        String downloadTicket = intent.getStringExtra("downloadTicket");
        // A sync request is dropped while the flag is set. A missing accountId extra reads as 0,
        // which syncAccounts takes to mean every account.
        if (update && !syncing) {
            long accountId = intent.getLongExtra("accountId", 0);
            boolean downloadPDFs = intent.getBooleanExtra("downloadPDFs", false);
            syncAccounts(accountId, downloadPDFs, password);
        }
        // A download can share an intent with a sync and then runs after it. notify is true here,
        // so this download shows its own progress notification, unlike the downloads that loaders
        // start.
        if (downloadTicket != null) {
            downloadPdf(downloadTicket, password, null, true);
        }
    }

    /**
     * Marks a sync as started, loads the accounts, drops the ones it cannot sync, and runs the
     * matching loader for each remaining account in list order. Each loader returns a SyncResult
     * code, and only LOGIN_FAILED and ERROR add a line to the error text. Example: if the first
     * account fails its login and the second hits an error, the text has two lines, "name:
     * login_failed text" and "name: error_generic text", shown in a single notification.
     */
    private void syncAccounts(long accountId, boolean downloadPDFs, String password) {
        syncing = true;
        showProgressNotification(ProgressReason.SYNC);
        App.getBus().post(new SyncStartedEvent());

        List<Account> accounts;
        // An accountId of 0 or less selects accounts of every type through TYPE_ALL.
        if (accountId <= 0) {
            accounts = Accounts.loadAccounts(this, Account.TYPE_ALL, password);
        }
        else {
            // An unknown account id leaves nothing to sync.
            Account account = Accounts.load(this, accountId, password);
            // The single account is wrapped in an ArrayList because the filter below removes
            // entries through the iterator, and the fixed-size list from Arrays.asList would
            // reject that with UnsupportedOperationException.
            accounts = account == null ? new ArrayList<Account>() : new ArrayList<>(Arrays.asList(account));
        }

        // TYPE_FSE accounts and business accounts are removed before any loader runs. Removal goes
        // through the iterator so that the loop does not throw ConcurrentModificationException.
        for (Iterator<Account> i = accounts.iterator() ; i.hasNext(); ) {
            Account account = i.next();
            if (account.type == Account.TYPE_FSE || account.business) {
                i.remove();
            }
        }

        StringBuilder errors = new StringBuilder();
        for (Account account : accounts) {
            // An account type with no case in the switch keeps SUCCESS and adds no error line.
            int result = SyncResult.SUCCESS;
            // 0: Trenitalia, 1: Italo, 2: Trenord
            switch (account.type) {
                case Account.TYPE_TRENITALIA: result = loadTrenitaliaTickets(account, downloadPDFs, password);  break;
                case Account.TYPE_ITALO: result = loadItaloTickets(account, downloadPDFs, password);  break;
                case Account.TYPE_TRENORD: result = loadTrenordTickets(account, downloadPDFs, password);  break;
            }
            if (result == SyncResult.LOGIN_FAILED) {
                errors.append(account.toStringNoType()).append(": ").append(getString(R.string.login_failed)).append('\n');
            }
            else if (result == SyncResult.ERROR) {
                errors.append(account.toStringNoType()).append(": ").append(getString(R.string.error_generic)).append('\n');
            }
        }

        // The progress notification and the flag are cleared only after every account has been
        // handled. SyncFinishedEvent carries the joined error text, which is an empty string when
        // all accounts succeeded.
        cancelProgressNotification();
        syncing = false;
        if (errors.length() > 0) {
            showErrorNotification(errors.toString());
        }
        App.getBus().post(new SyncFinishedEvent(errors.toString()));
    }

    /**
     * Logs in through PrinoLioApi, refreshes the points balance, then pages through purchases and
     * rewrites the rows of each purchase that is new or has changed. Returns LOGIN_FAILED for a
     * non-200 login or an HTTP-kind error, and ERROR for any other login failure or a failed page
     * request. Otherwise it returns SUCCESS, unless a step for a single purchase set ERROR and
     * carried on.
     */
    private int loadTrenitaliaTickets(Account account, boolean autoDownloadPDF, String password) {
        int ret = SyncResult.SUCCESS;
        Log.d(APP_TAG, "loading tickets for Trenitalia account " + account.username + " (" + account.id + ')');

        PrinoLioSession session = new PrinoLioSession();
        PrinoLioApi prinolio = session.getApi();

        try {
            Response response = prinolio.login(account.username, account.password);
            // Only a 200 response stores the session cookies; the same session later hands them to
            // downloadPdf through getCookies.
            if (response.getStatus() == 200) {
                session.storeCookies(response);
                Log.d(APP_TAG, "login successful");
            }
            else {
                Log.d(APP_TAG, "login failed");
                return SyncResult.LOGIN_FAILED;
            }
        }
        catch (RetrofitError error) {
            Log.d(APP_TAG, "login failed");
            // Kind.HTTP means the server answered with an error status, which is reported as a
            // failed login. Network, conversion and unexpected kinds are reported as a generic
            // error.
            if (error.getKind() == RetrofitError.Kind.HTTP) {
                return SyncResult.LOGIN_FAILED;
            }
            else {
                return SyncResult.ERROR;
            }
        }

        // The points refresh is best effort: any failure is printed and the sync goes on without
        // saving the account here.
        try {
            account.points = prinolio.profile().points;
            Accounts.saveAccount(this, account, password);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }

        // Three windows are measured from now. Purchases are requested from 31 days back to 120
        // days ahead. PDFdate, 12 days back, decides which tickets get an automatic PDF and which
        // stored tickets that have an error flag are still reloaded.
        DateTime firstDate = TimeFormatter.now().withFieldAdded(DurationFieldType.days(), -31);
        DateTime PDFdate = TimeFormatter.now().withFieldAdded(DurationFieldType.days(), -12);
        DateTime lastDate = TimeFormatter.now().withFieldAdded(DurationFieldType.days(), 120);
        // Offsets step by 5 from 0 to 45, so one account makes at most ten page requests.
        for (int offset = 0; offset < 50; offset += 5) {

            Log.d(APP_TAG, "loading purchases offset = " + offset);
            List<Purchase> purchases;
            try {
                // Both bounds are sent as dd/MM/yyyy built by hand; for example, day 3 and month 7
                // become "03/07/" followed by the four-digit year.
                purchases = prinolio.purchases(offset, false, String.format("%02d/%02d/%d", firstDate.getDayOfMonth(), firstDate.getMonthOfYear(), firstDate.getYear()), String.format("%02d/%02d/%d", lastDate.getDayOfMonth(), lastDate.getMonthOfYear(), lastDate.getYear()), false);
            }
            catch (Throwable t) {
                // A failed page ends the whole account with ERROR. hasSynced is then not set, so
                // the next sync pages again as if for the first time.
                t.printStackTrace();
                ret = SyncResult.ERROR;
                return ret;
            }

            DateTime latestDate = findLatestArrival(purchases);
            // An empty page ends paging, which is the usual way out once the purchases run out.
            if (purchases.isEmpty()) {
                Log.d(APP_TAG, "empty purchases");
                break;
            }

            // For an account that has synced before, paging stops once the latest arrival found in
            // a page falls before the 31-day window. The loop takes later pages to hold nothing
            // newer. A first sync can read all ten pages.
            if (account.hasSynced && latestDate != null && latestDate.isBefore(firstDate)) {
                Log.d(APP_TAG, "lastDate reached " + latestDate);
                break;
            }

            for (Purchase purchase : purchases) {
                Log.d(APP_TAG, "purchase " + purchase.id + " isSubscription=" + purchase.subscription + " isClosed=" + purchase.isClosed);
                // A purchase whose type is "subscription", compared without case, counts as a
                // subscription even when its flag is false.
                purchase.subscription = purchase.subscription || "subscription".equalsIgnoreCase(purchase.type);
                if (purchase.isClosed) {
                    continue;
                }

                TicketDAO oldTicket = UserStore.query(TicketDAO.class).where("account", Operator.EQUAL, account.id).where("webId", Operator.EQUAL, purchase.id).first();
                // A stored purchase is left as it is only when all of these hold: it has no error
                // flag, or its departure is before the 12-day PDF window; its expiry date matches,
                // meaning both are null or both are equal; it is a subscription or has no odList;
                // and its description is unchanged. A non-subscription purchase with an odList
                // never matches, so it is rebuilt on every sync while it stays in range.
                if (oldTicket != null && (!oldTicket.hasError || purchase.departureDate != null && PDFdate.isAfter(purchase.departureDate))
                        && (purchase.expDate == null && oldTicket.expDate == null || purchase.expDate != null && oldTicket.expDate != null && purchase.expDate.equals(oldTicket.expDate)) &&
                        (purchase.subscription || purchase.odList == null) && purchase.description != null && purchase.description.equals(oldTicket.description)) {
                    Log.d(APP_TAG, "purchase already saved");
                    continue;
                }

                // Skips purchases whose latest od arrival falls before the 31-day window. odLast
                // starts as null, so the first item always sets it. Example: arrivals 40 and 35
                // days ago leave odLast at 35 days ago, which is before firstDate, so the purchase
                // is skipped.
                if (purchase.odList != null && !purchase.odList.isEmpty()) {
                    DateTime odLast = null;
                    for (ODItem item : purchase.odList) {
                        odLast = odLast == null || odLast.isBefore(item.arrTime) ? item.arrTime : odLast;
                    }
                    if (odLast.isBefore(firstDate)) {
                        Log.d(APP_TAG, "purchase skipped too old");
                        continue;
                    }
                }

                Log.d(APP_TAG, "loading purchase " + purchase.id);

                List<ODItem> odList = null;
                PurchaseDetail saleDetail = null;
                // Subscriptions use the odList from the listing. Other purchases fetch their
                // detail through sales; when that call fails, ERROR is set and the purchase falls
                // through to the no-odList path below.
                if (purchase.subscription) {
                    odList = purchase.odList;
                }
                else {
                    try {
                        saleDetail = prinolio.sales(purchase.id);
                        odList = saleDetail.odList;
                    }
                    catch (Throwable t) {
                        t.printStackTrace();
                        ret = SyncResult.ERROR;
                    }
                }

                // The purchase's stored ticket rows are deleted first, so the saves below replace
                // them instead of adding copies.
                UserStore.database().execSQL(String.format("DELETE FROM %s WHERE account=? AND webId=?", Query.getTableName(TicketDAO.class)), new Object[] { account.id, purchase.id });

                // With no od items, a single ticket is built from the description alone, and its
                // id ends in ":1".
                if (odList == null || odList.isEmpty()) {
                    Log.d(APP_TAG, "odList is empty");
                    try {
                        TicketDAO ticket = new TicketDAO();
                        ticket.description = purchase.description;
                        ticket.account = account.id;
                        ticket.id = account.id + ":" + purchase.id + ":1";
                        ticket.webId = purchase.id;
                        ticket.pnr = purchase.pnr;

                        // Matches "Origin (H:M) - Destination (H:M)": groups 1 and 4 hold the
                        // stations, groups 2 and 3 the departure time, and groups 5 and 6 the
                        // arrival time. Both times are placed on the departure day. Example: "A
                        // (23:10) - B (01:05)" gives an arrival before the departure, so one day
                        // is added.
                        Matcher matcher = Pattern.compile("(.*?) \\((\\d+):(\\d+)\\) - (.*?) \\((\\d+):(\\d+)\\)").matcher(purchase.description);
                        if (matcher.find()) {
                            int depHour = Integer.parseInt(matcher.group(2));
                            int depMin = Integer.parseInt(matcher.group(3));
                            DateTime depTime = purchase.departureDate.withTime(depHour, depMin, 0, 0);
                            int arrHour = Integer.parseInt(matcher.group(5));
                            int arrMin = Integer.parseInt(matcher.group(6));
                            DateTime arrTime = purchase.departureDate.withTime(arrHour, arrMin, 0, 0);
                            if (arrTime.isBefore(depTime)) {
                                arrTime = arrTime.withFieldAdded(DurationFieldType.days(), 1);
                            }
                            ticket.departureTime = depTime;
                            ticket.arrivalTime = arrTime;
                            ticket.origin = matcher.group(1);
                            ticket.destination = matcher.group(4);
                            ticket.subscription = false;
                            // hasError marks a ticket built without detail; the skip check above
                            // lets such a ticket be reloaded on later syncs while its departure is
                            // still inside the 12-day window.
                            ticket.hasError = true;
                        }
                        else {
                            // Without times, the description must be exactly two names joined by "
                            // - ". Anything else throws, is caught below and counts as ERROR. A
                            // ticket that parses this way is stored as a subscription with a
                            // hidden arrival time and no PDF.
                            String[] stations = purchase.description.split(" - ");
                            if (stations.length != 2) {
                                throw new RuntimeException();
                            }
                            ticket.departureTime = purchase.departureDate;
                            ticket.arrivalTime = purchase.departureDate;
                            ticket.hideArrivalTime = true;
                            ticket.origin = stations[0];
                            ticket.destination = stations[1];
                            ticket.subscription = true;
                            ticket.pdfAllowed = false;
                        }

                        ticket.expDate = purchase.expDate;
                        ticket.purchaseDate = purchase.purchaseDate;
                        UserStore.save(ticket);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret = SyncResult.ERROR;
                    }
                    continue;
                }

                // One ticket is made per od item. Its id ends in the item's tsid, which is also
                // stored as the solutionId that downloadPdf later sends when it asks for the PDF.
                for (ODItem odItem : odList) {
                    TicketDAO ticket = new TicketDAO();
                    ticket.description = purchase.description;
                    ticket.account = account.id;
                    ticket.id = account.id + ":" + purchase.id + ":" + odItem.tsid;
                    ticket.webId = purchase.id;
                    ticket.solutionId = odItem.tsid;
                    // When the purchase has no pnr, the pnr of the item's first leg is used, if
                    // that leg exists.
                    ticket.pnr = purchase.pnr == null && odItem.legs != null && !odItem.legs.isEmpty() ? odItem.legs.get(0).pnr : purchase.pnr;
                    ticket.departureTime = odItem.depTime;
                    ticket.arrivalTime = odItem.arrTime;
                    ticket.origin = odItem.origin;
                    ticket.destination = odItem.destination;
                    ticket.expDate = purchase.expDate;
                    ticket.purchaseDate = purchase.purchaseDate;
                    ticket.subscription = purchase.subscription;
                    ticket.direction = odItem.direction;

                    ticket.email = saleDetail != null ? saleDetail.email : null;
                    ticket.adults = odItem.adults;
                    ticket.children = odItem.children;
                    ticket.price = odItem.price;
                    // A PDF is allowed when the sale detail says so, when the purchase is a
                    // subscription, or when the listing flag is set.
                    ticket.pdfAllowed = (saleDetail != null && saleDetail.pdf) || purchase.subscription || purchase.pdfAllowed;
                    UserStore.save(ticket);
                    Log.d(APP_TAG, "saved ticket id=" + ticket.id);

                    int legCounter = 0;
                    // A leg whose train field joins several trains with '-' is split into one leg
                    // row per train. Only the first part keeps the price, departure time and
                    // origin, and only the last keeps the arrival time and destination. Example:
                    // "R 1 - R 2" gives "R 1" with price, origin and departure, then "R 2" with
                    // price 0, origin "-", arrival and destination. legCounter runs across every
                    // leg of the ticket, so leg ids stay unique.
                    for (Leg leg : RawResourceReader.nonNull(odItem.legs)) {
                        String[] trains = leg.travelData.train.split("-");
                        for (int i = 0; i < trains.length; i++) {
                            TicketLegDAO ticketLeg = new TicketLegDAO();
                            ticketLeg.id = ticket.id + ':' + (legCounter++);
                            ticketLeg.ticket = ticket.id;
                            ticketLeg.price = i == 0 ? leg.price : 0;
                            ticketLeg.departureTime = i == 0 ? leg.travelData.departureTime : null;
                            ticketLeg.arrivalTime = i == trains.length - 1 ? leg.travelData.arrivalTime : null;
                            ticketLeg.origin = i == 0 ? leg.travelData.origin : "-";
                            ticketLeg.destination = i == trains.length - 1 ? leg.travelData.destination : "";
                            ticketLeg.train = trains[i].trim();
                            ticketLeg.pnr = leg.pnr;
                            UserStore.save(ticketLeg);
                            int passengerCounter = 0;
                            // Each split part gets its own copy of every passenger of the original
                            // leg. A coach of 0 or less is stored as an empty string.
                            for (Passenger passenger : leg.passengers) {
                                TicketPassengerDAO ticketPassenger = new TicketPassengerDAO();
                                ticketPassenger.id = ticketLeg.id + ':' + (passengerCounter++);
                                ticketPassenger.leg = ticketLeg.id;
                                ticketPassenger.name = passenger.name;
                                ticketPassenger.surname = passenger.surname;
                                ticketPassenger.cfcode = passenger.cfcode;
                                ticketPassenger.points = passenger.points;
                                ticketPassenger.coach = passenger.coach > 0 ? String.valueOf(passenger.coach) : "";
                                ticketPassenger.seat = passenger.seat;
                                ticketPassenger.service = passenger.service;
                                ticketPassenger.offer = passenger.offer;
                                ticketPassenger.cp = passenger.cp;
                                ticketPassenger.entitlement = passenger.entitlement;
                                ticketPassenger.price = passenger.price;
                                UserStore.save(ticketPassenger);
                            }
                        }
                        // This check runs inside the leg loop, but hasPdfFile stops repeats once a
                        // file exists. Passing the session cookies lets downloadPdf skip its own
                        // login.
                        if (ticket.pdfAllowed && !ticket.subscription && autoDownloadPDF && PDFdate.isBefore(ticket.arrivalTime) && !hasPdfFile(ticket.id)) {
                            downloadPdf(ticket.id, password, new String[] { session.getCookies() }, false);
                        }
                    }
                }
            }
        }

        // Reached only when paging ends without an aborting failure. Setting hasSynced turns on
        // the early stop in the paging loop for later syncs.
        account.hasSynced = true;
        Accounts.saveAccount(this, account, password);
        Log.d(APP_TAG, "finished loading tickets for account " + account.username);
        return ret;
    }

    /**
     * Returns the latest arrTime over every od item of every purchase in the page. It returns null
     * for a null list or when no purchase has an odList.
     */
    private static DateTime findLatestArrival(List<Purchase> purchases) {
        DateTime last = null;
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.odList != null) {
                    for (ODItem item : purchase.odList) {
                        last = last == null || item.arrTime.isAfter(last) ? item.arrTime : last;
                    }
                }
            }
        }
        return last;
    }

    /**
     * Scrapes the store's website. It gets the login page, posts the credentials to the URL that
     * page ended on, and, once the response lands on the orders page, parses each completed order
     * that is not yet stored. Returns ERROR when the login page fails to load and LOGIN_FAILED
     * when the post does not reach the orders page. Otherwise it returns SUCCESS, because a
     * failing order is only printed and sent to CrashReporter.
     */
    private int loadTrenordTickets(Account account, boolean autoDownloadPDF, String password) {
        int ret;
        // Both formats parse in the Europe/Rome zone, so the stored times do not depend on the
        // device's time zone.
        DateTimeFormatter timeFmt = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm").withZone(DateTimeZone.forID("Europe/Rome"));
        DateTimeFormatter dateFmt = DateTimeFormat.forPattern("dd/MM/yyyy").withZone(DateTimeZone.forID("Europe/Rome"));
        DateTime now = TimeFormatter.now();
        WebClient client = new WebClient();
        client.setTimeout(30);
        Log.d(APP_TAG, "logging in Trenord " + account.username);
        WebResponse response = client.get("https://store.trenord.it/login?ReturnUrl=%2fcustomer%2forders");
        if (response != null && response.getStatusCode() == 200) {
            FormBuilder params = new FormBuilder();
            params.add("UserName", account.username);
            params.add("Password", account.password);
            response = client.post(response.getUrl(), params);
            // Login success is judged by the final URL after redirects reaching the orders path,
            // together with a 200 status.
            if (response != null && response.getStatusCode() == 200 && response.getUrl().contains("/customer/orders")) {

                Document doc = Jsoup.parse(response.getBody());
                Element body = doc.body();
                Elements orders = body.getElementsByClass("order-item");
                for (Element order : orders) {
                    // Only orders whose text contains "Complet" are read, and each only once,
                    // because an order already stored under its web id is never loaded again.
                    if (order.text().contains("Complet")) {
                        try {
                            Element link = order.getElementsByTag("a").first();
                            String href = link.attr("href");
                            // The web id is the last path segment of the order's first link; for
                            // example, an href ending in "/orders/123" gives "123".
                            String webid = href.substring(href.lastIndexOf('/') + 1).trim();
                            TicketDAO oldTicket = UserStore.query(TicketDAO.class).where("account", Operator.EQUAL, account.id).where("webId", Operator.EQUAL, webid).first();
                            if (oldTicket == null) {
                                Log.d(APP_TAG, "Loading id=" + webid);
                                response = client.get(java.net.URI.create("https://store.trenord.it/").resolve(href).toString());
                                Element ticketBody = Jsoup.parse(response.getBody()).body();
                                Elements tickets = ticketBody.getElementsByClass("product-body");
                                int solId = 0;
                                // Each product block on the order page becomes one ticket, with
                                // solution ids 0, 1, 2 and so on in page order.
                                for (Element ticket : tickets) {
                                    Element attributes = ticket.getElementsByClass("attributes").first();
                                    String description = attributes.text();
                                    String descriptionHtml = attributes.html();
                                    TicketDAO ticketDAO = new TicketDAO();
                                    ticketDAO.id = account.id + ":" + webid + ":" + solId;
                                    ticketDAO.solutionId = solId;
                                    ticketDAO.webId = webid;
                                    // A description containing "Period" marks a subscription,
                                    // whose validity days and stations are taken from the text
                                    // instead of from brackets.
                                    ticketDAO.subscription = description.contains("Period");
                                    String pdf = null;
                                    if (ticketDAO.subscription) {
                                        // Matches "Dal dd/MM/yyyy al dd/MM/yyyy" or the English
                                        // "From ... to ..."; the first day becomes departureTime
                                        // and the last day becomes arrivalTime.
                                        Matcher matcher = Pattern.compile("(Dal|From) (\\d{2}/\\d{2}/\\d{4}) (al|to) (\\d{2}/\\d{2}/\\d{4})", Pattern.CASE_INSENSITIVE).matcher(description);
                                        if (matcher.find()) {
                                            ticketDAO.departureTime = dateFmt.parseDateTime(matcher.group(2));
                                            ticketDAO.arrivalTime = dateFmt.parseDateTime(matcher.group(4));
                                        }

                                        //Da/From Ancona A/Al San Benedetto del Tronto 2 CLASSE/2-nd CLASS
                                        matcher = Pattern.compile("(Contratto|Contract):(.*?) (Da|From) (.*?) (a|to) (.*?) \\w*? CLASS").matcher(description);
                                        // Group 4 is the origin after "Da" or "From", and group 6
                                        // is the destination after "a" or "to", running up to the
                                        // word just before "CLASS". When the text does not match,
                                        // both stay unset.
                                        if (matcher.find()) {
                                            ticketDAO.origin = NearbyStations.cleanName(matcher.group(4));
                                            ticketDAO.destination = NearbyStations.cleanName(matcher.group(6));
                                        }

                                        // The subscription PDF link is taken from the print
                                        // buttons of this product on the order page.
                                        Element buttons = ticket.getElementsByClass("print-buttons").first();
                                        if (buttons != null) {
                                            Element pdfLink = buttons.getElementsByTag("a").first();
                                            if (pdfLink != null) {
                                                pdf = pdfLink.attr("href");
                                                Log.d(APP_TAG, "PDF: " + pdf);
                                            }
                                        }
                                    }
                                    else {
                                        // Single tickets carry their stations inside square
                                        // brackets as "Origin - Destination". With no '[' the
                                        // start becomes 0. With no ']' the substring call throws,
                                        // and the whole order is abandoned in the catch below.
                                        int from = description.indexOf('[') + 1;
                                        int to = description.indexOf(']');
                                        String stations = description.substring(from, to);
                                        String[] tokens = stations.split(" - ");
                                        Log.d(APP_TAG, "From : " + tokens[0] + " ----> To : " + (tokens.length > 1 ? tokens[1] : "none"));

                                        // "Data-Ora:" is 9 characters long and "Date-Time:" is 10.
                                        // indexOf gives -1 when a label is missing, so a result
                                        // under 9 means the Italian label is absent and the
                                        // English one is tried. The value runs to the next '<'.
                                        // Example: a label found at index 100 starts the value at
                                        // 109.
                                        int datetime = descriptionHtml.indexOf("Data-Ora:") + 9;
                                        if (datetime < 9) {
                                            datetime = descriptionHtml.indexOf("Date-Time:") + 10;
                                        }
                                        int datetimeEnd = descriptionHtml.indexOf('<', datetime);
                                        String datetimeString = descriptionHtml.substring(datetime, datetimeEnd).trim();
                                        Log.d(APP_TAG, "Date:" + datetimeString);

                                        // When the brackets hold only one name, the destination is
                                        // left empty.
                                        if (tokens.length == 2) {
                                            ticketDAO.origin = NearbyStations.cleanName(tokens[0].trim());
                                            ticketDAO.destination = NearbyStations.cleanName(tokens[1].trim());
                                        }
                                        else {
                                            ticketDAO.origin = NearbyStations.cleanName(tokens[0].trim());
                                            ticketDAO.destination = "";
                                        }
                                        // Both times take the same parsed value, so
                                        // hideArrivalTime is set to keep the arrival from showing.
                                        ticketDAO.departureTime = timeFmt.parseDateTime(datetimeString);
                                        ticketDAO.arrivalTime = timeFmt.parseDateTime(datetimeString);
                                        ticketDAO.hideArrivalTime = true;

                                        // The first link in the attributes is taken as the PDF
                                        // link. It is stored as written and resolved against the
                                        // store root in downloadPdf.
                                        link = attributes.getElementsByTag("a").first();
                                        if (link != null) {
                                            pdf = link.attr("href");
                                            Log.d(APP_TAG, "PDF: " + pdf);
                                        }
                                    }
                                    Element priceElement = ticket.select(".ar.text-success").first();
                                    ticketDAO.pdfAllowed = pdf != null;
                                    ticketDAO.pdfUrl = pdf;
                                    ticketDAO.account = account.id;
                                    try {
                                        // Drops the euro sign and turns a decimal comma into a
                                        // point; "12,50 €" gives 12.5. A missing price element or
                                        // text that will not parse leaves the price unset.
                                        ticketDAO.price = Double.parseDouble(priceElement.text().replace('€', ' ').trim().replace(',', '.'));
                                    }
                                    catch (Exception e) {
                                    }
                                    UserStore.save(ticketDAO);
                                    // A single ticket gets one leg with suffix 1 and one passenger
                                    // with suffix 1; subscriptions get no leg rows.
                                    if (!ticketDAO.subscription) {
                                        TicketLegDAO ticketLeg = new TicketLegDAO();
                                        ticketLeg.id = ticketDAO.id + ':' + 1;
                                        ticketLeg.ticket = ticketDAO.id;
                                        ticketLeg.departureTime = ticketDAO.departureTime;
                                        ticketLeg.origin = ticketDAO.origin;
                                        ticketLeg.destination = ticketDAO.destination;
                                        // The train label is the text of the first link in the
                                        // product block.
                                        ticketLeg.train = ticket.getElementsByTag("a").first().text();
                                        UserStore.save(ticketLeg);
                                        TicketPassengerDAO ticketPassenger = new TicketPassengerDAO();
                                        ticketPassenger.id = ticketLeg.id + ':' + 1;
                                        ticketPassenger.leg = ticketLeg.id;
                                        // Uses the same label search as the date: the Italian
                                        // label first, then the English one when indexOf gave -1.
                                        // The offset lands one character past the end of the
                                        // label, and the value is read up to the next '<' and
                                        // trimmed.
                                        int offer = descriptionHtml.indexOf("Tariffa:") + 9;
                                        if (offer < 9) {
                                            offer = descriptionHtml.indexOf("Tariff:") + 8;
                                        }
                                        int offerEnd = descriptionHtml.indexOf('<', offer);
                                        ticketPassenger.offer = descriptionHtml.substring(offer, offerEnd).trim();
                                        UserStore.save(ticketPassenger);
                                    }
                                    solId++;
                                    // Downloads automatically only before departure, reusing the
                                    // logged-in client's cookies so downloadPdf does not log in
                                    // again.
                                    if (ticketDAO.pdfAllowed && autoDownloadPDF && now.isBefore(ticketDAO.departureTime) && !hasPdfFile(ticketDAO.id)) {
                                        downloadPdf(ticketDAO.id, password, new String[] { client.getCookies() }, false);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            com.reporting.crash.CrashReporter.logException(e);
                        }
                    }
                }

                // hasSynced is saved once the orders page has been read, even when some orders
                // failed.
                account.hasSynced = true;
                Accounts.saveAccount(this, account, password);

                ret = SyncResult.SUCCESS;
            }
            else {
                Log.d(APP_TAG, "login failed");
                ret = SyncResult.LOGIN_FAILED;
            }
        }
        else {
            Log.d(APP_TAG, "loading failed");
            ret = SyncResult.ERROR;
        }
        return ret;
    }

    /**
     * Logs in and lists bookings through ItaloApi, then, for each booking not yet stored, fetches
     * its detail and stores one ticket per journey with one leg per segment. A failure in the
     * login or in the booking list returns LOGIN_FAILED. A failure while storing one booking sets
     * ERROR and moves on to the next booking.
     */
    private int loadItaloTickets(Account account, boolean autoDownloadPDF, String password) {
        int ret = SyncResult.SUCCESS;
        // now is set to midnight, so the automatic download also covers tickets that arrive later
        // today.
        DateTime now = TimeFormatter.now().withTime(0, 0, 0, 0);
        Log.d(APP_TAG, "loading tickets for Italo account " + account.username + " (" + account.id + ')');
        LoginResponse response = null;
        FindBookingResponse bookingsResponse = null;

        ItaloApi italo = Analytics.createItaloApi();
        try {
            response = italo.login(new LoginRequest(account.username, account.password));
            bookingsResponse = italo.findBooking(new FindBookingRequest(response.customer.customerId, response.getSignature()));
            Log.d(APP_TAG, "login successful");
        }
        catch (Throwable t) {
            Log.d(APP_TAG, "login failed");
            t.printStackTrace();
            return SyncResult.LOGIN_FAILED;
        }

        account.points = response.customer.loyaltyPoints.longValue();
        Accounts.saveAccount(this, account, password);

        // A null booking list returns SUCCESS before hasSynced is set.
        if (bookingsResponse.bookings == null) {
            return SyncResult.SUCCESS;
        }

        for (final Booking booking : bookingsResponse.bookings) {
            TicketDAO old = UserStore.query(TicketDAO.class).where("account", Operator.EQUAL, account.id).where("webId", Operator.EQUAL, booking.pnr).first();
            // A booking already stored under its pnr is never refreshed, and a booking whose
            // summary has no journeys is skipped.
            if (old != null || booking.journeys == null) {
                continue;
            }

            Log.d(APP_TAG, "loading purchase " + booking.pnr);

            GetBookingResponse getBookingResponse = null;
            try {
                GetBookingRequest getBookingRequest = new GetBookingRequest();
                getBookingRequest.firstName = response.customer.name;
                getBookingRequest.lastName = response.customer.surname;
                getBookingRequest.signature = response.getSignature();
                getBookingRequest.PNR = booking.pnr;
                getBookingResponse = italo.getBooking(getBookingRequest);
            }
            catch (Throwable t) {
                // A failed detail call is only printed; the code below then falls back to the
                // summary journeys.
                t.printStackTrace();
            }

            // Journeys from the detailed booking are preferred. The summary journeys are used when
            // the detail call failed or returned none. Passengers come from the detailed booking
            // alone, so none are stored when the call gave no booking.
            List<Journey> journeys = getBookingResponse == null || getBookingResponse.booking == null || getBookingResponse.booking.journeys == null ||
                    getBookingResponse.booking.journeys.isEmpty() ? booking.journeys : getBookingResponse.booking.journeys;

            try {
                int id = 0;
                for (Journey journey : journeys) {
                    if (journey.segments == null) {
                        continue;
                    }

                    // An empty segment list throws here, is caught below, and marks ERROR for this
                    // booking.
                    Segment firstSegment = journey.segments.get(0);
                    Segment lastSegment = journey.segments.get(journey.segments.size() - 1);

                    TicketDAO ticket = new TicketDAO();
                    ticket.account = account.id;
                    // Ticket ids end in 0, 1, 2 and so on, in journey order within the booking.
                    ticket.id = account.id + ":" + booking.pnr + ":" + id;
                    ticket.webId = booking.pnr;
                    ticket.solutionId = id;
                    ticket.pnr = booking.pnr;
                    ticket.departureTime = firstSegment.getSTD();
                    ticket.arrivalTime = lastSegment.getSTA();
                    ticket.origin = Analytics.stationName(firstSegment.departureStation);
                    ticket.destination = Analytics.stationName(lastSegment.arrivalStation);
                    ticket.pdfAllowed = true;
                    ticket.purchaseDate = booking.createdDate;
                    ticket.email = response.customer.email;
                    ticket.adults = booking.adultNumber;
                    ticket.children = booking.childNumber;
                    ticket.senior = booking.seniorNumber;
                    id++;

                    // The booking total becomes the ticket price only when the summary lists
                    // exactly one journey; with more journeys the ticket price is not set.
                    if (booking.journeys.size() == 1) {
                        ticket.price = booking.bookingSum.totalCost.doubleValue();
                    }

                    UserStore.save(ticket);

                    int legCounter = 0;
                    for (Segment segment : journey.segments) {
                        TicketLegDAO leg = new TicketLegDAO();
                        leg.id = ticket.id + ':' + (legCounter++);
                        leg.ticket = ticket.id;

                        double price = 0;
                        if (segment.fare != null && segment.fare.paxFares != null) {
                            for (PaxFare paxFare : segment.fare.paxFares) {
                                // A segment's price sums its pax fares, taking the discounted
                                // price unless it is null or zero. Example: fares with full 40 and
                                // discounted 30, and with full 40 and discounted 0, sum to 30 + 40
                                // = 70.
                                price += paxFare.discountedPaxFarePrice == null || paxFare.discountedPaxFarePrice.doubleValue() == 0 ? paxFare.fullPaxFarePrice.doubleValue() : paxFare.discountedPaxFarePrice.doubleValue();
                            }
                        }
                        String trainNr = segment.trainNumber;
                        // When the RFI number is non-empty and differs from the train number, it
                        // replaces the train number if it contains it; otherwise the two are
                        // joined. Example: 9901 with 9901A gives 9901A, and 9901 with 1234 gives
                        // 9901/1234.
                        if (!segment.trainNumber.equals(segment.RFITrainNumber) && segment.RFITrainNumber != null && !segment.RFITrainNumber.isEmpty()) {
                            if (segment.RFITrainNumber.contains(segment.trainNumber)) {
                                trainNr = segment.RFITrainNumber;
                            }
                            else {
                                trainNr = trainNr + '/' + segment.RFITrainNumber;
                            }
                        }

                        leg.price = price;
                        leg.departureTime = segment.getSTD();
                        leg.arrivalTime = segment.getSTA();
                        leg.origin = Analytics.stationName(segment.departureStation);
                        leg.destination = Analytics.stationName(segment.arrivalStation);
                        leg.train = "ITA " + trainNr;
                        UserStore.save(leg);

                        // Passengers are stored only when the detailed booking exists. Each seat's
                        // passenger number picks both the booking passenger and the pax fare; the
                        // fare lookup is checked against the list size, while the passenger lookup
                        // is not.
                        if (segment.paxSeats != null && getBookingResponse != null && getBookingResponse.booking != null && segment.fare != null) {
                            int passengerCounter = 0;
                            for (PaxSeat paxSeat : segment.paxSeats) {
                                final it.ntv.big.messages.booking.getbooking.response.Passenger passenger = getBookingResponse.booking.passengers.get(paxSeat.getPassengerNumber().shortValue());
                                final PaxFare paxFare = segment.fare.paxFares != null && segment.fare.paxFares.size() > paxSeat.getPassengerNumber().shortValue() ? segment.fare.paxFares.get(paxSeat.getPassengerNumber().shortValue()) : null;

                                TicketPassengerDAO ticketPassenger = new TicketPassengerDAO();
                                ticketPassenger.id = leg.id + ':' + (passengerCounter++);
                                ticketPassenger.leg = leg.id;
                                ticketPassenger.name = passenger.firstName;
                                ticketPassenger.surname = passenger.lastName;
                                ticketPassenger.cfcode = passenger.customerNumber;
                                ticketPassenger.coach = paxSeat.getCompartmentDesignator();
                                ticketPassenger.seat = paxSeat.getUnitDesignator();

                                // When productClass is null, String.valueOf gives "null", which
                                // matches no code, so service is set to an empty string.
                                String productClass = String.valueOf(segment.fare.productClass);
                                // Maps the product class code to a service name, or to an empty
                                // string for unknown or missing codes.
                                ticketPassenger.service = productClass.equalsIgnoreCase("S") ? "Smart" :
                                        productClass.equalsIgnoreCase("P") ? "Prima" :
                                        productClass.equalsIgnoreCase("T") ? "xLarge" :
                                        productClass.equalsIgnoreCase("C") ? "Club" :
                                        productClass.equalsIgnoreCase("S1") || productClass.equalsIgnoreCase("S2") ? "Salotto" :
                                                "";
                                ticketPassenger.offer = segment.fare.classOfServiceName;
                                // Uses the same discounted-or-full rule as the segment price, and
                                // 0 when there is no fare at this index.
                                ticketPassenger.price = paxFare != null ? paxFare.discountedPaxFarePrice == null || paxFare.discountedPaxFarePrice.doubleValue() == 0 ? paxFare.fullPaxFarePrice.doubleValue() : paxFare.discountedPaxFarePrice.doubleValue() : 0;

                                UserStore.save(ticketPassenger);
                            }
                        }
                    }

                    // The auth array of name, surname and signature is the order that
                    // downloadPdf's TYPE_ITALO branch reads.
                    if (ticket.pdfAllowed && autoDownloadPDF && now.isBefore(ticket.arrivalTime) && !hasPdfFile(ticket.id)) {
                        downloadPdf(ticket.id, password, new String[]{ response.customer.name, response.customer.surname, response.getSignature() }, false);
                    }
                }
            }
            catch (Throwable t) {
                t.printStackTrace();
                ret = SyncResult.ERROR;
            }
        }

        account.hasSynced = true;
        Accounts.saveAccount(this, account, password);

        Log.d(APP_TAG, "finished loading tickets for account " + account.username);
        return ret;
    }

    /** The channel of the ticket notifications (the pinned ticket, the sync). */
    public static String channel(Context context) {
        return TrainNotificationService.channel(context, CHANNEL_ID, R.string.tickets);
    }

    /**
     * Posts an ongoing notification under a fixed tag and id, which cancelProgressNotification
     * removes. Syncs and downloads share it, so the text shows whichever posted last. An empty
     * content intent is supplied only below HONEYCOMB, because notifications on those versions
     * need one.
     */
    private void showProgressNotification(int reason) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        String msg = reason == ProgressReason.SYNC ? getString(R.string.syncing_tickets) : getString(R.string.downloading_pdf);
        PendingIntent emptyIntent = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? PendingIntent.getActivity(this, 0, new Intent(), 0) : null;
        notificationManager.notify("ticketsUpdateNotification", 1949204,
                new NotificationCompat.Builder(this, channel(this))
                        .setDefaults(0)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.ic_logo)
                        .setContentTitle(getString(R.string.tickets_sync))
                        .setTicker(msg)
                        .setContentText(msg)
                        .setAutoCancel(false)
                        .setColor(0xFF669900)
                        .setContentIntent(emptyIntent)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .build()
        );
    }

    /**
     * Uses its own id and auto-cancel, so it stays after the progress notification is cancelled;
     * each new error replaces the previous one.
     */
    private void showErrorNotification(String message) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        PendingIntent emptyIntent = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? PendingIntent.getActivity(this, 0, new Intent(), 0) : null;
        notificationManager.notify("ticketsUpdateNotification", 8459205,
                new NotificationCompat.Builder(this, channel(this))
                        .setDefaults(0)
                        .setSmallIcon(R.drawable.ic_logo)
                        .setContentTitle(getString(R.string.app_name))
                        .setTicker(message)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setColor(0xFF669900)
                        .setContentIntent(emptyIntent)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .build()
        );
    }

    private void cancelProgressNotification() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.cancel("ticketsUpdateNotification", 1949204);
    }

    /**
     * Fetches a ticket's PDF into the file from createPdfFile, taking the path for the account's
     * type. auth is either null, meaning log in here, or the session the loader already holds: a
     * cookie string for TYPE_TRENITALIA and TYPE_TRENORD, or first name, last name and signature
     * for TYPE_ITALO. An unknown ticket or account does nothing and posts no event. Any failure
     * deletes the file and shows an error notification. The cleanup and the events at the end run
     * whether the download worked or not.
     */
    private void downloadPdf(String id, String password, String[] auth, boolean notify) {
        TicketDAO ticket = UserStore.load(TicketDAO.class, id);
        if (ticket != null) {
            Account account = Accounts.load(this, ticket.account, password);
            if (account != null) {
                // The id is added before any network work, so isDownloading reports true for the
                // whole fetch.
                activeDownloads.add(id);
                if (notify) {
                    showProgressNotification(ProgressReason.PDF_DOWNLOAD);
                }
                App.getBus().post(new DownloadEvent(true));

                // createPdfFile returns null when storage is not writable. In the TYPE_TRENITALIA
                // path, opening the output stream then throws, which ends in the catch below.
                java.io.File file = createPdfFile(ticket.id);
                try {
                    switch (account.type) {
                        case Account.TYPE_TRENITALIA: {
                            String webId = ticket.webId;
                            long solutionId = ticket.solutionId;
                            Log.d(APP_TAG, "downloading pdf for Trenitalia account " + account.username + " (" + account.id + ") ticket id=" + webId + " solutionId=" + solutionId);

                            PrinoLioSession session = new PrinoLioSession();
                            PrinoLioApi prinolio = session.getApi();

                            // The PDF is requested in Italian when the app's lang string is "it",
                            // and in en-US otherwise.
                            String lang = "en-US";
                            if (getString(R.string.lang).equalsIgnoreCase("it")) {
                                lang = "it";
                            }
                            // With no cookies, it logs in and calls sales for the purchase before
                            // requesting the PDF, the same order of calls the loader makes.
                            if (auth == null) {
                                Response response = prinolio.login(account.username, account.password);
                                session.storeCookies(response);
                                Log.d(APP_TAG, "login successful");
                                prinolio.sales(webId);
                            } else {
                                session.setCookies(auth[0]);
                            }

                            Response response = prinolio.getPDF(webId, lang, solutionId);
                            FileOutputStream out = null;
                            InputStream in = null;
                            try {
                                out = new FileOutputStream(file);
                                in = response.getBody().in();
                                // Copies the body in 1 KB chunks until read returns -1. The
                                // finally block flushes and closes both streams even when the copy
                                // fails.
                                byte[] buffer = new byte[1024];
                                int count;
                                while ((count = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, count);
                                }
                            } finally {
                                if (out != null) {
                                    out.flush();
                                    out.close();
                                }
                                if (in != null) {
                                    in.close();
                                }
                            }
                            // Cuts the image streams out of the finished file. The boolean result
                            // is not used, so a failed extraction still counts as a finished
                            // download.
                            extractPdf(ticket, file);
                            break;
                        }
                        case Account.TYPE_ITALO: {
                            String pnr = ticket.pnr;

                            Log.d(APP_TAG, "download PDF for Italo ticket " + pnr);

                            ItaloApi italo = Analytics.createItaloApi();
                            // Without auth, it logs in here and builds the same name, surname and
                            // signature array that the loader passes.
                            if (auth == null) {
                                LoginResponse response = italo.login(new LoginRequest(account.username, account.password));
                                auth = new String[]{ response.customer.name, response.customer.surname, response.getSignature() };
                            }

                            GetBookingRequest getBookingRequest = new GetBookingRequest();
                            getBookingRequest.firstName = auth[0];
                            getBookingRequest.lastName = auth[1];
                            getBookingRequest.signature = auth[2];
                            getBookingRequest.PNR = pnr;
                            GetBookingResponse getBookingResponse = italo.getBooking(getBookingRequest);

                            // The PDF URL comes from a request signed with the booking response's
                            // signature; that URL is then downloaded straight into the file.
                            GetPDFTicketRequest getPDFTicketRequest = new GetPDFTicketRequest(getBookingResponse.getSignature());
                            String pdfUrl = italo.getPDFTicket(getPDFTicketRequest).pdfUrl;

                            WebClient client = new WebClient();
                            WebResponse response = client.download(pdfUrl, file);
                            // A missing response or any status of 300 or above counts as a
                            // failure, so the catch deletes the file.
                            if (response == null || response.getStatusCode() >= 300) {
                                throw new Exception("download error");
                            }
                            break;
                        }
                        case Account.TYPE_TRENORD: {
                            String url = ticket.pdfUrl;
                            WebClient client = new WebClient();
                            // Reuses the loader's cookies when given; otherwise it repeats the
                            // loader's login steps and throws on either failed step.
                            if (auth != null) {
                                client.setCookies(auth[0]);
                            }
                            else {
                                client.setTimeout(30);
                                Log.d(APP_TAG, "logging in Trenord " + account.username);
                                WebResponse response = client.get("https://store.trenord.it/login?ReturnUrl=%2fcustomer%2forders");
                                if (response == null || response.getStatusCode() != 200) {
                                    Log.d(APP_TAG, "loading failed");
                                    throw new Exception("loading failed");
                                }
                                FormBuilder params = new FormBuilder();
                                params.add("UserName", account.username);
                                params.add("Password", account.password);
                                response = client.post(response.getUrl(), params);
                                if (response == null || response.getStatusCode() != 200 || !response.getUrl().contains("/customer/orders")) {
                                    Log.d(APP_TAG, "login failed");
                                    throw new Exception("login failed");
                                }
                            }

                            // The stored link may be relative, so it is resolved against the store
                            // root before downloading.
                            WebResponse download = client.download(java.net.URI.create("https://store.trenord.it/").resolve(url).toString(), file);
                            if (download == null || download.getStatusCode() >= 300) {
                                throw new Exception("download error");
                            }
                            break;
                        }
                    }
                }
                catch (Throwable t) {
                    t.printStackTrace();
                    showErrorNotification(getString(R.string.error_download_pdf));
                    if (file != null) {
                        file.delete();
                    }
                }

                if (notify) {
                    cancelProgressNotification();
                }
                activeDownloads.remove(id);
                App.getBus().post(new DownloadEvent(false));
                App.getBus().post(new TicketPdfLoadedEvent());
            }
        }
    }

    /**
     * Creates or reuses OrarioTreni/<id>.pdf on external storage, with ':' in the id replaced by
     * '_'; for example, "5:987:2" becomes "5_987_2.pdf". createNewFile leaves an existing file
     * alone. Returns null when the storage root or the folder is not writable, or when the file
     * cannot be created or written.
     */
    private static java.io.File createPdfFile(String id) {
        java.io.File file = null;

        final java.io.File rootDir = new java.io.File(Environment.getExternalStorageDirectory().getPath());
        if (rootDir.exists() && rootDir.canWrite()) {
            final java.io.File appDir = new java.io.File(rootDir.getAbsolutePath() + "/OrarioTreni");
            appDir.mkdir();
            if (appDir.exists() && appDir.canWrite()) {
                file = new java.io.File(appDir.getAbsolutePath() + "/" + id.replace(':', '_') + ".pdf");
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    file = null;
                }
                if (file == null || !file.exists() || !file.canWrite()) {
                    file = null;
                }
            }
        }
        return file;
    }

    /**
     * Queues a download of one ticket's PDF with no sync; the download shows its own progress
     * notification.
     */
    public static void startDownload(Context context, String ticketId, String password) {
        startService(context, false, ticketId, 0, false, password);
    }

    /**
     * Queues a sync of every account; accountId 0 selects them all.
     */
    public static void startUpdate(Context context, boolean downloadPDFs, String password) {
        startService(context, true, null, 0, downloadPDFs, password);
    }

    public static void startAccountUpdate(Context context, long accountId, boolean downloadPDFs, String password) {
        startService(context, true, null, accountId, downloadPDFs, password);
    }

    /**
     * All five extras are always set, so onHandleIntent reads explicit values: a null ticket id
     * means no download, and accountId 0 means all accounts.
     */
    private static void startService(Context context, boolean update, String ticketId, long accountId, boolean downloadPDFs, String password) {
        final Intent intent = new Intent(context, TicketsService.class);
        intent.putExtra("update", update);
        intent.putExtra("accountId", accountId);
        intent.putExtra("password", password);
        intent.putExtra("downloadTicket", ticketId);
        intent.putExtra("downloadPDFs", downloadPDFs);
        context.startService(intent);
    }

    /**
     * Subscriptions yield a single image file with an empty suffix; other tickets yield one file
     * per passenger entitlement. A null ticket returns false.
     */
    public static boolean extractPdf(TicketDAO ticket, java.io.File pdfFile) {
        if (ticket == null) {
            return false;
        }
        return ticket.subscription ? extractSubscriptionImage(ticket, pdfFile) : extractEntitlementPdfs(ticket, pdfFile);
    }

    /**
     * Finds the first image object whose height is "408" and that has stream bounds, then copies
     * its raw stream to the .aztec path with an empty suffix. Returns true even when no such image
     * exists, and false only when parsing or copying throws.
     */
    private static boolean extractSubscriptionImage(TicketDAO ticket, java.io.File pdfFile) {
        boolean ret;
        try {
            Map<String, Bundle> pdf = Analytics.parsePdf(pdfFile);
            for (Bundle image : pdf.values()) {
                if ("/Image".equals(image.get("/Subtype")) && "408".equals(image.getString("/Height"))) {
                    if (image.containsKey("streamStart") && image.containsKey("streamEnd")) {
                        long start = image.getLong("streamStart");
                        long end = image.getLong("streamEnd");
                        Analytics.extractStream(pdfFile, getAztecFilePath(ticket.id, ""), start, end);
                        break;
                    }
                }
            }
            ret = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Loads the ticket's legs and passengers and collects every non-zero entitlement. It returns
     * false before opening the PDF when there are none. Then, for each page that has a matching
     * image, it writes one .aztec file for each entitlement whose number appears in that page's
     * content.
     */
    private static boolean extractEntitlementPdfs(TicketDAO ticket, java.io.File pdfFile) {
        TicketFragment.loadLegs(ticket);
        boolean ret;
        if (ticket.legs != null && !ticket.legs.isEmpty()) {
            List<Long> entitlements = new ArrayList<>();
            for (TicketLegDAO leg : ticket.legs) {
                if (leg.passengers != null) {
                    for (TicketPassengerDAO passenger : leg.passengers) {
                        if (passenger.entitlement != 0) {
                            entitlements.add(passenger.entitlement);
                        }
                    }
                }
            }
            if (entitlements.isEmpty()) {
                return false;
            }

            try {
                Map<String, Bundle> pdf = Analytics.parsePdf(pdfFile);

                for (Bundle page : pdf.values()) {
                    if ("/Page".equals(page.get("/Type"))) {
                        // Indirect references such as "12 0 R" become map keys such as "12 0" by
                        // turning every 'R' into a space and trimming. Contents like "[4 0 R 5 0
                        // R]" lose their brackets and split on " R" into "4 0" and " 5 0", which
                        // are trimmed at lookup.
                        String resources = page.getString("/Resources").replace('R', ' ').trim();
                        String contents = page.getString("/Contents");
                        String[] objects = contents.replaceAll("(\\[|\\])", "").split(" R");
                        Bundle root = pdf.get(resources);
                        String xobject = root.getString("/XObject").replace('R', ' ').trim();
                        // An XObject value of "<<" means the dictionary sits inline in the
                        // resources object, so that object is read directly.
                        Bundle xobjectsBundle = "<<".equals(xobject) ? root : pdf.get(xobject);
                        // The image is looked for under /Im2 first and then under /Im5, and it
                        // must have height "408"; a page with neither is skipped.
                        Bundle image = pdf.get(xobjectsBundle.getString("/Im2", "").replace('R', ' ').trim());

                        if (image == null || !"408".equals(image.getString("/Height"))) {
                            image = pdf.get(xobjectsBundle.getString("/Im5", "").replace('R', ' ').trim());
                        }
                        if (image == null || !"408".equals(image.getString("/Height"))) {
                            continue;
                        }

                        // For each entitlement, the page's content streams are searched for the
                        // number in parentheses. Example: entitlement 12345 matches text
                        // containing "(12345)", and the page image is then copied to the file with
                        // suffix "12345". The search stops at the first matching stream.
                        for (long entitlement : entitlements) {
                            for (String bundleName : objects) {
                                Bundle content = pdf.get(bundleName.trim());
                                if (content != null && content.containsKey("streamStart") && content.containsKey("streamEnd")) {
                                    long start = content.getLong("streamStart");
                                    long end = content.getLong("streamEnd");
                                    String stream = Analytics.readStream(pdfFile, start, end);
                                    if (stream == null || !stream.contains('('+String.valueOf(entitlement)+')')) {
                                        continue;
                                    }
                                    // aztec found
                                    start = image.getLong("streamStart");
                                    end = image.getLong("streamEnd");
                                    Analytics.extractStream(pdfFile, getAztecFilePath(ticket.id, String.valueOf(entitlement)), start, end);
                                    break;
                                }
                            }
                        }
                    }
                }

                // Returns true once parsing succeeds, even if no entitlement matched any page.
                ret = true;
            }
            catch (Exception e) {
                e.printStackTrace();
                ret = false;
            }
        }
        else {
            ret = false;
        }
        return ret;
    }

    public final boolean isSyncing() {
        return syncing;
    }

    /**
     * Reflects only downloads that are running now; a finished or failed download has already been
     * removed from the set.
     */
    public final boolean isDownloading(String id) {
        return activeDownloads.contains(id);
    }

    /**
     * Builds the same path as createPdfFile without touching the disk, so it can be checked even
     * when the folder is missing.
     */
    public static String getPdfFilePath(String ticketId) {
        final java.io.File rootDir = new java.io.File(Environment.getExternalStorageDirectory().getPath());
        final java.io.File appDir = new java.io.File(rootDir.getAbsolutePath() + "/OrarioTreni");
        return appDir.getAbsolutePath() + "/" + ticketId.replace(':', '_') + ".pdf";
    }

    /**
     * The suffix follows an underscore. Example: ticket "5:987:2" gives "5_987_2_.aztec" with an
     * empty suffix and "5_987_2_123.aztec" with suffix "123".
     */
    public static String getAztecFilePath(String ticketId, String suffix) {
        final java.io.File rootDir = new java.io.File(Environment.getExternalStorageDirectory().getPath());
        final java.io.File appDir = new java.io.File(rootDir.getAbsolutePath() + "/OrarioTreni");
        return appDir.getAbsolutePath() + "/" + ticketId.replace(':', '_') + '_' + suffix + ".aztec";
    }

    public static boolean hasPdfFile(String ticketId) {
        final File file = new File(getPdfFilePath(ticketId));
        return file.exists();
    }

    public static boolean hasAztecFile(String ticketId, String suffix) {
        final File file = new File(getAztecFilePath(ticketId, suffix));
        return file.exists();
    }

    /**
     * Deletes the ticket's PDF, then every .aztec file in the folder whose name matches the id
     * followed by an underscore and an alphanumeric suffix. Because the suffix may be empty, this
     * covers both the subscription image and the entitlement images.
     */
    public static void deleteTicketFiles(String ticketId) {
        final File file = new File(getPdfFilePath(ticketId));
        if (file.exists()) {
            file.delete();
        }

        String pattern = ticketId.replace(':', '_') + "_[a-zA-Z0-9]*?\\.aztec";
        final java.io.File rootDir = new java.io.File(Environment.getExternalStorageDirectory().getPath());
        final java.io.File appDir = new java.io.File(rootDir.getAbsolutePath() + "/OrarioTreni");
        File[] files = appDir.listFiles(new PatternFileFilter(pattern));
        // listFiles returns null when the folder is missing or cannot be read, in which case there
        // is nothing to delete.
        if (files != null) {
            for (File aztec : files) {
                aztec.delete();
            }
        }
    }
}
