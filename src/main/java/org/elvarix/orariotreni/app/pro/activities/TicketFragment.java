/*
 * Shows one stored ticket, found by the id in the fragment arguments, together with its legs and
 * passengers. It fills the views with the date, PNR, route, price, per-leg passenger rows and code
 * images, which it reads from files whose paths come from TicketsService. A receipt button
 * switches between downloading, open, download and attach states; refreshTicket works out which
 * state applies. refreshTicket runs on start once storage permission is held, when a
 * TicketPdfLoadedEvent arrives on the bus, and after the user picks a file. Between onResume and
 * onPause the fragment is registered on the bus and bound to TicketsService, so refreshTicket can
 * ask whether a download is running. The options menu and the popup actions pin an ongoing
 * notification, open the reservation screen, share, delete or show the guide.
 */
package org.elvarix.orariotreni.app.pro.activities;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.reporting.crash.CrashReporter;
import com.squareup.otto.Subscribe;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.common.util.helpers.Analytics;
import org.elvarix.orm.Operator;
import org.elvarix.orm.SortOrder;
import org.elvarix.orm.UserStore;
import org.elvarix.orariotreni.app.App;
import org.elvarix.orariotreni.app.activities.TrainDetailsActivity;
import org.elvarix.orariotreni.app.activities.UserGuide;
import org.elvarix.orariotreni.app.events.TicketPdfLoadedEvent;
import org.elvarix.orariotreni.app.db.Accounts;
import org.elvarix.orariotreni.app.dialogs.ConfirmDialog;
import org.elvarix.orariotreni.app.dialogs.DialogCallback;
import org.elvarix.orariotreni.app.pro.services.NotificationService;
import org.elvarix.orariotreni.app.pro.services.TicketsService;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.app.views.ContextMenuPopup;
import org.elvarix.orariotreni.app.views.DetailsMenuListener;
import org.elvarix.orariotreni.utils.TimeFormatter;
import org.elvarix.orariotreni.db.Account;
import org.elvarix.orariotreni.db.TicketDAO;
import org.elvarix.orariotreni.db.TicketLegDAO;
import org.elvarix.orariotreni.db.TicketPassengerDAO;
import org.elvarix.treni_lite.R;

/**
 * Receives its own view clicks and the popup's actions; the helper listeners below each keep a
 * back-reference to this fragment.
 */
