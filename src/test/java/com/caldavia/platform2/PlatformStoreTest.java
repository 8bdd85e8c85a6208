/*
 * Checks the platform's key-value store, its log and message tables and the daily action key, all
 * against a fresh database in a temporary base dir. Each test starts the platform through
 * PlatformTestSupport and opens a statement on the platform database. Teardown disposes the
 * resources before destroying the platform, so the next test starts from a new base dir. The row
 * helper reads the table directly, so each assertion can compare what PlatformParam returns with
 * what is actually stored.
 */
package com.caldavia.platform2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caldavia.framework2.database.DBHelper;
import com.caldavia.framework2.database.DBResult;
import com.caldavia.framework2.database.DBStat;
import com.caldavia.framework2.database.DBValPair;
import com.caldavia.framework2.resource.ResPack;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PlatformStoreTest {

    private final ResPack res = new ResPack();
    private DBStat stat;

    @Before
    public void setUp() throws Exception {
        PlatformTestSupport.start();
        stat = res.getDBStat(PlatformDB.NAME);
    }

    @After
    public void tearDown() {
        res.disposeRes();
        PlatformParam.destroy();
    }

    /**
     * Reads store_value straight from platform_store without going through PlatformParam, so the
     * result shows what setStore wrote rather than what getStore has cached.
     */
    private String row(String key) throws Exception {
        return DBHelper.queryColString(stat, "platform_store", "store_value", "store_key='" + key + "'", null, null);
    }

    @Test
    public void setStoreInsertsUpdatesDeletesAndGetStoreCaches() throws Exception {
        PlatformParam.setStore(res, "k", "one");
        assertEquals("one", row("k"));
        PlatformParam.setStore(res, "k", "two");
        assertEquals("two", row("k"));
        // Setting the same key a second time updates its one row instead of adding another.
        assertEquals(1, DBHelper.count(stat, "platform_store", null));
        assertEquals("two", PlatformParam.getStore(res, "k"));
        // A null value deletes the row and leaves the table empty; getStore then returns null.
        PlatformParam.setStore(res, "k", null);
        assertEquals(0, DBHelper.count(stat, "platform_store", null));
        assertNull(PlatformParam.getStore(res, "k"));

        // A row written directly is picked up by the first getStore. After the table is emptied,
        // the same key still returns "db", which shows the value is served from the cache once it
        // has been read.
        DBHelper.insert(stat, "platform_store", new DBValPair[] { new DBValPair("store_key", "d"),
                new DBValPair("store_value", "db") });
        assertEquals("db", PlatformParam.getStore(res, "d"));
        DBHelper.delete(stat, "platform_store", null);
        assertEquals("db", PlatformParam.getStore(res, "d"));
        // A key that contains a quote yields null rather than an error.
        assertNull(PlatformParam.getStore(res, "it's"));
    }

    @Test
    public void logAndMessageWriteRows() throws Exception {
        assertTrue(PlatformLog.add(res, "a.app", "first"));
        assertTrue(PlatformLog.add(res, "a.app", "second", "u1"));
        assertTrue(PlatformMessage.add(res, "u1", "a.app", "hello"));
        assertTrue(PlatformMessage.add(res, "u2", "b.app", "hi", "g1"));
        // Rows are ordered by content, so logs come back as first, second and messages as hello,
        // hi, which keeps the concatenated string deterministic.
        DBResult rs = DBHelper.query(stat, "platform_log", new String[] { "log_id", "log_app", "log_user",
                "log_content", "log_time" }, null, null, "log_content");
        StringBuilder sb = new StringBuilder();
        while (rs.next()) {
            // Every id is 36 characters, the length of a hyphenated UUID string, and every row
            // gets a timestamp.
            assertEquals(36, rs.getString("log_id").length());
            assertTrue(rs.getTimestamp("log_time") != null);
            sb.append(rs.getString("log_app")).append(' ').append(rs.getString("log_user")).append(' ')
                    .append(rs.getString("log_content")).append(';');
        }
        rs.close();
        rs = DBHelper.query(stat, "platform_message", new String[] { "msg_id", "msg_app", "msg_user", "msg_group",
                "msg_content", "msg_time" }, null, null, "msg_content");
        while (rs.next()) {
            assertEquals(36, rs.getString("msg_id").length());
            assertTrue(rs.getTimestamp("msg_time") != null);
            sb.append(rs.getString("msg_app")).append(' ').append(rs.getString("msg_user")).append(' ')
                    .append(rs.getString("msg_group")).append(' ').append(rs.getString("msg_content")).append(';');
        }
        rs.close();
        // The three-argument log add leaves the user null, and the message added without a group
        // leaves msg_group null, which is why "null" appears in the expected text.
        assertEquals("a.app null first;a.app u1 second;a.app u1 null hello;b.app u2 g1 hi;", sb.toString());
    }

    @Test
    public void actionKeyIsSecretAndVerified() throws Exception {
        // Takes the first four hex digits of the MD5 of today's ISO date; %032x keeps leading
        // zeros, so the substring always has four digits.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(LocalDate.now().toString().getBytes(StandardCharsets.UTF_8));
        String dateKey = String.format("%032x", new BigInteger(1, md5)).substring(0, 4);
        String key = PlatformParam.getActionKey();
        // The action key must differ from that date-derived value, be four characters long and
        // verify itself. It must also reject a wrong four-character key, a longer string and null.
        assertNotEquals(dateKey, key);
        assertEquals(4, key.length());
        assertTrue(PlatformParam.verifyActionKey(key));
        assertFalse(PlatformParam.verifyActionKey("zzzz"));
        assertFalse(PlatformParam.verifyActionKey("Pirate"));
        assertFalse(PlatformParam.verifyActionKey(null));
    }
}
