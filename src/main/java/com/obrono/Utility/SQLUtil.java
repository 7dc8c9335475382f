package com.obrono.Utility;

import java.util.List;

/**
 * SQL text helpers.
 */
public class SQLUtil {

    /**
     * The values as the list of an IN clause, each quoted: ('a','b'). Quotes inside a value are
     * doubled.
     */
    public static String getINStatement(List<String> values) {
        StringBuilder builder = new StringBuilder("(");
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append('\'').append(values.get(i).replace("'", "''")).append('\'');
        }
        return builder.append(')').toString();
    }
}
