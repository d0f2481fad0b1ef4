package org.elvarix.orariotreni.app.activities;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * The summary page of the Trenitalia site: its lines (HTML) and the ways of payment it allows,
 * by their index on the site (0 credit card ... 9 credit or prepaid card).
 */
public class SummaryData {

    public List<String> lines = new ArrayList<>();
    public boolean[] paymentOptions = new boolean[10];

    /** Reads a page of the site; null when it is no summary page. */
    public static SummaryData parse(Document page) {
        Element summary = page.selectFirst("div.summary");
        if (summary == null) {
            return null;
        }
        SummaryData data = new SummaryData();
        for (Element line : summary.select("p")) {
            data.lines.add(line.html());
        }
        for (Element payment : page.select("[data-payment]")) {
            data.paymentOptions[Integer.parseInt(payment.attr("data-payment"))] = true;
        }
        return data;
    }
}
