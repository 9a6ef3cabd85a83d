/*
 * Builds SELECT * text for a table, optionally filtered by one column equality and a limit.
 */
package com.telrorio.leadtracker.Class;

import android.database.DatabaseUtils;

public class DatabaseUntils {

    public static String selectQuery(String table,String where,String value,String limit) {

        // All three null gives an unfiltered query.
        if (where == null && value == null && limit==null) {
            return "SELECT * FROM " + table;
        }
        if(limit==null)
        {
            return "SELECT * FROM " + table + " WHERE " + where + " = " + quoteValue(value);
        }
        else {
            return "SELECT * FROM " + table + " WHERE " + where + " = " + quoteValue(value) + " Limit " + limit;
        }
    }

    /**
     * A null value becomes the quoted text 'null'; only value is escaped.
     */
    private static String quoteValue(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

}
