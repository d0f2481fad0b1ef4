package org.elvarix.orariotreni.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * orario.trenitalia.com of the local server (stand-in for Trenitalia's b2c ticket site, see
 * LocalServer). nppPriceTravelSolutions.do: the price page of the first train of data.json from
 * stazin to stazout at or after the hour (and of the return), with its fare, passengers, class
 * and delivery choices; posted with step 1 and valid data, the summary with the ways of payment
 * the delivery allows; nppPayment.do sends a card payment to its gateway, else books.
 * Prices: the b2c fares and classes of data-purchase.json on the train's price (TicketFares).
 */
class TrenitaliaB2c implements LocalServer.Site {

    /** The search fields the pages carry on. */
    private static final String[] SEARCH = {"stazin", "stazout", "datag", "datam", "dataa", "timsh", "timsm", "economy",
            "stazin_r", "stazout_r", "datag_r", "datam_r", "dataa_r", "timsh_r", "timsm_r", "economy_r"};
    /** The choices of the price page. */
    private static final String[] CHOICES = {"fare", "adults", "boys", "service", "delivery", "cardNumber", "name", "surname",
            "card", "buyerName", "buyerSurname", "buyerEmail"};

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy ");

    private final TicketFares fares;
    /** data-purchase.json */
    private final JsonObject shop;

    TrenitaliaB2c(JsonObject data) {
        fares = new TicketFares(data);
        shop = fares.fares;
    }

    @Override
    public void handle(Exchange exchange) throws IOException {
        String path = exchange.path();
        if (path.equals("/b2c/nppPriceTravelSolutions.do") || path.equals("/b2c/nppPayment.do") && exchange.method().equals("POST")) {
            Request request = new Request(exchange);
            List<TicketFares.Leg> legs;
            try {
                legs = legs(request);
            } catch (RuntimeException badSearch) {
                legs = null;
            }
            if (legs == null) {
                exchange.sendHtml(200, TicketFares.page("Trenitalia", "<p class=\"errore\">Nessuna soluzione trovata</p>"));
            } else if (path.endsWith("nppPayment.do")) {
                pay(exchange, request, legs);
            } else if ("1".equals(request.get("step")) && request.error() == null) {
                exchange.sendHtml(200, summary(request, legs));
            } else {
                exchange.sendHtml(200, prices(request, legs, "1".equals(request.get("step")) ? request.error() : null));
            }
        } else {
            exchange.sendHtml(404, TicketFares.page("Trenitalia", "<p class=\"errore\">Pagina non trovata</p>"));
        }
    }

    /** The request's fields (query or form) and the shop's data. */
    private final class Request {
        final Exchange exchange;
        final JsonObject fare, service, delivery;
        final int adults, boys;

        Request(Exchange exchange) throws IOException {
            this.exchange = exchange;
            fare = pick("b2cFares", get("fare"));
            service = pick("b2cClasses", get("service"));
            delivery = get("delivery") == null ? null : pick("b2cDeliveries", get("delivery"));
            adults = get("adults") == null ? 1 : Integer.parseInt(get("adults"));
            boys = get("boys") == null ? 0 : Integer.parseInt(get("boys"));
        }

        String get(String name) throws IOException {
            String value = exchange.method().equals("POST") ? exchange.form(name) : exchange.query(name);
            return value == null || value.isEmpty() ? null : value;
        }

        /** The field for an HTML value: escaped, empty when not sent. */
        String value(String name) throws IOException {
            return get(name) == null ? "" : TicketFares.html(get(name));
        }

        /** The entry of the list with the code, else the first. */
        JsonObject pick(String list, String code) {
            JsonArray entries = shop.getAsJsonArray(list);
            for (JsonElement entry : entries) {
                if (entry.getAsJsonObject().get("code").getAsString().equals(code)) {
                    return entry.getAsJsonObject();
                }
            }
            return entries.get(0).getAsJsonObject();
        }

        /** What keeps the choices from being booked, or null. */
        String error() throws IOException {
            if (adults + boys == 0) {
                return "Scegliere almeno un passeggero";
            } else if (delivery == null) {
                return "Scegliere la modalità di consegna";
            } else if (get("name") == null || get("surname") == null) {
                return "Inserire nome e cognome del passeggero";
            } else if (get("buyerEmail") == null || !get("buyerEmail").contains("@")) {
                return "Inserire l'e-mail dell'acquirente";
            } else if (fare.has("card") && get("cardNumber") == null) {
                return "La tariffa " + fare.get("label").getAsString() + " richiede il numero della carta";
            }
            return null;
        }

        /** One adult's price of the trains in the fare and class. */
        double unit(List<TicketFares.Leg> legs, JsonObject fare, JsonObject service) {
            double one = 0;
            for (TicketFares.Leg leg : legs) {
                one += leg.price();
            }
            return one * fare.get("factor").getAsDouble() * service.get("factor").getAsDouble();
        }

