/*
 * Wraps the customer number so that the request nests it under customer.
 */
package it.ntv.big.messages.booking.findbooking.request;

public class Customer {
    public String customerNumber;
}
