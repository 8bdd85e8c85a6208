/*
 * Checks the platform store and the user cache against memcached at a fixed local address, and the
 * store without memcached. Store values use keys prefixed s| and users use u| holding a JSON array
 * of the row. With memcached, reads return what the cache holds, an entry deleted from the cache
 * is rebuilt on the next read, and setting null clears both the cache and the store.
 */
package com.caldavia.platform2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.caldavia.framework2.database.DBHelper;
import com.caldavia.framework2.database.DBValPair;
import com.caldavia.framework2.resource.ResPack;
import com.caldavia.platform2.cache.CacheUser;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.MemcachedClient;

import org.junit.After;
import org.junit.Test;

public class PlatformMemTest {

    private final ResPack res = new ResPack();
    /**
     * A nanoTime suffix keeps keys from clashing between runs that share one memcached.
     */
    private final String key = "k" + System.nanoTime();

    @After
    public void tearDown() {
        res.disposeRes();
        PlatformParam.destroy();
    }

    @Test
    public void storeLivesInMemcached() throws Exception {
        PlatformTestSupport.start("platform.mem.cache=127.0.0.1:11211");
        MemcachedClient mem = new MemcachedClient(AddrUtil.getAddresses("127.0.0.1:11211"));
        try {
            PlatformParam.setStore(res, key, "v1");
            assertEquals("v1", mem.get("s|" + key));
            // Changed directly in memcached; getStore then returns it, so reads go to the cache
            // first.
            mem.set("s|" + key, 60, "cached").get();
            assertEquals("cached", PlatformParam.getStore(res, key));

            PlatformParam.setStore(res, key, "v2");
            assertEquals("v2", mem.get("s|" + key));
            mem.delete("s|" + key).get();
            // After the cache entry is deleted, getStore still returns v2 and writes it back to
            // the cache.
            assertEquals("v2", PlatformParam.getStore(res, key));
            assertEquals("v2", mem.get("s|" + key));

            PlatformParam.setStore(res, key, null);
            assertNull(mem.get("s|" + key));
            assertNull(PlatformParam.getStore(res, key));

            String acc = Long.toString(System.nanoTime(), 36);
            DBHelper.insert(res.getDBStat(PlatformDB.NAME), PlatformDB.User.NAME, new DBValPair[] {
                    new DBValPair("user_acc", acc), new DBValPair("user_passwd", PlatformUser.createPasswordHash("p")),
                    new DBValPair("user_name", "Ann"), new DBValPair("user_version", 3L),
                    new DBValPair("user_disabled", 1) });
            assertEquals("Ann", CacheUser.i.get(res, acc).name);
            // The cached user row ends with version 3 and disabled 1, matching the inserted
            // values.
            assertEquals("[\"" + acc + "\",\"Ann\",null,null,null,null,null,3,1]", mem.get("u|" + acc));
            // Overwriting the cached row changes what CacheUser returns, so it reads the cache
            // before the database.
            mem.set("u|" + acc, 60, "[\"" + acc + "\",\"Bea\",null,null,null,null,null,4,0]").get();
            assertEquals("Bea", CacheUser.i.get(res, acc).name);
        } finally {
            mem.shutdown();
        }
    }

    @Test
    public void storeWorksWithoutMemcached() throws Exception {
        PlatformTestSupport.start();
        PlatformParam.setStore(res, key, "v1");
        PlatformParam.setStore(res, key, "v2");
        assertEquals("v2", PlatformParam.getStore(res, key));
        // Without the memcached setting, getMemConn still gives a cache that uses the same s|
        // keys.
        assertEquals("v2", res.getMemConn(PlatformMem.CACHE).get("s|" + key));
        PlatformParam.setStore(res, key, null);
        assertNull(PlatformParam.getStore(res, key));
        assertNull(res.getMemConn(PlatformMem.CACHE).get("s|" + key));
    }
}
