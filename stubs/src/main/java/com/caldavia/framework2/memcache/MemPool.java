/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.memcache;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.MemcachedClient;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public class MemPool {

    private static final ConcurrentHashMap<String, MemConn> conns = new ConcurrentHashMap<>();

    /**
     * servers: "host:port" entries split by spaces or commas, served by memcached; null or empty
     * gives an in-process store.
     */
    public static void init(String name, String servers) throws IOException {
        MemcachedClient client = null;
        if (servers != null && !servers.trim().isEmpty()) {
            client = new MemcachedClient(AddrUtil.getAddresses(servers.trim()));
        }
        MemConn old = conns.put(name, new MemConn(client));
        if (old != null) old.close();
    }

    public static void destroy(String name) {
        MemConn old = conns.remove(name);
        if (old != null) old.close();
    }

    /** The store of that name, or null when none is open. */
    public static MemConn get(String name) {
        return conns.get(name);
    }
}
