/*
 * Session reply carrying an auth token and a user id.
 */
package org.elvarix.appbackend.client.model;

public class SessionResponse {

    public String authToken;

    public String userId;

}
