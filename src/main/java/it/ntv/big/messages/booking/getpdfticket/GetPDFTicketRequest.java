/*
 * Asks for a ticket PDF and carries only the signature, which can be set through the constructor
 * or the field.
 */
package it.ntv.big.messages.booking.getpdfticket;

public class GetPDFTicketRequest {
    public String signature;

    public GetPDFTicketRequest() {

    }

    public GetPDFTicketRequest(String signature) {
        this.signature = signature;
    }
}
