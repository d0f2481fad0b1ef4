package org.elvarix.orariotreni.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * orario.trenitalia.com of the local server (stand-in for Trenitalia's b2c ticket site, see
 * LocalServer). nppPriceTravelSolutions.do: the price page of the first train of data.json from
 * stazin to stazout at or after the hour (and of the return), with its fare, passengers, class
 * and delivery choices; posted with step 1 and valid data, the summary with the ways of payment
 * the delivery allows; nppPayment.do sends a card payment to its gateway, else books.
 * Prices: the fares of data-purchase.json on the distance.
 */
class TrenitaliaB2c implements LocalServer.Site {

    /** The search fields the pages carry on. */
    private static final String[] SEARCH = {"stazin", "stazout", "datag", "datam", "dataa", "timsh", "timsm", "economy",
            "stazin_r", "stazout_r", "datag_r", "datam_r", "dataa_r", "timsh_r", "timsm_r", "economy_r"};
    /** The choices of the price page. */
    private static final String[] CHOICES = {"fare", "adults", "boys", "service", "delivery", "cardNumber", "name", "surname",
            "card", "buyerName", "buyerSurname", "buyerEmail"};

    private final Journeys journeys;

    TrenitaliaB2c(JsonObject data) {
        journeys = new Journeys(data);
    }

    @Override
    public void handle(Exchange exchange) throws IOException {
        String path = exchange.path();
        if (path.equals("/b2c/nppPriceTravelSolutions.do") || path.equals("/b2c/nppPayment.do") && exchange.method().equals("POST")) {
            Request request = new Request(exchange);
            List<Journeys.Leg> legs = legs(request);
            if (legs == null) {
                exchange.sendHtml(200, Journeys.page("Trenitalia", "<p class=\"errore\">Nessuna soluzione trovata</p>"));
            } else if (path.endsWith("nppPayment.do")) {
                pay(exchange, request, legs);
            } else if ("1".equals(request.get("step")) && request.error() == null) {
                exchange.sendHtml(200, summary(request, legs));
            } else {
                exchange.sendHtml(200, prices(request, legs, "1".equals(request.get("step")) ? request.error() : null));
            }
        } else {
            exchange.sendHtml(404, Journeys.page("Trenitalia", "<p class=\"errore\">Pagina non trovata</p>"));
        }
    }

    /** The request's fields (query or form) and the shop's data. */
    private final class Request {
        final Exchange exchange;
        final JsonObject fare, service, delivery;
        final int adults, boys;

        Request(Exchange exchange) throws IOException {
            this.exchange = exchange;
            fare = pick("fares", get("fare"));
            service = pick("classes", get("service"));
            delivery = get("delivery") == null ? null : pick("deliveries", get("delivery"));
            adults = get("adults") == null ? 1 : Integer.parseInt(get("adults"));
            boys = get("boys") == null ? 0 : Integer.parseInt(get("boys"));
        }

        String get(String name) throws IOException {
            String value = exchange.method().equals("POST") ? exchange.form(name) : exchange.query(name);
            return value == null || value.isEmpty() ? null : value;
        }

        /** The entry of the list with the code, else the first. */
        JsonObject pick(String list, String code) {
            JsonArray entries = journeys.shop.getAsJsonArray(list);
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

        /** One adult's price of the trains in the fare and class, in cents. */
        double unit(List<Journeys.Leg> legs, JsonObject fare, JsonObject service) {
            long one = 0;
            for (Journeys.Leg leg : legs) {
                one += journeys.price(leg);
            }
            return one * fare.get("factor").getAsDouble() * service.get("factor").getAsDouble();
        }

        /** The price of the choices, in cents. */
        long total(List<Journeys.Leg> legs) {
            return Math.round(unit(legs, fare, service) * (adults + boys * journeys.shop.get("boyFactor").getAsDouble()));
        }
    }

