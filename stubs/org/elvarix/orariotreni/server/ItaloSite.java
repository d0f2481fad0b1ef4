package org.elvarix.orariotreni.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * biglietti.italotreno.it of the local server (stand-in for Italo's booking site, see
 * LocalServer): the login form, the search of the mobile site with the fares of the Italo trains
 * of data.json, the payment page of the chosen fares and its confirmation; the booking services
 * SessionManager.svc and BookingManager.svc (ItaloBookingApi).
 */
class ItaloSite implements LocalServer.Site {

    private static final String HOST = "biglietti.italotreno.it";
    private static final String SESSION = "ItaloSession";
    private static final String FORM = "RestylingMSiteNEASIBARView$";
    /** The card types of the payment page's radio buttons radio_1 to radio_4. */
    private static final String[] CARDS = {"AMEX", "DINERS", "MASTERCARD", "VISA"};

    private final TicketFares fares;
    private final ItaloBookingApi api;
    /** session token -> the customer's name */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    ItaloSite(JsonObject data) {
        fares = new TicketFares(data);
        api = new ItaloBookingApi(data, fares.fares);
    }

    @Override
    public void handle(Exchange exchange) throws IOException {
        if (ItaloBookingApi.serves(exchange.path())) {
            api.handle(exchange);
            return;
        }
        if (!exchange.method().equals("POST")) {
            exchange.sendHtml(405, TicketFares.page("Italo", "<p class=\"error\">Richiesta non valida</p>"));
            return;
        }
        switch (exchange.path()) {
            case "/SSOLogin.aspx":
                login(exchange);
                break;
            case "/Mobile_Booking_Acquisto_Ricerca.aspx":
                search(exchange);
                break;
            case "/Booking_Acquisto_Pagamento.aspx":
                payment(exchange);
                break;
            case "/Booking_Acquisto_Conferma.aspx":
                confirm(exchange);
                break;
            default:
                exchange.sendHtml(404, TicketFares.page("Italo", "<p class=\"error\">Pagina non trovata</p>"));
        }
    }

    /** Back to ReturnUrl with a session, or to the error address for missing or wrong credentials. */
    private void login(Exchange exchange) throws IOException {
        String user = exchange.form("SSOCustomerAccountLoginView$TextBoxUserID");
        String password = exchange.form("SSOCustomerAccountLoginView$PasswordFieldPassword");
        JsonObject account = fares.account(HOST, user, password);
        String back;
        if (account != null) {
            String token = UUID.randomUUID().toString();
            sessions.put(token, TicketFares.text(account, "name") + " " + TicketFares.text(account, "surname"));
            exchange.setCookie(SESSION, token);
            back = exchange.form("ReturnUrl");
        } else {
            boolean empty = user == null || user.trim().isEmpty() || password == null || password.isEmpty();
            back = exchange.form(empty ? "ReturnErrorUrl_validationError" : "ReturnErrorUrl_generic");
        }
        if (back == null) {
            exchange.sendHtml(400, TicketFares.page("Italo", "<p class=\"error\">Richiesta non valida</p>"));
        } else {
            exchange.redirect(back);
        }
    }

