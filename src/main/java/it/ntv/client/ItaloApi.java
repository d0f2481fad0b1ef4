/*
 * Declares remote session and booking calls as a Retrofit interface: one login call on the session
 * service and three calls on the booking service (find, get and PDF ticket). Each method sends its
 * request object as the POST body to a path relative to the adapter's endpoint. Because every
 * method returns a value and takes no callback, Retrofit runs it synchronously, so on Android each
 * call must be made off the main thread.
 */
package it.ntv.client;

import it.ntv.big.messages.booking.findbooking.FindBookingRequest;
import it.ntv.big.messages.booking.findbooking.FindBookingResponse;
import it.ntv.big.messages.booking.getbooking.GetBookingRequest;
import it.ntv.big.messages.booking.getbooking.GetBookingResponse;
import it.ntv.big.messages.booking.getpdfticket.GetPDFTicketRequest;
import it.ntv.big.messages.booking.getpdfticket.GetPDFTicketResponse;
import it.ntv.big.messages.session.login.LoginRequest;
import it.ntv.big.messages.session.login.LoginResponse;

import retrofit.http.Body;
import retrofit.http.POST;

public interface ItaloApi {

    // session
    @POST("/SessionManager.svc/Login")
    LoginResponse login(@Body LoginRequest req);

    // booking
    @POST("/BookingManager.svc/FindBooking")
    FindBookingResponse findBooking(@Body FindBookingRequest req);

    @POST("/BookingManager.svc/GetBooking")
    GetBookingResponse getBooking(@Body GetBookingRequest req);

    @POST("/BookingManager.svc/GetPDFTicket")
    GetPDFTicketResponse getPDFTicket(@Body GetPDFTicketRequest req);

}
