/*
 * Declares the user account HTTP calls for Retrofit, which builds the implementation; each method
 * blocks and returns the parsed body or the raw Response.
 */
package it.prinolio.client;

import it.prinolio.model.Profile;
import it.prinolio.model.Purchase;
import it.prinolio.model.PurchaseDetail;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.Streaming;

public interface PrinoLioApi {

    /**
     * Sends the credentials as form-encoded j_username and j_password fields and returns the raw
     * Response, leaving status and headers to the caller.
     */
    @FormUrlEncoded
    @POST("/users/login")
    Response login(@Field("j_username") String username, @Field("j_password") String password);

    @GET("/users/profile")
    Profile profile();

    @GET("/users/purchases")
    List<Purchase> purchases(@Query("offset") int offset, @Query("finalized") boolean finalized, @Query("datefrom") String dateFrom, @Query("dateto") String dateTo, @Query("orderbypurchase") boolean orderByPurchase);

    @GET("/users/sales/{id}")
    PurchaseDetail sales(@Path("id") String id);

    @GET("/users/sales/{id}/travel")
    @Streaming
    Response getPDF(@Path("id") String id, @Query("lang") String language, @Query("tsid") long tsid);
}
