/*
 * Holds one stored item of type T with its id, BackendUser and parent string.
 */
package org.elvarix.orariotreni.net.backendclient.model;

import org.elvarix.appbackend.client.model.BackendUser;

public class CollectionObject<T> {
    public BackendUser user;
    public String id;
    public T object;
    public String parent;
}