    /** The Italo trains between the two station codes on the days asked, with a radio button per fare. */
    private void search(Exchange exchange) throws IOException {
        StringBuilder html = new StringBuilder("<form id=\"sellForm\" method=\"post\" action=\"Booking_Acquisto_Pagamento.aspx\">");
        for (String type : new String[]{"ADT", "CHD", "SNR"}) {
            html.append(TicketFares.hidden(type, exchange.form(FORM + "DropDownListPassengerType_" + type)));
        }
        html.append(TicketFares.hidden("INF", exchange.form(FORM + "InfantTextBox"))).append(TicketFares.hidden("promocode", exchange.form("promocode")));
        boolean roundTrip = "RoundTrip".equals(exchange.form(FORM + "RadioButtonMarketStructure"));
        String outward = fares(exchange, "fare", exchange.form(FORM + "TextBoxMarketOrigin1"), exchange.form(FORM + "TextBoxMarketDestination1"), "1");
        String back = roundTrip ? fares(exchange, "fareReturn", exchange.form(FORM + "TextBoxMarketDestination1"), exchange.form(FORM + "TextBoxMarketOrigin1"), "2") : "";
        if (outward == null || outward.isEmpty() || back == null || (roundTrip && back.isEmpty())) {
            exchange.sendHtml(200, TicketFares.page("Italo - Ricerca", "<p class=\"error\">Nessun treno disponibile per la ricerca</p>"));
            return;
        }
        html.append("<h2>Andata</h2>").append(outward);
        if (roundTrip) {
            html.append("<h2>Ritorno</h2>").append(back);
        }
        html.append("</form><script>function sellFare(){var f=document.getElementById('sellForm');")
                .append("if(!f.querySelector('input[name=fare]:checked')").append(roundTrip ? "||!f.querySelector('input[name=fareReturn]:checked')" : "")
                .append("){alert('Scegli una tariffa');return;}f.submit();}</script>");
        exchange.sendHtml(200, TicketFares.page("Italo - Ricerca", html.toString()));
    }

    /** The fares of the trains from one station code to another on the day of the form's fields ending in n; "" when none, null for a wrong date. */
    private String fares(Exchange exchange, String name, String fromCode, String toCode, String n) throws IOException {
        JsonObject stations = fares.fares.getAsJsonObject("italoStations");
        LocalDate day;
        try {
            day = YearMonth.parse(String.valueOf(exchange.form(FORM + "DropDownListMarketMonth" + n)))
                    .atDay(Integer.parseInt(String.valueOf(exchange.form(FORM + "DropDownListMarketDay" + n))));
        } catch (DateTimeParseException | NumberFormatException e) {
            return null;
        }
        if (!stations.has(String.valueOf(fromCode)) || !stations.has(String.valueOf(toCode))) {
            return "";
        }
        StringBuilder html = new StringBuilder();
        for (TicketFares.Leg leg : fares.legs("Italo", stations.get(fromCode).getAsString(), stations.get(toCode).getAsString(), day)) {
            html.append("<div class=\"train\"><p>").append(TicketFares.html(leg.toString())).append("</p>");
            for (JsonElement fare : fares.fares.getAsJsonArray("italoFares")) {
                String fareName = TicketFares.text(fare.getAsJsonObject(), "name");
                String id = name + "_" + leg.number() + "_" + fareName.replace(' ', '_');
                html.append("<label><input type=\"radio\" name=\"").append(name).append("\" id=\"").append(id).append("\" value=\"")
                        .append(leg.id()).append('|').append(fareName).append("\">").append(fareName).append(' ')
                        .append(TicketFares.euro(leg.price() * fare.getAsJsonObject().get("factor").getAsDouble())).append("</label>");
            }
            html.append("</div>");
        }
        return html.toString();
    }

