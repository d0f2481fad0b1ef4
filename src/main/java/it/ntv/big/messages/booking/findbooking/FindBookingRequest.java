/*
 * Request that lists a customer's bookings one page at a time.
 */
package it.ntv.big.messages.booking.findbooking;

import it.ntv.big.messages.booking.findbooking.request.Customer;

public class FindBookingRequest {
    public Integer lastId;// "lastId": 0,
    public String signature;
    public Customer customer;
    public Short pageSize;// "pageSize": 20

    /**
     * Builds the nested Customer from the given number and sets the page size to 20; lastId stays
     * null.
     */
    public FindBookingRequest(String customerNumber, String signature) {
        this.signature = signature;
        customer = new Customer();
        customer.customerNumber = customerNumber;
        pageSize = 20;
    }
}
