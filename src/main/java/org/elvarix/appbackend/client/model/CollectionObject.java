/*
 * Pairs one collection item of type T with its id and a BackendUser.
 */
package org.elvarix.appbackend.client.model;

public class CollectionObject<T> {

    public String id;

    public T object;

    public BackendUser user;

}
