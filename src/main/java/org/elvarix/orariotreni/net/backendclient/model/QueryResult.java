/*
 * Carries query results as CollectionObject entries, alongside a separate integer count.
 */
package org.elvarix.orariotreni.net.backendclient.model;

import java.util.List;

public class QueryResult<T> {

    public int count;
    public List<CollectionObject<T>> results;
}
