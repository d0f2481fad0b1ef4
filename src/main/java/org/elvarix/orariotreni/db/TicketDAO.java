/*
 * Stored purchased ticket, keyed by a string id and linked to an Account through the account
 * foreign key. It holds the journey, passenger counts, price, PDF link, expiry and archive state.
 * The legs list is marked Ignored, so it is not a column and has to be filled separately with
 * TicketLegDAO rows.
 */
package org.elvarix.orariotreni.db;

import java.util.List;

import org.joda.time.DateTime;
import org.elvarix.orm.annotations.ForeignKey;
import org.elvarix.orm.annotations.Ignored;
import org.elvarix.orm.annotations.PrimaryKey;

public class TicketDAO {
    @PrimaryKey
    public String id;
    public String webId;
    public String pnr;
    public boolean hasError;
    public String origin, destination;
    public DateTime departureTime, arrivalTime;
    public int adults, children, senior;
    public boolean subscription; // abbonamento
    public double price;
    public String direction;
    public DateTime purchaseDate;
    public String description;
    public boolean hideArrivalTime;
    public boolean pdfAllowed;
    public String pdfUrl;
    public DateTime expDate;
    public boolean archived;
    public long solutionId;
    public String email;

    @ForeignKey(Account.class) public long account;

    @Ignored public List<TicketLegDAO> legs;
}
