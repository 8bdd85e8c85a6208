/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.database;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * One open JDBC connection of a pool, owned by a ResPack until its disposeRes().
 */
public class DBConn {

    private final Connection connection;
    private final boolean sqlite;

    DBConn(Connection connection, boolean sqlite) {
        this.connection = connection;
        this.sqlite = sqlite;
    }

    public Connection getConnection() {
        return connection;
    }

    public boolean isSqlite() {
        return sqlite;
    }

    public void close() {
        try {
            connection.close();
        } catch (SQLException ex) {
            // already closed or broken: nothing left to release
        }
    }
}
