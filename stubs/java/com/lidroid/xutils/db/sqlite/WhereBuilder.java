// Stand-in for xUtils 2's WhereBuilder (not served by Maven Central): conditions joined by AND/OR, written as SQL with one ? per value.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WhereBuilder {

    private static final List<String> OPERATORS =
            Arrays.asList("=", "==", "!=", "<>", "<", ">", "<=", ">=", "LIKE", "NOT LIKE");

    /** Each condition: connector (null for the first), column, operator, value. */
    private final List<Object[]> conditions = new ArrayList<>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().add(null, columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return add("AND", columnName, op, value);
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        return add("OR", columnName, op, value);
    }

    /** Adds where as one bracketed condition. */
    WhereBuilder and(WhereBuilder where) {
        conditions.add(new Object[]{conditions.isEmpty() ? null : "AND", where, null, null});
        return this;
    }

    private WhereBuilder add(String connector, String columnName, String op, Object value) {
        conditions.add(new Object[]{conditions.isEmpty() ? null : connector, columnName, op, value});
        return this;
    }

    /**
     * Writes the conditions for DbUtils. columns maps a lower-case name to the table's column;
     * an unknown column or operator is refused. Values go to args, never into the SQL.
     */
    public String toSql(Map<String, String> columns, List<String> args) throws DbException {
        StringBuilder sql = new StringBuilder();
        for (Object[] condition : conditions) {
            if (condition[1] instanceof WhereBuilder) {
                sql.append(condition[0] == null ? "" : " AND ").append('(')
                        .append(((WhereBuilder) condition[1]).toSql(columns, args)).append(')');
                continue;
            }
            String column = columns.get(String.valueOf(condition[1]).toLowerCase(Locale.ROOT));
            if (column == null) {
                throw new DbException("unknown column: " + condition[1]);
            }
            String op = String.valueOf(condition[2]).trim().toUpperCase(Locale.ROOT);
            if (!OPERATORS.contains(op)) {
                throw new DbException("unsupported operator: " + condition[2]);
            }
            if (condition[0] != null) {
                sql.append(' ').append(condition[0]).append(' ');
            }
            sql.append('"').append(column).append('"');
            Object value = condition[3];
            if (value == null && (op.equals("=") || op.equals("=="))) {
                sql.append(" IS NULL");
            } else if (value == null && (op.equals("!=") || op.equals("<>"))) {
                sql.append(" IS NOT NULL");
            } else {
                sql.append(' ').append(op).append(" ?");
                args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
            }
        }
        return sql.toString();
    }
}
