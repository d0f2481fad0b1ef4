package org.elvarix.orm;

/**
 * Comparisons for Query.where.
 */
public enum Operator {
    EQUAL("=", "IS NULL"),
    NOT_EQUAL("!=", "IS NOT NULL");

    final String sql;
    /** What the operator becomes against a null value, which SQL never finds equal to anything. */
    final String nullSql;

    Operator(String sql, String nullSql) {
        this.sql = sql;
        this.nullSql = nullSql;
    }
}
