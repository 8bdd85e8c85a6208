/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.resource;

import com.caldavia.framework2.database.DBConn;
import com.caldavia.framework2.database.DBException;
import com.caldavia.framework2.database.DBPool;
import com.caldavia.framework2.database.DBStat;
import com.caldavia.framework2.memcache.MemConn;
import com.caldavia.framework2.memcache.MemPool;

import java.util.HashMap;

/**
 * The resources of one job: a connection per database name, opened on first use and closed by
 * disposeRes().
 */
public class ResPack {

    private final HashMap<String, DBStat> stats = new HashMap<>();

    public DBConn getDBConn(String name) throws DBException {
        return getDBStat(name).getConn();
    }

    public DBStat getDBStat(String name) throws DBException {
        DBStat stat = stats.get(name);
        if (stat == null) {
            stat = new DBStat(DBPool.open(name));
            stats.put(name, stat);
        }
        return stat;
    }

    public MemConn getMemConn(String name) {
        return MemPool.get(name);
    }

    public void disposeRes() {
        for (DBStat stat : stats.values()) {
            stat.getConn().close();
        }
        stats.clear();
    }
}
