/*
 * Stored leg of a ticket, keyed by a string id and linked to TicketDAO through the ticket field;
 * its passengers list is marked Ignored, so it is not a column of the row.
 */
package org.elvarix.orariotreni.db;

import java.util.List;

import org.joda.time.DateTime;
import org.elvarix.orm.annotations.ForeignKey;
import org.elvarix.orm.annotations.Ignored;
import org.elvarix.orm.annotations.PrimaryKey;

public class TicketLegDAO {
    @PrimaryKey
    public String id;
    @ForeignKey(TicketDAO.class) public String ticket;
    public String pnr;
    public double price;
    public String origin, destination;
    public String train;
    public DateTime departureTime, arrivalTime;

    @Ignored public List<TicketPassengerDAO> passengers;
}
