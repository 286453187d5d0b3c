// Stand-in for xUtils 2's Selector (not served by Maven Central): the entity class and conditions of a DbUtils query.
package com.lidroid.xutils.db.sqlite;

/**
 * Keeps only the entity type and the conditions; unlike the Selector of xUtils 2, it has no
 * orderBy, limit or offset.
 */
public class Selector {

    private final Class<?> entityType;
    private WhereBuilder whereBuilder;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        if (whereBuilder == null) {
            return where(columnName, op, value);
        }
        whereBuilder.and(columnName, op, value);
        return this;
    }

    public Selector and(WhereBuilder where) {
        if (whereBuilder == null) {
            whereBuilder = where;
        } else {
            whereBuilder.and(where);
        }
        return this;
    }

    public Selector or(String columnName, String op, Object value) {
        if (whereBuilder == null) {
            return where(columnName, op, value);
        }
        whereBuilder.or(columnName, op, value);
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** Null when the query has no conditions. */
    public WhereBuilder getWhereBuilder() {
        return whereBuilder;
    }
}
