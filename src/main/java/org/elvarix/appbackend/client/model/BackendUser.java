/*
 * Backend user profile, Serializable so it can be stored in a Bundle or an Intent extra.
 */
package org.elvarix.appbackend.client.model;

import java.io.Serializable;

public class BackendUser implements Serializable {

    public String id;

    public String email;

    public String name;

    public String avatarUrl;

    public Boolean premium;
}
