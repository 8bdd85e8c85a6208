/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.database;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds SQL from table, column and condition texts; every value of a DBValPair is bound as a
 * parameter. Dates are bound as timestamps (SQLite keeps them as milliseconds).
 */
public class DBHelper {

    public static int insert(DBStat stat, String table, DBValPair[] values) throws DBException {
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (DBValPair value : values) {
            cols.append(cols.length() == 0 ? "" : ",").append(value.getColName());
            marks.append(marks.length() == 0 ? "?" : ",?");
        }
        return execute(stat, "INSERT INTO " + table + " (" + cols + ") VALUES (" + marks + ")", values);
    }

    public static int update(DBStat stat, String table, DBValPair[] values, String where) throws DBException {
        StringBuilder sets = new StringBuilder();
        for (DBValPair value : values) {
            sets.append(sets.length() == 0 ? "" : ",").append(value.getColName()).append("=?");
        }
        return execute(stat, "UPDATE " + table + " SET " + sets + clause(" WHERE ", where), values);
    }

    public static int delete(DBStat stat, String table, String where) throws DBException {
        return execute(stat, "DELETE FROM " + table + clause(" WHERE ", where), new DBValPair[0]);
    }

    public static long count(DBStat stat, String table, String where) throws DBException {
        DBResult rs = select(stat, "SELECT COUNT(*) AS n FROM " + table + clause(" WHERE ", where));
        try {
            return rs.next() ? rs.getLong("n") : 0;
        } finally {
            rs.close();
        }
    }

    public static DBResult query(DBStat stat, String table, String[] cols, String where, String group, String order) throws DBException {
        return select(stat, selectSql(table, String.join(",", cols), where, group, order));
    }

    /**
     * Page numbers start at 0. Without an order the rows are ordered by the key column, so pages
     * do not overlap.
     */
    public static DBResult pageQuery(DBStat stat, String table, String[] cols, String where, String group, String order,
            String pkCol, int page, int size) throws DBException {
        String sql = selectSql(table, String.join(",", cols), where, group, order == null ? pkCol : order);
        return select(stat, sql + " LIMIT " + size + " OFFSET " + ((long) page * size));
    }

    /** The column of the first row, or null when there is none. */
    public static String queryColString(DBStat stat, String table, String col, String where, String group, String order) throws DBException {
        DBResult rs = query(stat, table, new String[] { col }, where, group, order);
        try {
            return rs.next() ? rs.getString(col) : null;
        } finally {
            rs.close();
        }
    }

    public static String buildSubQuery(DBStat stat, String table, String col, String where, String group, String order) {
        return "(" + selectSql(table, col, where, group, order) + ")";
    }

    public static String andWhereStr(DBStat stat, String where) {
        return where == null ? "" : " AND (" + where + ")";
    }

    /** A quoted SQL string literal, or NULL for null. */
    public static String formatSqlStr(DBStat stat, String str) {
        return str == null ? "NULL" : "'" + str.replace("'", "''") + "'";
    }

    /** A literal that compares with the dates insert and update store. */
    public static String toDateTimeString(DBStat stat, Date date) {
        if (stat.getConn().isSqlite()) return Long.toString(date.getTime());
        return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date) + "'";
    }

    private static String clause(String keyword, String text) {
        return text == null ? "" : keyword + text;
    }

    private static String selectSql(String table, String cols, String where, String group, String order) {
        return "SELECT " + cols + " FROM " + table + clause(" WHERE ", where) + clause(" GROUP BY ", group)
                + clause(" ORDER BY ", order);
    }

    private static DBResult select(DBStat stat, String sql) throws DBException {
        try {
            PreparedStatement ps = stat.getConn().getConnection().prepareStatement(sql);
            try {
                return new DBResult(ps, ps.executeQuery());
            } catch (SQLException ex) {
                ps.close();
                throw ex;
            }
        } catch (SQLException ex) {
            throw new DBException(ex);
        }
    }

    private static int execute(DBStat stat, String sql, DBValPair[] values) throws DBException {
        try (PreparedStatement ps = stat.getConn().getConnection().prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                Object value = values[i].getColValue();
                if (value instanceof DBValPair.NULL) {
                    ps.setNull(i + 1, ((DBValPair.NULL) value).sqlType);
                } else if (value == null) {
                    ps.setNull(i + 1, Types.NULL);
                } else if (value instanceof Date) {
                    ps.setTimestamp(i + 1, new Timestamp(((Date) value).getTime()));
                } else {
                    ps.setObject(i + 1, value);
                }
            }
            return ps.executeUpdate();
        } catch (SQLException ex) {
            throw new DBException(ex);
        }
    }
}
