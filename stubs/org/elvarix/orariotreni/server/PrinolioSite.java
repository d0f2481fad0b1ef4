package org.elvarix.orariotreni.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * www.prinolio.it of the local server (stand-in for the Trenitalia site, see LocalServer): the
 * search of solutions and the ticket pages the purchase screens open (createTicket.do: login or
 * unregistered buyer and the passengers; payment.do: the amount, to pay on the card gateway),
 * from the Trenitalia trains of data.json; the mobile site's trip page /msite/ and its customer API
 * under /msite/api/users (PrinolioUserApi).
 */
class PrinolioSite implements LocalServer.Site {

    private static final String HOST = "www.prinolio.it";

    /**
     * The mobile site's page (/msite/): its script shows what the address after "#" names, the trip of
     * dettaglioViaggio/{order} (the logged-in user's sale, else the login form) or of
     * dettaglioViaggio?pnr=&email= (see PrinolioUserApi), the form of modificaBiglietto that opens such a
     * trip, or the login form of login, which posts to the customer API.
     */
    private static final String MSITE = "<div id=\"page\"></div><script>"
            + "function show(html){document.getElementById('page').innerHTML=html;}"
            + "function esc(s){return String(s).replace(/&/g,'&amp;').replace(/</g,'&lt;');}"
            + "function login(){show('<form method=\"post\" action=\"api/users/login\"><input name=\"j_username\" placeholder=\"E-mail\">"
            + "<input name=\"j_password\" type=\"password\" placeholder=\"Password\"><button type=\"submit\">Accedi</button></form>');}"
            + "function openTrip(f){location.hash='dettaglioViaggio?pnr='+encodeURIComponent(f.pnr.value)+'&email='+encodeURIComponent(f.email.value);return false;}"
            + "function day(t){return t.substr(8,2)+'/'+t.substr(5,2)+'/'+t.substr(0,4);}"
            + "function trip(sale){var html='';sale.odlist.forEach(function(od){od.leglist.forEach(function(leg){var t=leg.traveldata;"
            + "html+='<h2 class=\"train\">'+esc(t.train)+(leg.pnr?' PNR '+esc(leg.pnr):'')+'</h2><p class=\"travel\">'+day(t.deptime)+' '+esc(t.origin)+' '"
            + "+t.deptime.substr(11,5)+' - '+esc(t.destination)+' '+t.arrtime.substr(11,5)+'</p><ul>';"
            + "leg.passengers.forEach(function(p){html+='<li>'+esc(p.name+' '+p.surname)+'</li>';});html+='</ul>';});});show(html);}"
            + "function load(url){var x=new XMLHttpRequest();x.open('GET',url);x.onload=function(){"
            + "if(x.status==401)login();else if(x.status==200)trip(JSON.parse(x.responseText));"
            + "else show('<p class=\"errore\">'+esc(JSON.parse(x.responseText).message)+'</p>');};x.send();}"
            + "function route(){var hash=location.hash.substring(1);"
            + "if(hash.indexOf('dettaglioViaggio/')==0)load('api/users/sales/'+hash.substring(17));"
            + "else if(hash.indexOf('dettaglioViaggio?')==0)load('api/users/sales?'+hash.substring(17));"
            + "else if(hash=='modificaBiglietto')show('<form onsubmit=\"return openTrip(this)\"><input name=\"pnr\" placeholder=\"PNR\">"
            + "<input name=\"email\" type=\"email\" placeholder=\"E-mail\"><button type=\"submit\">Cerca</button></form>');"
            + "else login();}"
            + "window.onhashchange=route;route();</script>";

    private final TicketFares fares;
    private final PrinolioUserApi api;

    PrinolioSite(JsonObject data) {
        fares = new TicketFares(data);
        api = new PrinolioUserApi(data);
    }

    @Override
    public void handle(Exchange exchange) throws IOException {
        if (exchange.path().startsWith(PrinolioUserApi.PATH)) {
            api.handle(exchange);
            return;
        }
        switch (exchange.path()) {
            case "/msite/":
                exchange.sendHtml(200, TicketFares.page("Trenitalia", MSITE));
                break;
            case "/b2c/solutions.do":
                search(exchange);
                break;
            case "/b2c/createTicket.do":
                ticket(exchange);
                break;
            case "/b2c/payment.do":
                payment(exchange);
                break;
            default:
                exchange.sendHtml(404, TicketFares.page("Trenitalia", "<p class=\"errore\">Pagina non trovata</p>"));
        }
    }

