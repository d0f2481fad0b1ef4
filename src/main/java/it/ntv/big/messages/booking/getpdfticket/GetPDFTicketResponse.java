/*
 * Gives the ticket as a URL string, not as PDF bytes.
 */
package it.ntv.big.messages.booking.getpdfticket;

import it.ntv.big.messages.ResponseBase;

public class GetPDFTicketResponse extends ResponseBase {

    public String pdfUrl;
}
