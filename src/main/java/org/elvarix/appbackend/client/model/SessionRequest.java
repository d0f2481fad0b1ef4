/*
 * Session-creation body. LoginActivity fills in the provider plus either an OAuth code or a Google
 * id token, name and photo URL.
 */
package org.elvarix.appbackend.client.model;

public class SessionRequest {

    public String oauthProvider;

    public String oauthCode;

    public String idToken;

    public String name;

    public String photoUrl;

    public String email;

    public String password;

}
