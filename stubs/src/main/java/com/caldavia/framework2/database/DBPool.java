/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.database;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Named database settings; each ResPack opens its own connection from them.
 */
public class DBPool {

    private static final ConcurrentHashMap<String, String[]> configs = new ConcurrentHashMap<>();

    public static void init(String name, String url, String user, String password) {
        configs.put(name, new String[] { url, user, password });
    }

    public static void destroy(String name) {
        configs.remove(name);
    }

    public static DBConn open(String name) throws DBException {
        String[] config = configs.get(name);
        if (config == null) throw new DBException("no database named " + name);
        Properties props = new Properties();
        if (config[1] != null) props.setProperty("user", config[1]);
        if (config[2] != null) props.setProperty("password", config[2]);
        boolean sqlite = config[0].startsWith("jdbc:sqlite:");
        if (sqlite) props.setProperty("busy_timeout", "30000");
        try {
            return new DBConn(DriverManager.getConnection(config[0], props), sqlite);
        } catch (SQLException ex) {
            throw new DBException(ex);
        }
    }
}
