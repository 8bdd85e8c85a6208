/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class DBResult {

    private interface Reader<T> {
        T read() throws SQLException;
    }

    private final Statement statement;
    private final ResultSet rs;

    DBResult(Statement statement, ResultSet rs) {
        this.statement = statement;
        this.rs = rs;
    }

    private static <T> T read(Reader<T> reader) throws DBException {
        try {
            return reader.read();
        } catch (SQLException ex) {
            throw new DBException(ex);
        }
    }

    public boolean next() throws DBException {
        return read(rs::next);
    }

    public String getString(String col) throws DBException {
        return read(() -> rs.getString(col));
    }

    public int getInt(String col) throws DBException {
        return read(() -> rs.getInt(col));
    }

    public long getLong(String col) throws DBException {
        return read(() -> rs.getLong(col));
    }

    public short getShort(String col) throws DBException {
        return read(() -> rs.getShort(col));
    }

    public boolean getBoolean(String col) throws DBException {
        return read(() -> rs.getBoolean(col));
    }

    public double getDouble(String col) throws DBException {
        return read(() -> rs.getDouble(col));
    }

    public float getFloat(String col) throws DBException {
        return read(() -> rs.getFloat(col));
    }

    public Timestamp getTimestamp(String col) throws DBException {
        return read(() -> rs.getTimestamp(col));
    }

    public void close() {
        try {
            statement.close();
        } catch (SQLException ex) {
            // closing the statement closes the result set too; a failure leaves nothing to do
        }
    }
}
