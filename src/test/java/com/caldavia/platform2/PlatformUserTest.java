/*
 * Checks password hashing, login verification and the where clause that selects users holding a
 * permission, against a platform database set up afresh for each test. Verification relies on the
 * admin account created at initialization, whose stored hash equals createPasswordHash("admin").
 * The permission test inserts users, direct grants, group grants and memberships, then runs the
 * generated clause as a query on platform_user.
 */
package com.caldavia.platform2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caldavia.framework2.database.DBHelper;
import com.caldavia.framework2.database.DBResult;
import com.caldavia.framework2.database.DBStat;
import com.caldavia.framework2.database.DBValPair;
import com.caldavia.framework2.resource.ResPack;
import com.caldavia.framework2.tool.ToolStr;

import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PlatformUserTest {

    private final ResPack res = new ResPack();

    @Before
    public void setUp() throws Exception {
        PlatformTestSupport.start();
    }

    @After
    public void tearDown() {
        res.disposeRes();
        PlatformParam.destroy();
    }

    @Test
    public void createPasswordHashByLength() {
        // The stored form is MD5 of a SHA digest. A plain password is SHA-hashed first and a SHA
        // digest is taken as already hashed, but an MD5 digest is treated as plain text and hashed
        // again; null counts as the empty string.
        String sha = ToolStr.SHA("secret");
        assertEquals(ToolStr.MD5(sha), PlatformUser.createPasswordHash("secret"));
        assertEquals(ToolStr.MD5(sha), PlatformUser.createPasswordHash(sha));
        String md5 = ToolStr.MD5("x");
        assertEquals(ToolStr.MD5(ToolStr.SHA(md5)), PlatformUser.createPasswordHash(md5));
        assertEquals(ToolStr.MD5(ToolStr.SHA("")), PlatformUser.createPasswordHash(null));
    }

    @Test
    public void verifyUserPlainAndHashed() {
        String hash = PlatformUser.getPasswordHash(res, "admin");
        assertEquals(PlatformUser.createPasswordHash("admin"), hash);
        assertTrue(PlatformUser.verifyUser(res, "admin", "admin"));
        // With the final flag true, the argument is compared to the stored hash as it is, so the
        // hash passes. Without the flag the hash is treated as a password, hashed again and fails,
        // while the plain or SHA-hashed password passes.
        assertTrue(PlatformUser.verifyUser(res, "admin", hash, true));
        assertFalse(PlatformUser.verifyUser(res, "admin", hash));
        assertTrue(PlatformUser.verifyUser(res, "admin", ToolStr.SHA("admin")));
        assertFalse(PlatformUser.verifyUser(res, "admin", "Admin"));
        // Case matters, and a plain password is refused when the flag says it is a hash.
        assertFalse(PlatformUser.verifyUser(res, "admin", "admin", true));
        assertFalse(PlatformUser.verifyUser(res, "nobody", "admin"));
        // An account name holding quotes and an OR clause matches no user.
        assertFalse(PlatformUser.verifyUser(res, "admin' OR '1'='1", "x"));
        assertNull(PlatformUser.getPasswordHash(res, "nobody"));
    }

    /**
     * Inserts one row made of two column/value pairs into the given table.
     */
    private static void ins(DBStat stat, String table, String a, String b, String c, String d) throws Exception {
        DBHelper.insert(stat, table, new DBValPair[] { new DBValPair(a, b), new DBValPair(c, d) });
    }

    @Test
    public void authUserWhereStrFindsDirectGroupAndAdminOnly() throws Exception {
        DBStat stat = res.getDBStat(PlatformDB.NAME);
        for (String u : "direct,ingroup,admin2,admgroup,other,none".split(",")) {
            DBHelper.insert(stat, "platform_user", new DBValPair[] { new DBValPair("user_acc", u),
                    new DBValPair("user_passwd", ""), new DBValPair("user_name", u),
                    new DBValPair("user_version", 0), new DBValPair("user_disabled", 0) });
        }
        ins(stat, "platform_user_auth", "user_acc", "direct", "auth_code", "x.use");
        ins(stat, "platform_user_auth", "user_acc", "admin2", "auth_code", "platform.admin");
        ins(stat, "platform_user_auth", "user_acc", "other", "auth_code", "x.other");
        ins(stat, "platform_group_auth", "grp_code", "g1", "auth_code", "x.use");
        ins(stat, "platform_group_auth", "grp_code", "g2", "auth_code", "platform.admin");
        ins(stat, "platform_group_auth", "grp_code", "g3", "auth_code", "x.other");
        ins(stat, "platform_group_user", "grp_code", "g1", "user_acc", "ingroup");
        ins(stat, "platform_group_user", "grp_code", "g2", "user_acc", "admgroup");
        ins(stat, "platform_group_user", "grp_code", "g3", "user_acc", "other");
        // Expected: direct (its own x.use grant), ingroup (through g1), admin2 and admgroup
        // (platform.admin held directly or through g2), and the seeded admin account. The account
        // other holds only x.other, and none has no grant at all.
        DBResult rs = DBHelper.query(stat, "platform_user", new String[] { "user_acc" },
                PlatformUser.getAuthUserWhereStr(stat, "x.use"), null, null);
        TreeSet<String> found = new TreeSet<>();
        while (rs.next()) {
            found.add(rs.getString("user_acc"));
        }
        rs.close();
        assertEquals("[admgroup, admin, admin2, direct, ingroup]", found.toString());
    }
}