        /** The price of the choices, to the cent. */
        double total(List<TicketFares.Leg> legs) {
            return Math.round(unit(legs, fare, service) * (adults + boys * shop.get("childFactor").getAsDouble()) * 100) / 100.0;
        }
    }

    /** The outward train and the return one, null when one is missing. */
    private List<TicketFares.Leg> legs(Request request) throws IOException {
        List<TicketFares.Leg> legs = new ArrayList<>();
        for (String suffix : request.get("datag_r") == null ? new String[]{""} : new String[]{"", "_r"}) {
            String after = String.format(Locale.ROOT, "%02d:%s", Integer.parseInt(String.valueOf(request.get("timsh" + suffix))),
                    request.get("timsm" + suffix) == null ? "00" : request.get("timsm" + suffix));
            TicketFares.Leg first = null;
            LocalDate day = LocalDate.of(Integer.parseInt(request.get("dataa" + suffix)), Integer.parseInt(request.get("datam" + suffix)),
                    Integer.parseInt(request.get("datag" + suffix)));
            for (TicketFares.Leg leg : fares.legs("Trenitalia", request.get("stazin" + suffix), request.get("stazout" + suffix), day)) {
                String category = leg.train.get("category").getAsString();
                // regional trains only when asked for
                if (leg.departure().compareTo(after) >= 0
                        && ("1".equals(request.get("economy" + suffix)) || !category.equals("R") && !category.equals("RV"))) {
                    first = leg;
                    break;
                }
            }
            if (first == null) {
                return null;
            }
            legs.add(first);
        }
        return legs;
    }

    private String prices(Request request, List<TicketFares.Leg> legs, String error) throws IOException {
        StringBuilder html = new StringBuilder();
        if (error != null) {
            html.append("<p class=\"errore\">").append(TicketFares.html(error)).append("</p>");
        }
        StringBuilder prices = new StringBuilder();
        for (JsonElement fare : shop.getAsJsonArray("b2cFares")) {
            for (JsonElement service : shop.getAsJsonArray("b2cClasses")) {
                prices.append(prices.length() == 0 ? "{" : ",").append('"').append(fare.getAsJsonObject().get("code").getAsString())
                        .append('-').append(service.getAsJsonObject().get("code").getAsString()).append("\":")
                        .append(request.unit(legs, fare.getAsJsonObject(), service.getAsJsonObject()));
            }
        }
        html.append("<form name=\"priceForm\" method=\"post\" action=\"nppPriceTravelSolutions.do\" data-boys=\"")
                .append(shop.get("childFactor").getAsDouble()).append("\" data-prices='").append(prices).append("}'>")
                .append(hidden(request, SEARCH)).append("<input type=\"hidden\" name=\"step\" value=\"0\"><table class=\"solution\">");
        for (int i = 0; i < legs.size(); i++) {
            TicketFares.Leg leg = legs.get(i);
            String day = leg.day.format(DAY);
            html.append("<tr class=\"train\" data-departure=\"").append(day).append(leg.departure()).append("\" data-arrival=\"")
                    .append(day).append(leg.arrival()).append("\"><td class=\"train\">").append(leg.trainName()).append("</td><td class=\"from\">")
                    .append(TicketFares.html(leg.station(leg.from))).append("</td><td class=\"to\">").append(TicketFares.html(leg.station(leg.to)))
                    .append("</td></tr>");
        }
        html.append("</table>").append(select("fare", "b2cFares", request.fare)).append(select("service", "b2cClasses", request.service))
                .append(number("adults", request.adults)).append(number("boys", request.boys));
        for (JsonElement element : shop.getAsJsonArray("b2cDeliveries")) {
            JsonObject delivery = element.getAsJsonObject();
            html.append("<label><input type=\"radio\" name=\"delivery\" value=\"").append(delivery.get("code").getAsString()).append('"')
                    .append(delivery.equals(request.delivery) ? " checked" : "").append("> ").append(delivery.get("label").getAsString()).append("</label>");
        }
        if (request.fare.has("card")) {
            html.append("<input name=\"cardNumber\" value=\"").append(request.value("cardNumber")).append("\">");
        }
        for (String field : new String[]{"name", "surname", "card", "buyerName", "buyerSurname", "buyerEmail"}) {
            html.append("<input name=\"").append(field).append("\" value=\"").append(request.value(field)).append("\">");
        }
        html.append("<span id=\"price\">").append(String.format(Locale.ITALY, "%.2f", request.total(legs))).append("</span></form>")
                .append("<script>function refreshPrice() { var f = document.forms.priceForm;"
                        + " var p = JSON.parse(f.getAttribute('data-prices'))[f.fare.value + '-' + f.service.value]"
                        + " * (Number(f.adults.value) + Number(f.boys.value) * Number(f.getAttribute('data-boys')));"
                        + " document.getElementById('price').textContent = p.toFixed(2).replace('.', ','); }"
                        + " function makeSubmit(step) { document.forms.priceForm.step.value = step; document.forms.priceForm.submit(); }</script>");
        return TicketFares.page("Acquisto - Trenitalia", html.toString());
    }

