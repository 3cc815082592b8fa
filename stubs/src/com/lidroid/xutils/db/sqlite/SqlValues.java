// Part of the xUtils 2 stand-in (no served package): how a Java value is bound as an SQL argument.
package com.lidroid.xutils.db.sqlite;

public final class SqlValues {
    private SqlValues() {
    }

    public static String toArg(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return String.valueOf(value);
    }
}
