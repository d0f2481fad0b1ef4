/*
 * Declares the app backend's calls as a Retrofit interface covering the strike list, session
 * creation, the current user, train comments, and device registration for notifications. The
 * comment calls put the train id into the path as parentId and pass filter as a query parameter,
 * which is appended after the fixed parameters already written in the path string. Retrofit omits
 * a null filter. Every method returns a value and takes no callback, so each runs synchronously on
 * the calling thread and returns the converted body.
 */
package org.elvarix.appbackend.client;

import java.util.List;

import org.elvarix.appbackend.client.model.BackendUser;
import org.elvarix.appbackend.client.model.PostObjectResponse;
import org.elvarix.appbackend.client.model.QueryResult;
import org.elvarix.appbackend.client.model.SessionRequest;
import org.elvarix.appbackend.client.model.SessionResponse;
import org.elvarix.orariotreni.model.Device;
import org.elvarix.orariotreni.model.Strike;
import org.elvarix.orariotreni.model.TrainComment;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface BackendApi {

    @GET("/strikes")
    List<Strike> getStrikes();

    @POST("/session")
    SessionResponse getSession(@Body SessionRequest request);

    @GET("/users/me")
    BackendUser getMe();

    // comments

    @GET("/collections/train/{parentId}/comments?sort=date,DESC&cacheName=latest&cacheExpiration=21600")
    QueryResult<TrainComment> queryTrainComments(@Path("parentId") String parentId, @Query("filter") String filter);

    /**
     * Unlike the listing query, this one sends no sort and no cacheExpiration, and its raw
     * QueryResult leaves the element type of results unspecified.
     */
    @GET("/collections/train/{parentId}/comments?cacheName=latest&type=count")
    QueryResult countTrainComments(@Path("parentId") String parentId, @Query("filter") String filter);

    /**
     * The reply type holds only an id field.
     */
    @POST("/collections/train/{parentId}/comments")
    PostObjectResponse postTrainComment(@Path("parentId") String parentId, @Body TrainComment comment);

    // notifications

    @POST("/notifications/register")
    String notificationRegister(@Body Device device);

    @POST("/notifications/unregister")
    String notificationUnregister(@Body Device device);

}
