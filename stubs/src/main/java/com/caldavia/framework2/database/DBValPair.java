/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.database;

import java.sql.Types;

public class DBValPair {

    /** Markers for a typed SQL NULL. */
    public static final class NULL {
        public static final NULL DATE = new NULL(Types.TIMESTAMP);

        final int sqlType;

        private NULL(int sqlType) {
            this.sqlType = sqlType;
        }
    }

    private final String colName;
    private final Object colValue;

    public DBValPair(String colName, Object colValue) {
        this.colName = colName;
        this.colValue = colValue;
    }

    public String getColName() {
        return colName;
    }

    public Object getColValue() {
        return colValue;
    }
}
