// Stand-in for xUtils 2's WhereBuilder (no served package): a WHERE clause whose values are always bound
// as SQL parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder clause = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().append(null, column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        return append("AND", column, op, value);
    }

    private WhereBuilder append(String conj, String column, String op, Object value) {
        if (clause.length() > 0) {
            clause.append(' ').append(conj).append(' ');
        }
        clause.append('"').append(column).append("\" ").append(op);
        // A null value becomes op plus NULL; the library writes IS NULL or IS NOT NULL for = and
        // !=.
        if (value == null) {
            clause.append(" NULL");
        } else {
            clause.append(" ?");
            args.add(SqlValues.toArg(value));
        }
        return this;
    }

    public String getClause() {
        return clause.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
