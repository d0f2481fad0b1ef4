/*
 * Reply to posting an object, carrying only an id string.
 */
package org.elvarix.appbackend.client.model;

public class PostObjectResponse {

    public String id;

}
