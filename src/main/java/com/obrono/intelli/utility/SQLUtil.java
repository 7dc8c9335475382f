/*
 * Builds parenthesized, comma-separated value lists for SQL IN clauses. getINStatement wraps each
 * item in single quotes and doubles any quotes inside it, while the one-argument
 * getClauseStatement inserts items unchanged.
 */
package com.obrono.intelli.utility;

import java.util.List;

public class SQLUtil {

    /**
     * Example: ["a", "b'c"] gives " IN ( 'a' ,'b''c' )". A list that isListEmpty reports as empty
     * gives "", so callers must handle a missing clause.
     */
    public static String getINStatement(List<String> itemList) {
        if (AppUtil.isListEmpty(itemList)) {
            return "";
        }
        return " IN " + getClauseStatement(itemList, true);
    }

    /**
     * Items are inserted without quotes, for example [1, 2] gives "( 1 ,2 )". The list must hold
     * at least one item.
     */
    public static String getClauseStatement(List<String> itemList) {
        return getClauseStatement(itemList, false);
    }

    /**
     * The loop writes every item except the last, each followed by " ,". The last item is written
     * after the loop with no separator, so there is no trailing comma. The list must not be empty,
     * because the last item is read at index size - 1.
     */
    public static String getClauseStatement(List<String> itemList, boolean shouldUrlListWithComma){
        StringBuilder builder = new StringBuilder();
        builder.append("( ");
        for (int i = 0; i < itemList.size() - 1; i++){
            String item = itemList.get(i);
            if (shouldUrlListWithComma){
                builder.append("'");
            }
            builder.append(shouldUrlListWithComma ? escapeQuotes(item) : item);
            if (shouldUrlListWithComma){
                builder.append("'");
            }
            builder.append(" ,");
        }
        if (shouldUrlListWithComma){
            builder.append("'");
        }
        String lastItem = itemList.get(itemList.size() - 1);
        builder.append(shouldUrlListWithComma ? escapeQuotes(lastItem) : lastItem);
        if (shouldUrlListWithComma){
            builder.append("'");
        }
        builder.append(" )");
        return builder.toString();
    }

    // Doubles single quotes so a value cannot end its SQL string literal
    private static String escapeQuotes(String item) {
        return item == null ? null : item.replace("'", "''");
    }
}
