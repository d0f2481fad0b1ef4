package org.elvarix.orm;

/**
 * Directions for Query.orderBy.
 */
public enum SortOrder {
    ASC,
    DESC
}
