/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.database;

/**
 * What every DBHelper call takes: the connection the statements run on.
 */
public class DBStat {

    private final DBConn conn;

    public DBStat(DBConn conn) {
        this.conn = conn;
    }

    public DBConn getConn() {
        return conn;
    }
}
