/*
 * Query reply holding a list of CollectionObject items and an int count.
 */
package org.elvarix.appbackend.client.model;

import java.util.List;

public class QueryResult<T> {

    public List<CollectionObject<T>> results;

    public int count;

}