    /** The outward train and the return one, null when one is missing. */
    private List<Journeys.Leg> legs(Request request) throws IOException {
        List<Journeys.Leg> legs = new ArrayList<>();
        for (String suffix : request.get("datag_r") == null ? new String[]{""} : new String[]{"", "_r"}) {
            String after = String.format(Locale.ROOT, "%02d:%s", Integer.parseInt(String.valueOf(request.get("timsh" + suffix))),
                    request.get("timsm" + suffix) == null ? "00" : request.get("timsm" + suffix));
            Journeys.Leg first = null;
            for (Journeys.Leg leg : journeys.find(null, request.get("stazin" + suffix), request.get("stazout" + suffix), after)) {
                String category = leg.train.get("category").getAsString();
                // regional trains only when asked for
                if ("1".equals(request.get("economy" + suffix)) || !category.equals("R") && !category.equals("RV")) {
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

    private String prices(Request request, List<Journeys.Leg> legs, String error) throws IOException {
        StringBuilder html = new StringBuilder();
        if (error != null) {
            html.append("<p class=\"errore\">").append(Journeys.escape(error)).append("</p>");
        }
        StringBuilder prices = new StringBuilder();
        for (JsonElement fare : journeys.shop.getAsJsonArray("fares")) {
            for (JsonElement service : journeys.shop.getAsJsonArray("classes")) {
                prices.append(prices.length() == 0 ? "{" : ",").append('"').append(fare.getAsJsonObject().get("code").getAsString())
                        .append('-').append(service.getAsJsonObject().get("code").getAsString()).append("\":")
                        .append(request.unit(legs, fare.getAsJsonObject(), service.getAsJsonObject()) / 100);
            }
        }
        html.append("<form name=\"priceForm\" method=\"post\" action=\"nppPriceTravelSolutions.do\" data-boys=\"")
                .append(journeys.shop.get("boyFactor").getAsDouble()).append("\" data-prices='").append(prices).append("}'>")
                .append(hidden(request, SEARCH)).append("<input type=\"hidden\" name=\"step\" value=\"0\"><table class=\"solution\">");
        for (int i = 0; i < legs.size(); i++) {
            Journeys.Leg leg = legs.get(i);
            String day = String.format(Locale.ROOT, "%s/%s/%s ", request.get(i == 0 ? "datag" : "datag_r"),
                    request.get(i == 0 ? "datam" : "datam_r"), request.get(i == 0 ? "dataa" : "dataa_r"));
            html.append("<tr class=\"train\" data-departure=\"").append(day).append(leg.departure).append("\" data-arrival=\"")
                    .append(day).append(leg.arrival).append("\"><td class=\"train\">").append(leg.title()).append("</td><td class=\"from\">")
                    .append(Journeys.escape(leg.from)).append("</td><td class=\"to\">").append(Journeys.escape(leg.to)).append("</td></tr>");
        }
        html.append("</table>").append(select("fare", "fares", request.fare)).append(select("service", "classes", request.service))
                .append(number("adults", request.adults)).append(number("boys", request.boys));
        for (JsonElement element : journeys.shop.getAsJsonArray("deliveries")) {
            JsonObject delivery = element.getAsJsonObject();
            html.append("<label><input type=\"radio\" name=\"delivery\" value=\"").append(delivery.get("code").getAsString()).append('"')
                    .append(delivery.equals(request.delivery) ? " checked" : "").append("> ").append(delivery.get("label").getAsString()).append("</label>");
        }
        if (request.fare.has("card")) {
            html.append("<input name=\"cardNumber\" value=\"").append(Journeys.escape(request.get("cardNumber"))).append("\">");
        }
        for (String field : new String[]{"name", "surname", "card", "buyerName", "buyerSurname", "buyerEmail"}) {
            html.append("<input name=\"").append(field).append("\" value=\"").append(Journeys.escape(request.get(field))).append("\">");
        }
        html.append("<span id=\"price\">").append(Journeys.euro(request.total(legs))).append("</span></form>")
                .append("<script>function refreshPrice() { var f = document.forms.priceForm;"
                        + " var p = JSON.parse(f.getAttribute('data-prices'))[f.fare.value + '-' + f.service.value]"
                        + " * (Number(f.adults.value) + Number(f.boys.value) * Number(f.getAttribute('data-boys')));"
                        + " document.getElementById('price').textContent = p.toFixed(2).replace('.', ','); }"
                        + " function makeSubmit(step) { document.forms.priceForm.step.value = step; document.forms.priceForm.submit(); }</script>");
        return Journeys.page("Acquisto - Trenitalia", html.toString());
    }

    private String summary(Request request, List<Journeys.Leg> legs) throws IOException {
        StringBuilder html = new StringBuilder("<div class=\"summary\">");
        for (Journeys.Leg leg : legs) {
            html.append("<p>").append(leg.title()).append(": ").append(Journeys.escape(leg.from)).append(' ').append(leg.departure)
                    .append(" - ").append(Journeys.escape(leg.to)).append(' ').append(leg.arrival).append("</p>");
        }
        html.append("<p>").append(request.adults).append(" adulti, ").append(request.boys).append(" ragazzi - ")
                .append(request.fare.get("label").getAsString()).append(", ").append(request.service.get("label").getAsString()).append("</p>")
                .append("<p>").append(Journeys.escape(request.get("name"))).append(' ').append(Journeys.escape(request.get("surname")))
                .append(" - ").append(request.delivery.get("label").getAsString()).append("</p><p>Totale: <b>€ ")
                .append(Journeys.euro(request.total(legs))).append("</b></p></div>")
                .append("<form name=\"paymentForm\" method=\"post\" action=\"nppPayment.do\">").append(hidden(request, SEARCH))
                .append(hidden(request, CHOICES)).append("<input type=\"hidden\" name=\"payment\"></form><ul>");
        JsonArray labels = journeys.shop.getAsJsonArray("payments");
        for (JsonElement payment : request.delivery.getAsJsonArray("payments")) {
            html.append("<li data-payment=\"").append(payment.getAsInt()).append("\" onclick=\"checkDuplicate(").append(payment.getAsInt())
                    .append(")\">").append(labels.get(payment.getAsInt()).getAsString()).append("</li>");
        }
        html.append("</ul><script>function checkDuplicate(i) { document.forms.paymentForm.payment.value = i;"
                + " document.forms.paymentForm.submit(); }</script>");
        return Journeys.page("Riepilogo - Trenitalia", html.toString());
    }

    private void pay(Exchange exchange, Request request, List<Journeys.Leg> legs) throws IOException {
        String payment = request.get("payment");
        boolean allowed = false;
        for (JsonElement way : request.error() == null ? request.delivery.getAsJsonArray("payments") : new JsonArray()) {
            allowed |= way.getAsString().equals(payment);
        }
        if (!allowed) {
            exchange.sendHtml(400, Journeys.page("Trenitalia", "<p class=\"errore\">Pagamento non ammesso</p>"));
            return;
        }
        String amount = Journeys.amount(request.total(legs));
        String pnr = Journeys.code("");
        if (payment.equals("0") || payment.equals("7")) {
            exchange.redirect("https://pagamenti.unicredito.it/checkout?importo=" + amount + "&ordine=" + pnr);
        } else if (payment.equals("9")) {
            exchange.redirect("https://checkout.europsl.eu/pay?amount=" + amount + "&order=" + pnr);
        } else {
            exchange.sendHtml(200, Journeys.page("Trenitalia", "<p>Prenotazione " + pnr + " registrata: € "
                    + Journeys.euro(request.total(legs)) + " da pagare con "
                    + journeys.shop.getAsJsonArray("payments").get(Integer.parseInt(payment)).getAsString() + ".</p>"));
        }
    }

    private String select(String name, String list, JsonObject chosen) {
        StringBuilder html = new StringBuilder("<select name=\"").append(name).append("\">");
        for (JsonElement element : journeys.shop.getAsJsonArray(list)) {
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
                html.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append(Journeys.escape(request.get(name))).append("\">");
            }
        }
        return html.toString();
    }
}