public class TicketFragment extends Fragment implements View.OnClickListener, DetailsMenuListener {
    /**
     * Stays null until the service connection supplies it; refreshTicket treats null as "no
     * download in progress".
     */
    TicketsService ticketsService;
    private AppPreferences settings;
    /**
     * Null when there are no arguments or the stored id is not found; most view setup and every
     * action assume it is set.
     */
    TicketDAO ticket;
    /**
     * Taken from the arguments and may be null; when it is null and the app settings hold a
     * password, download and reservation first show a ConfirmDialog.
     */
    String password;
    private Account account;
    private TextView pnrText;
    private TextView priceText;
    private View qrCodeContainer;
    private ImageView qrCodeImage;
    private TextView errorText;
    /**
     * Read only in onPause, to decide whether unbindService must be called.
     */
    boolean serviceBound;
    private ServiceConnection ticketServiceConnection = new TicketServiceConnection(this);
    private ViewGroup trainsContainer;
    private View trainsLabel;
    private View.OnClickListener menuClickListener = new TicketMenuClickListener(this);
    private DialogCallback browserDialogListener = new BrowserDialogListener(this);
    private DialogCallback receiptDialogListener = new ReceiptDialogListener(this);
    private View receiptButton;
    private ImageView receiptImage;
    private TextView receiptText;
    private ProgressBar receiptProgress;
    private View receiptDeleteButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        settings = AppPreferences.getInstance(getContext());
        Bundle bundle = getArguments();
        if (bundle != null) {
            ticket = UserStore.load(TicketDAO.class, bundle.getString("ticket"));
            if (ticket != null) {
                // Legs and passengers must be attached before onCreateView, because populateTrains
                // iterates ticket.legs directly.
                loadLegs(ticket);
                password = bundle.getString("password");
                // The account is looked up with the ticket's account id plus the password; its
                // type drives the error text and whether the browser menu item is shown.
                account = Accounts.load(getActivity(), ticket.account, password);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When ticket is null, only the view references below are captured; no text is filled and
        // no click listeners are set.
        View v = inflater.inflate(R.layout.fragment_ticket, null);
        FragmentActivity activity = getActivity();

        receiptButton = v.findViewById(R.id.btReceipt);
        receiptImage = (ImageView) v.findViewById(R.id.ivReceipt);
        receiptDeleteButton = v.findViewById(R.id.btReceiptDelete);
        receiptText = (TextView) v.findViewById(R.id.tvReceipt);
        receiptProgress = (ProgressBar) v.findViewById(R.id.pbReceipt);
        TextView dateText = (TextView) v.findViewById(R.id.tvDate);
        pnrText = (TextView) v.findViewById(R.id.tvPNR);
        TextView fromText = (TextView) v.findViewById(R.id.tvFrom);
        TextView toText = (TextView) v.findViewById(R.id.tvTo);
        priceText = (TextView) v.findViewById(R.id.tvPrice);
        errorText = (TextView) v.findViewById(R.id.tvError);
        trainsContainer = (ViewGroup) v.findViewById(R.id.vTrains);
        trainsLabel = v.findViewById(R.id.tvTrains);
        qrCodeContainer = v.findViewById(R.id.vQRCode);
        qrCodeImage = (ImageView) v.findViewById(R.id.ivQRCode);

        if (ticket != null) {
            receiptButton.setOnClickListener(this);
            receiptDeleteButton.setOnClickListener(this);
            // A subscription whose start and end differ shows a date range; anything else shows
            // the departure date alone.
            if (ticket.subscription && !ticket.departureTime.equals(ticket.arrivalTime)) {
                dateText.setText(TimeFormatter.formatDate(activity, ticket.departureTime, true) + " - " + TimeFormatter.formatDate(activity, ticket.arrivalTime, true));
            } else {
                dateText.setText(TimeFormatter.formatDate(activity, ticket.departureTime, false));
            }
            pnrText.setText(ticket.pnr);
            fromText.setText(ticket.origin);
            toText.setText(ticket.destination);
            // A price of zero or less leaves the field blank. Formatting uses the default locale,
            // so 12.5 becomes 12.50€ or 12,50€.
            if (ticket.price > 0) {
                priceText.setText(String.format("%.02f€", ticket.price));
            }
            if (ticket.hasError) {
                errorText.setVisibility(View.VISIBLE);
                // Only account type 0 has a specific message; for any other type, or a ticket
                // whose account is gone, the error view becomes visible with the text the layout
                // gives it.
                switch (account == null ? -1 : account.type) {
                    case Account.TYPE_TRENITALIA:
                        errorText.setText(R.string.ticket_has_error_trenitalia);
                        break;
                }
            }
            populateTrains();
            updateQrCode();
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With openPdf true in the arguments and the ticket found, the fragment only launches the PDF viewer and
        // finishes its activity, so the details screen is never left open.
        if (ticket != null && getArguments().getBoolean("openPdf")) {
            openPdf(TicketsService.getPdfFilePath(ticket.id));
            getActivity().finish();
        }
        Analytics.trackScreen("Ticket Details");
    }

    private void populateTrains() {
        // Guarded because refreshTicket, which calls this, can be triggered by a bus event while
        // the fragment is detached.
        if (getActivity() == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        trainsLabel.setVisibility(ticket.legs != null && !ticket.legs.isEmpty() ? View.VISIBLE : View.GONE);
        // Clearing first lets refreshTicket rebuild the list repeatedly without duplicating rows.
        trainsContainer.removeAllViews();
        for (TicketLegDAO leg : ticket.legs) {
            View item = inflater.inflate(R.layout.item_ticket_train, trainsContainer, false);

            View vItem = item.findViewById(R.id.vItem);
            // The train name stored as the tag is read back by onClick to open the train details.
            vItem.setTag(leg.train);
            vItem.setOnClickListener(this);

            TextView tvTrain = (TextView) item.findViewById(R.id.tvTrain);
            TextView tvPrice = (TextView) item.findViewById(R.id.tvPrice);
            TextView tvFrom = (TextView) item.findViewById(R.id.tvFrom);
            TextView tvTo = (TextView) item.findViewById(R.id.tvTo);
            TextView tvDep = (TextView) item.findViewById(R.id.tvDepTime);
            TextView tvArr = (TextView) item.findViewById(R.id.tvArrTime);

            tvTrain.setText(leg.train);
            if (leg.price > 0) {
                tvPrice.setText(String.format("%.02f€", leg.price));
            }
            tvFrom.setText(leg.origin);
            tvTo.setText(leg.destination);
            // Subscriptions cover a period rather than a single ride, so departure and arrival
            // times are left out for them.
            if (!ticket.subscription) {
                tvDep.setText(TimeFormatter.formatTime(leg.departureTime));
                tvArr.setText(TimeFormatter.formatTime(leg.arrivalTime));
            }

            TableLayout tPassengers = (TableLayout) item.findViewById(R.id.tPassengers);
            boolean hasClass = false;
            // Passengers with a coach or seat get a seat row, the others a row with their ticket code
            for (TicketPassengerDAO passenger : leg.passengers) {
                if ((passenger.coach != null && !passenger.coach.isEmpty()) || (passenger.seat != null && !passenger.seat.isEmpty())) {
                    TableRow row = (TableRow) inflater.inflate(R.layout.item_ticket_passenger, null, false);
                    ((TextView) row.findViewById(R.id.tvName)).setText(passenger.name + " " + passenger.surname);
                    ((TextView) row.findViewById(R.id.tvCoach)).setText(passenger.coach);
                    ((TextView) row.findViewById(R.id.tvSeat)).setText(passenger.seat);
                    tPassengers.addView(row);

                    // Every seat row is followed by a second row holding the passenger's offer and
                    // service.
                    View passengerRow = inflater.inflate(R.layout.item_ticket_passenger_class, null, false);
                    ((TextView) passengerRow.findViewById(R.id.tvOffer)).setText(passenger.offer + " " + passenger.service);
                    tPassengers.addView(passengerRow);
                    hasClass = true;
                } else {
                    View passengerRow = inflater.inflate(R.layout.item_ticket_passenger_code, null, false);
                    TextView tvName = (TextView) passengerRow.findViewById(R.id.tvName);
                    if (passenger.name == null && passenger.surname == null) {
                        tvName.setVisibility(View.GONE);
                    } else {
                        tvName.setText(passenger.name + " " + passenger.surname);
                    }
                    TextView tvOffer = (TextView) passengerRow.findViewById(R.id.tvOffer);
                    // The DAO's fields are replaced in memory so the text below never contains the
                    // word null.
                    if (passenger.offer == null) {
                        passenger.offer = "";
                    }
                    if (passenger.service == null) {
                        passenger.service = "";
                    }
                    tvOffer.setText(passenger.offer + " " + passenger.service);
                    ImageView ivCode = (ImageView) passengerRow.findViewById(R.id.ivCode);
                    // The code image file is keyed by the ticket id and the entitlement as a
                    // string; a row is clickable only when that file exists.
                    if (TicketsService.hasAztecFile(ticket.id, String.valueOf(passenger.entitlement))) {
                        ivCode.setImageBitmap(decodeBitmap(TicketsService.getAztecFilePath(ticket.id, String.valueOf(passenger.entitlement))));
                        // onClick reads this tag to build the extras for QRCodeActivity.
                        passengerRow.setTag(passenger);
                        passengerRow.setOnClickListener(this);
                    }
                    tPassengers.addView(passengerRow);
                }
            }
            // Columns 1 and 2 are shown only when at least one passenger on this leg had a coach
            // or seat; otherwise they collapse.
            if (hasClass) {
                tPassengers.setColumnCollapsed(1, false);
                tPassengers.setColumnCollapsed(2, false);
            } else {
                tPassengers.setColumnCollapsed(1, true);
                tPassengers.setColumnCollapsed(2, true);
            }

            trainsContainer.addView(item);
        }
    }

    /**
     * Runs two levels of queries: the legs by ticket id, then the passengers for each leg. Both
     * are ordered by ascending id, so rows come out in storage order. The lists are assigned onto
     * the passed objects.
     */
    public static void loadLegs(TicketDAO ticket) {
        ticket.legs = UserStore.query(TicketLegDAO.class)
                .where("ticket", Operator.EQUAL, ticket.id)
                .orderBy("id", SortOrder.ASC)
                .list();
        for (TicketLegDAO leg : ticket.legs) {
            leg.passengers = UserStore.query(TicketPassengerDAO.class)
                    .where("leg", Operator.EQUAL, leg.id)
                    .orderBy("id", SortOrder.ASC)
                    .list();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vItem:
                String train = (String) v.getTag();
                if (train != null && !train.isEmpty()) {
                    // Lowercases the name, then removes a "frecciarossa 1000" marker and an "sfm
                    // <digit> " prefix before normalising. For example, "SFM 2 10234" becomes
                    // "10234".
                    String trainName = Analytics.normalizeTrainName(train.trim().toLowerCase()
                            .replace("frecciarossa 1000", "")
                            .replaceAll("sfm \\d{1} ", ""));
                    // A name that is empty after stripping opens nothing.
                    if (!trainName.isEmpty()) {
                        Intent trainIntent = new Intent(getActivity(), TrainDetailsActivity.class);
                        trainIntent.putExtra("name", trainName);
                        startActivity(trainIntent);
                    }
                }
                break;
            case R.id.vPassenger:
                TicketPassengerDAO passenger = (TicketPassengerDAO) v.getTag();
                Intent qrActivity = new Intent(getActivity(), QRCodeActivity.class);
                qrActivity.putExtra("path", TicketsService.getAztecFilePath(ticket.id, String.valueOf(passenger.entitlement)));
                qrActivity.putExtra("code", String.valueOf(passenger.entitlement));
                qrActivity.putExtra("name", passenger.name + " " + passenger.surname);
                startActivity(qrActivity);
                break;
            case R.id.btReceipt:
                // Picks one of three paths. An existing PDF is opened. A downloadable one is
                // fetched. Otherwise the system picker lets the user attach a PDF, and
                // onActivityResult handles the result with the same request code.
                if (TicketsService.hasPdfFile(ticket.id)) {
                    openPdf(TicketsService.getPdfFilePath(ticket.id));
                } else if (ticket.pdfAllowed) {
                    boolean hasMasterPassword = !settings.getEncryptionKey().isEmpty();
                    // A settings password with no password in hand means the user must confirm
                    // first; receiptDialogListener continues from there.
                    if (hasMasterPassword && password == null) {
                        new ConfirmDialog(getContext(), receiptDialogListener).show();
                    } else {
                        TicketsService.startDownload(getActivity(), ticket.id, password);
                    }
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("application/pdf");
                        startActivityForResult(intent, 43534);
                    }
                    catch (Exception e) {
                        Analytics.showMessage(getContext(), 0, R.string.no_file_picker, null);
                    }
                }
                break;
            case R.id.btReceiptDelete:
                // The actual deletion happens in DeleteReceiptListener, and only after the user
                // confirms.
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.delete_pdf_text)
                        .setPositiveButton(android.R.string.yes, new DeleteReceiptListener(this))
                        .setNegativeButton(android.R.string.no, null)
                        .setCancelable(true)
                        .show();
                break;
        }
    }

    /**
     * Returns null when the file cannot be decoded or decoding throws, so callers may set a null
     * bitmap.
     */
    private static Bitmap decodeBitmap(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Needs account to be non-null; the menu shows the browser item only when an account of type 0
     * exists.
     */
    final void openReservation() {
        Intent intent = new Intent(getActivity(), ReservationActivity.class);
        intent.putExtra("account", account.id);
        intent.putExtra("password", password);
        intent.putExtra("pnr", ticket.pnr);
        intent.putExtra("webid", ticket.webId);
        intent.putExtra("email", ticket.email);
        startActivity(intent);
    }

    private void openPdf(String path) {
        File destFile = new File(path);
        // The PDF is exposed through a FileProvider content URI, and the viewer receives a
        // temporary read grant for it.
        Uri receipt = FileProvider.getUriForFile(getContext(), "org.example.orariotreni.fileprovider", destFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(receipt, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
            CrashReporter.logException(e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ticket, menu);
        // The browser item is kept only for an account of type 0 with a loaded ticket.
        if (account == null ||
                account.type != Account.TYPE_TRENITALIA ||
                ticket == null)
        {
            menu.findItem(R.id.browser).setVisible(false);
        }
        // Hidden below API 16, where expanded InboxStyle notifications and their action buttons
        // are not shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            menu.findItem(R.id.pin).setVisible(false);
        }
        // The overflow item uses a custom action view, so its clicks go to menuClickListener
        // rather than onOptionsItemSelected.
        View action = MenuItemCompat.getActionView(menu.findItem(R.id.menu));
        action.setOnClickListener(menuClickListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.pin:
                if (ticket != null) {
                    // The tag and id come from the ticket id, so pinning the same ticket again
                    // replaces its notification instead of adding one.
                    String notificationTag = "ticket:" + ticket.id;
                    int notificationId = ticket.id.hashCode();
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getContext());
                    StringBuilder ticketText = new StringBuilder();
                    if (!ticket.subscription) {
                        ticketText.append(TimeFormatter.formatTime(ticket.departureTime)).append(' ');
                    }
                    ticketText.append(ticket.origin).append(" -> ").append(ticket.destination);
                    String text = ticketText.toString();
                    Intent intent = new Intent(getContext(), TicketActivity.class);
                    intent.putExtra("ticket", ticket.id);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    // Both activity PendingIntents share the request code notificationId. They
                    // stay distinct only because the receipt intent has the action openPdf, and
                    // extras do not count in intent matching.
                    PendingIntent openIntent = PendingIntent.getActivity(getContext(), notificationId, intent, 0);

                    Intent intentReceipt = new Intent(getContext(), TicketActivity.class);
                    intentReceipt.setAction("openPdf");
                    intentReceipt.putExtra("ticket", ticket.id);
                    intentReceipt.putExtra("openPdf", true);
                    intentReceipt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    PendingIntent openReceiptIntent = PendingIntent.getActivity(getContext(), notificationId, intentReceipt, 0);

                    Intent cancelIntent = new Intent(getContext(), NotificationService.class);
                    cancelIntent.setAction("cancelNotification");
                    cancelIntent.putExtra("notificationTag", notificationTag);
                    cancelIntent.putExtra("notificationId", notificationId);
                    // The dismiss action asks NotificationService to cancel by this exact tag and
                    // id pair.
                    PendingIntent cancelPendingIntent = PendingIntent.getService(getContext(), notificationId, cancelIntent, 0);

                    // Subscriptions list only the stations. The arrival time is left out when it
                    // is null or hideArrivalTime is set.
                    NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle()
                            .addLine(ticket.subscription ? ticket.origin : TimeFormatter.formatTime(ticket.departureTime) + " " + ticket.origin)
                            .addLine(ticket.subscription ? ticket.destination : ((ticket.arrivalTime == null || ticket.hideArrivalTime ? "" : TimeFormatter.formatTime(ticket.arrivalTime)) + " " + ticket.destination));

                    if (ticket.pnr != null && !ticket.pnr.isEmpty()) {
                        style.addLine("PNR: " + ticket.pnr);
                    }
                    // The notification is ongoing and not auto-cancelled, so only the dismiss
                    // action removes it.
                    NotificationCompat.Builder notification =
                            new NotificationCompat.Builder(getContext(), TicketsService.channel(getContext()))
                                    .setDefaults(0)
                                    .setOngoing(true)
                                    .setSmallIcon(R.drawable.ic_logo)
                                    .setContentTitle(getString(R.string.ticket))
                                    .setStyle(style)
                                    .setTicker(getString(R.string.ticket) + " " + text)
                                    .setContentText(text)
                                    .setAutoCancel(false)
                                    .setColor(0xFF669900)
                                    .setContentIntent(openIntent)
                                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                    .addAction(R.drawable.ic_action_cancel, getString(R.string.dismiss), cancelPendingIntent);
                    // The open-PDF button is added only when a receipt is allowed and already
                    // stored.
                    if (ticket.pdfAllowed && TicketsService.hasPdfFile(ticket.id)) {
                        notification.addAction(R.drawable.ic_document, getString(R.string.open_pdf), openReceiptIntent);
                    }
                    notificationManager.notify(notificationTag, notificationId, notification.build());

                    // The help dialog appears on the first pin only; the flag is then cleared.
                    if (settings.showPinHelp.get()) {
                        Analytics.showMessage(getContext(), R.string.help, R.string.pin_notification_help, null);
                        settings.showPinHelp.set(false);
                    }
                }
                break;
            case R.id.browser:
                boolean hasMasterPassword = !settings.getEncryptionKey().isEmpty();
                // Uses the same confirmation rule as the receipt download before opening the
                // reservation.
                if (hasMasterPassword && password == null) {
                    new ConfirmDialog(getContext(), browserDialogListener).show();
                } else {
                    openReservation();
                }
                break;
        }
        // Returns the superclass result even for the items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Mirrors onResume: the bus registration and the service binding last only while the
        // fragment is resumed.
        App.getBus().unregister(this);
        if (serviceBound) {
            getActivity().unbindService(ticketServiceConnection);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        App.getBus().register(this);

        Intent serviceIntent = new Intent(getActivity(), TicketsService.class);
        // BIND_AUTO_CREATE starts the service if needed; the binding is renewed on every resume.
        getActivity().bindService(serviceIntent, ticketServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Bus callback: redraws the receipt state and the lists once a PDF has loaded.
     */
    @Subscribe
    public void onTicketPDFLoaded(TicketPdfLoadedEvent event) {
        refreshTicket();
    }

    /**
     * Overwrites the ticket's PDF path with the content behind the URI, copying 1 KB at a time. It
     * returns true once the whole stream has been copied and false on any IO failure.
     */
    private boolean copyUriToFile(Uri uri) {
        try {
            String path = TicketsService.getPdfFilePath(ticket.id);
            File destFile = new File(path);
            // Creates the parent folder first so opening the output stream cannot fail for lack of
            // a directory.
            destFile.getParentFile().mkdirs();
            destFile.createNewFile();

            BufferedInputStream in = null;
            BufferedOutputStream out = null;
            try {
                in = new BufferedInputStream(getContext().getContentResolver().openInputStream(uri));
                out = new BufferedOutputStream(new FileOutputStream(path, false));
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 43534 matches the request code used when launching the picker in onClick; cancelled
        // picks are ignored.
        if (requestCode == 43534 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                Log.i("OrarioTreni", "Uri: " + uri.toString());
                // Copies the chosen file into place, then extracts data from the saved PDF (a
                // failed copy leaves no file), then redraws the receipt area and the lists.
                if (copyUriToFile(uri)) {
                    TicketsService.extractPdf(ticket, new File(TicketsService.getPdfFilePath(ticket.id)));
                } else {
                    new File(TicketsService.getPdfFilePath(ticket.id)).delete();
                }
                refreshTicket();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Writing to external storage is needed for the receipt files, so refreshTicket runs here
        // only once the permission is granted.
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.storage_permission_description)
                        .setPositiveButton(android.R.string.ok, new StoragePermissionListener(this))
                        .show();
            } else {
                // Request code 2 is the one onRequestPermissionsResult handles.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            refreshTicket();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Only the first result is checked, because exactly one permission was requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    refreshTicket();
                }
                break;
        }
    }

    /**
     * While a download runs, only a spinner is shown. Otherwise the button shows open (with
     * delete), download, or attach, in that order of priority, and the trains and code image are
     * rebuilt.
     */
    final void refreshTicket() {
        if (ticket != null) {
            if (ticketsService != null && ticketsService.isDownloading(ticket.id)) {
                receiptText.setText(R.string.loading);
                receiptDeleteButton.setVisibility(View.GONE);
                receiptImage.setVisibility(View.GONE);
                receiptProgress.setVisibility(View.VISIBLE);
            } else {
                if (ticket != null && TicketsService.hasPdfFile(ticket.id)) {
                    receiptText.setText(R.string.open_pdf);
                    receiptImage.setImageResource(R.drawable.ic_document);
                    receiptImage.setVisibility(View.VISIBLE);
                    receiptProgress.setVisibility(View.GONE);
                    receiptDeleteButton.setVisibility(View.VISIBLE);
                } else if (ticket != null && ticket.pdfAllowed) {
                    receiptText.setText(R.string.download_pdf);
                    receiptImage.setImageResource(R.drawable.ic_file_download);
                    receiptImage.setVisibility(View.VISIBLE);
                    receiptProgress.setVisibility(View.GONE);
                    receiptDeleteButton.setVisibility(View.GONE);
                } else {
                    receiptText.setText(R.string.attach_pdf);
                    receiptImage.setImageResource(R.drawable.ic_attach_file);
                    receiptImage.setVisibility(View.VISIBLE);
                    receiptProgress.setVisibility(View.GONE);
                    receiptDeleteButton.setVisibility(View.GONE);
                }
                populateTrains();
                updateQrCode();
            }
        }
    }

    private void updateQrCode() {
        // Only subscriptions use the single ticket-level code image, requested without an
        // entitlement. For other tickets the container is left as the layout sets it, and codes
        // appear in the passenger rows instead.
        if (ticket.subscription) {
            if (TicketsService.hasAztecFile(ticket.id, "")) {
                qrCodeImage.setImageBitmap(decodeBitmap(TicketsService.getAztecFilePath(ticket.id, "")));
                qrCodeContainer.setVisibility(View.VISIBLE);
            } else {
                // Clearing the drawable drops a code image left from an earlier refresh once its
                // file is gone.
                qrCodeImage.setImageDrawable(null);
                qrCodeContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onMenuAction(ContextMenuPopup popup, int action) {
        if (getActivity() != null) {
            // Action 1 shares the ticket, action 2 deletes it, and action 3 opens the tickets
            // guide.
            switch (action) {
                case 1:
                    Analytics.shareTicket(getActivity(), ticket);
                    break;
                case 2:
                    // After deleting, a standalone TicketActivity is closed; otherwise this child
                    // fragment is removed from the parent TicketsFragment. commitAllowingStateLoss
                    // tolerates the parent's state having already been saved.
                    TicketsFragment.deleteTicket(ticket);
                    if (getActivity() instanceof TicketActivity) {
                        getActivity().finish();
                    } else if (getParentFragment() != null) {
                        ((TicketsFragment) getParentFragment()).getChildFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                    }
                    break;
                case 3:
                    UserGuide.start(getActivity(), "tickets");
                    break;
            }
        }
    }
}
