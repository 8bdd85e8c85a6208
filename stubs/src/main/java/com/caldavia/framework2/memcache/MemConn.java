/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.memcache;

import net.spy.memcached.MemcachedClient;

import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A string store with expiry: memcached through spymemcached, or an in-process map with the same
 * rules when no server is named. A server that cannot be reached reads as empty.
 */
public class MemConn {

    private final MemcachedClient client;
    private final ConcurrentHashMap<String, Object[]> local = new ConcurrentHashMap<>();

    MemConn(MemcachedClient client) {
        this.client = client;
    }

    public String get(String key) {
        if (client != null) {
            try {
                return (String) client.get(key);
            } catch (RuntimeException ex) {
                Logger.getLogger(MemConn.class.getName()).log(Level.WARNING, null, ex);
                return null;
            }
        }
        Object[] entry = local.get(key);
        if (entry == null) return null;
        if ((Long) entry[1] < System.currentTimeMillis()) {
            local.remove(key, entry);
            return null;
        }
        return (String) entry[0];
    }

    /** seconds 0 keeps the value until it is deleted. */
    public boolean set(String key, String value, int seconds) {
        if (client != null) {
            try {
                return client.set(key, seconds, value).get();
            } catch (Exception ex) {
                Logger.getLogger(MemConn.class.getName()).log(Level.WARNING, null, ex);
                return false;
            }
        }
        long expiry = seconds == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + seconds * 1000L;
        local.put(key, new Object[] { value, expiry });
        return true;
    }

    public boolean del(String key) {
        if (client != null) {
            try {
                return client.delete(key).get();
            } catch (Exception ex) {
                Logger.getLogger(MemConn.class.getName()).log(Level.WARNING, null, ex);
                return false;
            }
        }
        return local.remove(key) != null;
    }

    void close() {
        if (client != null) client.shutdown();
    }
}
