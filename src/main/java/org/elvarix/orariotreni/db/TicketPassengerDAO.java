/*
 * Stored passenger entry of a ticket leg, with offer, service, seat, identity and price fields,
 * linked to TicketLegDAO through the leg field and Serializable for Java serialization.
 */
package org.elvarix.orariotreni.db;

import java.io.Serializable;

import org.elvarix.orm.annotations.ForeignKey;
import org.elvarix.orm.annotations.PrimaryKey;

public class TicketPassengerDAO implements Serializable {
    @PrimaryKey
    public String id;
    @ForeignKey(TicketLegDAO.class) public String leg;
    public String offer;
    public String service;
    public String coach, seat;
    public String name, surname;
    public String cfcode;
    public String cp;
    public double points;
    public double price;
    public long entitlement;
}