    /** GET departure, arrival, date (dd/MM/yyyy), hour, adults, children, trains (all, frecce, regional). */
    private void search(Exchange exchange) throws IOException {
        LocalDate day;
        try {
            day = LocalDate.parse(String.valueOf(exchange.query("date")), DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        } catch (DateTimeParseException e) {
            exchange.sendHtml(400, TicketFares.page("Trenitalia", "<p class=\"errore\">Data non valida</p>"));
            return;
        }
        String hour = String.format("%02d:00", number(exchange.query("hour")));
        String trains = String.valueOf(exchange.query("trains"));
        double passengers = passengers(number(exchange.query("adults")), number(exchange.query("children")));
        StringBuilder list = new StringBuilder();
        for (TicketFares.Leg leg : fares.legs("Trenitalia", exchange.query("departure"), exchange.query("arrival"), day)) {
            String category = TicketFares.text(leg.train, "category");
            boolean frecce = category.startsWith("F");
            if (leg.departure().compareTo(hour) < 0 || (trains.equals("frecce") && !frecce) || (trains.equals("regional") && frecce)) {
                continue;
            }
            list.append("<li class=\"solution\" data-id=\"").append(leg.id()).append("\" data-trains=\"").append(leg.number())
                    .append("\"><span class=\"departure\">").append(leg.departure()).append("</span> <span class=\"arrival\">")
                    .append(leg.arrival()).append("</span> <span class=\"trains\">").append(leg.trainName())
                    .append("</span> <span class=\"price\">").append(TicketFares.euro(leg.price() * passengers)).append("</span></li>");
        }
        exchange.sendHtml(200, TicketFares.page("Trenitalia - Soluzioni", list.length() == 0
                ? "<p class=\"errore\">Nessuna soluzione trovata</p>" : "<ul>" + list + "</ul>"));
    }

    /** POST solutionId, returnSolutionId (round trip), adults, children; j_username and j_password log in. */
    private void ticket(Exchange exchange) throws IOException {
        List<TicketFares.Leg> legs = legs(exchange);
        if (legs == null) {
            return;
        }
        int adults = number(exchange.form("adults"));
        int children = number(exchange.form("children"));
        String user = exchange.form("j_username");
        JsonObject account = user == null ? null : fares.account(HOST, user, exchange.form("j_password"));
        StringBuilder html = new StringBuilder("<h1>Acquisto biglietto</h1>").append(summary(legs, adults, children));
        String hidden = hidden(exchange, "solutionId") + hidden(exchange, "returnSolutionId") + hidden(exchange, "adults") + hidden(exchange, "children");
        if (account != null) {
            html.append("<p class=\"user\">").append(TicketFares.html(TicketFares.text(account, "name") + " " + TicketFares.text(account, "surname"))).append("</p>");
        } else {
            if (user != null) {
                html.append("<p class=\"errore\">Nome utente o password non validi</p>");
            }
            html.append("<div id=\"login\"><form method=\"post\" action=\"createTicket.do\">").append(hidden)
                    .append("<input name=\"j_username\"><input name=\"j_password\" type=\"password\"><button type=\"submit\">Accedi</button></form>")
                    .append("<a id=\"nonSonoRegistrato\" href=\"#\" onclick=\"document.getElementById('passengers').style.display='block';")
                    .append("document.getElementById('login').style.display='none';return false;\">Non sono registrato</a></div>");
        }
        html.append("<form id=\"passengers\" method=\"post\" action=\"payment.do\"").append(account == null ? " style=\"display:none\">" : ">").append(hidden);
        for (int i = 0; i < adults + children; i++) {
            boolean first = i == 0 && account != null;
            html.append("<fieldset><legend>Passeggero ").append(i + 1).append(i < adults ? " (adulto)" : " (ragazzo)").append("</legend>")
                    .append(input("name_" + i, first ? TicketFares.text(account, "name") : "")).append(input("surname_" + i, first ? TicketFares.text(account, "surname") : ""));
            if (i >= adults) {
                html.append("<input type=\"date\" name=\"birth_").append(i).append("\">");
            }
            html.append("</fieldset>");
        }
        html.append(input("email", account != null ? TicketFares.text(account, "username") : "")).append("<button type=\"submit\">Procedi al pagamento</button></form>");
        exchange.sendHtml(200, TicketFares.page("Trenitalia - Acquisto", html.toString()));
    }

    /** POST of the passenger form: each name and the e-mail are needed; then the amount and the gateway. */
    private void payment(Exchange exchange) throws IOException {
        List<TicketFares.Leg> legs = legs(exchange);
        if (legs == null) {
            return;
        }
        int adults = number(exchange.form("adults"));
        int children = number(exchange.form("children"));
        boolean complete = String.valueOf(exchange.form("email")).contains("@");
        for (int i = 0; i < adults + children; i++) {
            complete &= filled(exchange.form("name_" + i)) && filled(exchange.form("surname_" + i));
        }
        if (!complete) {
            exchange.sendHtml(200, TicketFares.page("Trenitalia - Acquisto", "<p class=\"errore\">Inserisci nome e cognome di ogni passeggero e l'e-mail</p>"
                    + "<a href=\"javascript:history.back()\">Indietro</a>"));
            return;
        }
        double total = total(legs, adults, children);
        String order = String.format("%08X", (exchange.form("solutionId") + exchange.form("email")).hashCode());
        String amount = String.format(Locale.ROOT, "%.2f", total);
        exchange.sendHtml(200, TicketFares.page("Trenitalia - Pagamento", summary(legs, adults, children)
                + "<p class=\"order\">Ordine " + order + "</p>"
                + "<a id=\"payCard\" href=\"https://pagamenti.unicredito.it/checkout?order=" + order + "&amount=" + amount + "\">Carta di credito</a> "
                + "<a id=\"payPaypal\" href=\"https://www.paypal.com/checkoutnow?order=" + order + "&amount=" + amount + "&email="
                + URLEncoder.encode(exchange.form("email"), StandardCharsets.UTF_8) + "\">PayPal</a>"));
    }

    /** The legs of the posted solution ids; null after answering a request whose ids name no train. */
    private List<TicketFares.Leg> legs(Exchange exchange) throws IOException {
        List<TicketFares.Leg> legs = new ArrayList<>();
        legs.add(fares.leg(exchange.form("solutionId")));
        if (exchange.form("returnSolutionId") != null) {
            legs.add(fares.leg(exchange.form("returnSolutionId")));
        }
        if (!exchange.method().equals("POST") || legs.contains(null)) {
            exchange.sendHtml(404, TicketFares.page("Trenitalia", "<p class=\"errore\">Soluzione non trovata</p>"));
            return null;
        }
        return legs;
    }

    private String summary(List<TicketFares.Leg> legs, int adults, int children) {
        StringBuilder html = new StringBuilder();
        for (TicketFares.Leg leg : legs) {
            html.append("<p class=\"travel\">").append(TicketFares.html(leg.toString())).append("</p>");
        }
        return html + "<p class=\"passengers\">" + adults + " adulti, " + children + " ragazzi</p><p class=\"total\">Totale "
                + TicketFares.euro(total(legs, adults, children)) + "</p>";
    }

    private double total(List<TicketFares.Leg> legs, int adults, int children) {
        double total = 0;
        for (TicketFares.Leg leg : legs) {
            total += leg.price() * passengers(adults, children);
        }
        return total;
    }

    /** Adults pay the whole fare, children a part of it. */
    private double passengers(int adults, int children) {
        return adults + children * fares.fares.get("childFactor").getAsDouble();
    }

    private static String hidden(Exchange exchange, String name) throws IOException {
        String value = exchange.form(name);
        return value == null ? "" : "<input type=\"hidden\" name=\"" + name + "\" value=\"" + TicketFares.html(value) + "\">";
    }

    private static String input(String name, String value) {
        return "<input name=\"" + name + "\" value=\"" + TicketFares.html(value) + "\">";
    }

    private static boolean filled(String value) {
        return value != null && !value.trim().isEmpty();
    }

    private static int number(String value) {
        return value != null && value.matches("\\d{1,2}") ? Integer.parseInt(value) : 0;
    }
}
