package org.elvarix.orariotreni.app.activities;

import java.util.ArrayList;
import java.util.List;

import org.elvarix.orariotreni.model.Train;
import org.elvarix.orariotreni.model.Trip;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * The price page of the Trenitalia site (form priceForm) as the purchase screen shows it: the
 * trains, the choices of its fare, passengers and class selects, the ways of delivery, the price
 * and the loyalty card number the fare asks for.
 */
public class FaresData {

    private static final DateTimeFormatter TIME = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm")
            .withZone(DateTimeZone.forID("Europe/Rome"));

    public List<Trip> trips = new ArrayList<>();
    public List<Option> fares;
    public List<Option> adults;
    public List<Option> boys;
    public List<Option> classes;
    public List<DeliveryOption> deliveryOptions = new ArrayList<>();
    public String price;
    /** Null when the fare asks for no card. */
    public String cardNumber;

    /** One choice of a select of the page; the spinners show its label. */
    public static class Option {
        public String value;
        public String label;
        public boolean selected;

        @Override
        public String toString() {
            return label;
        }
    }

    /** Reads a page of the site; null when it is no price page. */
    public static FaresData parse(Document page) {
        Element form = page.selectFirst("form[name=priceForm]");
        if (form == null) {
            return null;
        }
        FaresData data = new FaresData();
        for (Element row : form.select("tr.train")) {
            Trip trip = new Trip();
            trip.train = new Train();
            trip.train.name = row.select("td.train").text();
            trip.from = row.select("td.from").text();
            trip.to = row.select("td.to").text();
            trip.departureTime = TIME.parseDateTime(row.attr("data-departure"));
            trip.arrivalTime = TIME.parseDateTime(row.attr("data-arrival"));
            data.trips.add(trip);
        }
        data.fares = options(form, "fare");
        data.adults = options(form, "adults");
        data.boys = options(form, "boys");
        data.classes = options(form, "service");
        for (Element radio : form.select("input[name=delivery]")) {
            Element label = radio.parent().clone();
            label.select("input").remove();
            data.deliveryOptions.add(new DeliveryOption(label.html().trim(), radio.val()));
        }
        Element price = form.selectFirst("#price");
        data.price = price == null ? null : price.text();
        Element card = form.selectFirst("input[name=cardNumber]");
        data.cardNumber = card == null ? null : card.val();
        return data;
    }

    private static List<Option> options(Element form, String select) {
        List<Option> options = new ArrayList<>();
        for (Element element : form.select("select[name=" + select + "] option")) {
            Option option = new Option();
            option.value = element.val();
            option.label = element.text();
            option.selected = element.hasAttr("selected");
            options.add(option);
        }
        return options;
    }
}