    /** The chosen fares for the passengers, less the promo code's discount, and the card form. */
    private void payment(Exchange exchange) throws IOException {
        double total = 0;
        List<String> lines = new ArrayList<>();
        for (String name : new String[]{"fare", "fareReturn"}) {
            String value = exchange.form(name);
            if (value == null) {
                continue;
            }
            String[] fare = value.split("\\|");
            TicketFares.Leg leg = fares.leg(fare[0]);
            Double factor = fare.length == 2 ? fareFactor(fare[1]) : null;
            if (leg == null || factor == null) {
                exchange.sendHtml(404, TicketFares.page("Italo", "<p class=\"error\">Tariffa non trovata</p>"));
                return;
            }
            total += leg.price() * factor;
            lines.add(leg + ", " + fare[1]);
        }
        double passengers = 0;
        for (Map.Entry<String, JsonElement> type : fares.fares.getAsJsonObject("italoPassengers").entrySet()) {
            passengers += number(exchange.form(type.getKey())) * type.getValue().getAsDouble();
        }
        JsonObject promoCodes = fares.fares.getAsJsonObject("italoPromoCodes");
        String promo = String.valueOf(exchange.form("promocode")).trim().toUpperCase();
        total = Math.round(total * passengers * (100 - (promoCodes.has(promo) ? promoCodes.get(promo).getAsInt() : 0))) / 100.0;
        if (lines.isEmpty() || passengers == 0) {
            exchange.sendHtml(200, TicketFares.page("Italo - Pagamento", "<p class=\"error\">Scegli una tariffa e almeno un passeggero</p>"));
            return;
        }
        StringBuilder html = new StringBuilder();
        for (String line : lines) {
            html.append("<p class=\"travel\">").append(TicketFares.html(line)).append("</p>");
        }
        String customer = sessions.get(String.valueOf(exchange.cookie(SESSION)));
        if (customer != null) {
            html.append("<p class=\"customer\">Cliente: ").append(TicketFares.html(customer)).append("</p>");
        }
        html.append("<p class=\"total\">Totale ").append(TicketFares.euro(total)).append("</p><form method=\"post\" action=\"Booking_Acquisto_Conferma.aspx\">")
                .append(TicketFares.hidden("total", String.valueOf(total)));
        for (int i = 0; i < CARDS.length; i++) {
            html.append("<label><input type=\"radio\" name=\"CardType\" id=\"radio_").append(i + 1).append("\" value=\"").append(CARDS[i]).append("\">")
                    .append(CARDS[i]).append("</label>");
        }
        html.append("<input name=\"CardNumber\"><input name=\"ExpMonth\" placeholder=\"MM\"><input name=\"ExpYear\" placeholder=\"AAAA\">")
                .append("<input name=\"CardHolder\" value=\"").append(customer == null ? "" : TicketFares.html(customer)).append("\"><button type=\"submit\">Paga</button></form>");
        exchange.sendHtml(200, TicketFares.page("Italo - Pagamento", html.toString()));
    }

    /** A card of a known type, 13 to 19 digits, not expired and with a holder buys the tickets. */
    private void confirm(Exchange exchange) throws IOException {
        String number = String.valueOf(exchange.form("CardNumber")).replace(" ", "");
        YearMonth expiry;
        try {
            expiry = YearMonth.of(Integer.parseInt(String.valueOf(exchange.form("ExpYear"))), Integer.parseInt(String.valueOf(exchange.form("ExpMonth"))));
        } catch (RuntimeException e) {
            expiry = null;
        }
        String holder = exchange.form("CardHolder");
        boolean valid = Arrays.asList(CARDS).contains(exchange.form("CardType")) && number.matches("\\d{13,19}")
                && expiry != null && !expiry.isBefore(YearMonth.now()) && holder != null && !holder.trim().isEmpty();
        // Unlike Italo's site, which charges the card and issues a real booking, this stub only
        // checks the card's form and expiry and shows a code taken from the hash of the card
        // number and total; nothing is stored, so FindBooking and GetBooking never return this
        // purchase.
        exchange.sendHtml(200, TicketFares.page("Italo - Conferma", valid
                ? "<p class=\"pnr\">Acquisto completato. Codice biglietto: " + String.format("%06X", (number + exchange.form("total")).hashCode() & 0xFFFFFF) + "</p>"
                : "<p class=\"error\">Dati della carta non validi</p><a href=\"javascript:history.back()\">Indietro</a>"));
    }

    private Double fareFactor(String name) {
        for (JsonElement fare : fares.fares.getAsJsonArray("italoFares")) {
            if (TicketFares.text(fare.getAsJsonObject(), "name").equals(name)) {
                return fare.getAsJsonObject().get("factor").getAsDouble();
            }
        }
        return null;
    }

    private static int number(String value) {
        return value != null && value.matches("\\d{1,2}") ? Integer.parseInt(value) : 0;
    }
}