    private String summary(Request request, List<TicketFares.Leg> legs) throws IOException {
        StringBuilder html = new StringBuilder("<div class=\"summary\">");
        for (TicketFares.Leg leg : legs) {
            html.append("<p>").append(TicketFares.html(leg.toString())).append("</p>");
        }
        html.append("<p>").append(request.adults).append(" adulti, ").append(request.boys).append(" ragazzi - ")
                .append(request.fare.get("label").getAsString()).append(", ").append(request.service.get("label").getAsString()).append("</p>")
                .append("<p>").append(TicketFares.html(request.get("name"))).append(' ').append(TicketFares.html(request.get("surname")))
                .append(" - ").append(request.delivery.get("label").getAsString()).append("</p><p>Totale: <b>")
                .append(TicketFares.euro(request.total(legs))).append("</b></p></div>")
                .append("<form name=\"paymentForm\" method=\"post\" action=\"nppPayment.do\">").append(hidden(request, SEARCH))
                .append(hidden(request, CHOICES)).append("<input type=\"hidden\" name=\"payment\"></form><ul>");
        JsonArray labels = shop.getAsJsonArray("b2cPayments");
        for (JsonElement payment : request.delivery.getAsJsonArray("payments")) {
            html.append("<li data-payment=\"").append(payment.getAsInt()).append("\" onclick=\"checkDuplicate(").append(payment.getAsInt())
                    .append(")\">").append(labels.get(payment.getAsInt()).getAsString()).append("</li>");
        }
        html.append("</ul><script>function checkDuplicate(i) { document.forms.paymentForm.payment.value = i;"
                + " document.forms.paymentForm.submit(); }</script>");
        return TicketFares.page("Riepilogo - Trenitalia", html.toString());
    }

    private void pay(Exchange exchange, Request request, List<TicketFares.Leg> legs) throws IOException {
        String payment = request.get("payment");
        boolean allowed = false;
        for (JsonElement way : request.error() == null ? request.delivery.getAsJsonArray("payments") : new JsonArray()) {
            allowed |= way.getAsString().equals(payment);
        }
        if (!allowed) {
            exchange.sendHtml(400, TicketFares.page("Trenitalia", "<p class=\"errore\">Pagamento non ammesso</p>"));
            return;
        }
        String amount = String.format(Locale.ROOT, "%.2f", request.total(legs));
        String pnr = UUID.randomUUID().toString().substring(0, 6).toUpperCase(Locale.ROOT);
        if (payment.equals("0") || payment.equals("7")) {
            exchange.redirect("https://pagamenti.unicredito.it/checkout?importo=" + amount + "&ordine=" + pnr);
        } else if (payment.equals("9")) {
            exchange.redirect("https://checkout.europsl.eu/pay?amount=" + amount + "&order=" + pnr);
        } else {
            exchange.sendHtml(200, TicketFares.page("Trenitalia", "<p>Prenotazione " + pnr + " registrata: "
                    + TicketFares.euro(request.total(legs)) + " da pagare con "
                    + shop.getAsJsonArray("b2cPayments").get(Integer.parseInt(payment)).getAsString() + ".</p>"));
        }
    }

    private String select(String name, String list, JsonObject chosen) {
        StringBuilder html = new StringBuilder("<select name=\"").append(name).append("\">");
        for (JsonElement element : shop.getAsJsonArray(list)) {
            JsonObject entry = element.getAsJsonObject();
            html.append("<option value=\"").append(entry.get("code").getAsString()).append('"').append(entry.equals(chosen) ? " selected" : "")
                    .append('>').append(entry.get("label").getAsString()).append("</option>");
        }
        return html.append("</select>").toString();
    }

    private static String number(String name, int chosen) {
        StringBuilder html = new StringBuilder("<select name=\"").append(name).append("\">");
        for (int i = 0; i <= 5; i++) {
            html.append("<option value=\"").append(i).append('"').append(i == chosen ? " selected" : "").append('>').append(i).append("</option>");
        }
        return html.append("</select>").toString();
    }

    private static String hidden(Request request, String[] names) throws IOException {
        StringBuilder html = new StringBuilder();
        for (String name : names) {
            if (request.get(name) != null) {
                html.append(TicketFares.hidden(name, request.get(name)));
            }
        }
        return html.toString();
    }
}
