/*
 * Checks the record caches for users, groups, permissions, memberships and navigation: each loads
 * from its table on the first get and then answers from memory. The test fills the tables, reads
 * every cache, empties every table and reads again, expecting identical results, then asks for
 * unknown codes. tearDown clears the URL converters registered on the shared PlatformUrl instance
 * before destroying the platform.
 */
package com.caldavia.platform2.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caldavia.framework2.database.DBHelper;
import com.caldavia.framework2.database.DBStat;
import com.caldavia.framework2.database.DBValPair;
import com.caldavia.framework2.resource.ResPack;
import com.caldavia.platform2.PlatformDB;
import com.caldavia.platform2.PlatformParam;
import com.caldavia.platform2.PlatformTestSupport;
import com.caldavia.platform2.PlatformUrl;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CacheTest {

    private final ResPack res = new ResPack();
    private DBStat stat;

    @Before
    public void setUp() throws Exception {
        PlatformTestSupport.start();
        stat = res.getDBStat(PlatformDB.NAME);
    }

    @After
    public void tearDown() {
        PlatformUrl.i.clearConverters();
        res.disposeRes();
        PlatformParam.destroy();
    }

    /**
     * Pairs alternate column name and value, and integer division drops a trailing unpaired name.
     */
    private void ins(String table, Object... pairs) throws Exception {
        DBValPair[] values = new DBValPair[pairs.length / 2];
        for (int j = 0; j < values.length; j++) {
            values[j] = new DBValPair((String) pairs[2 * j], pairs[2 * j + 1]);
        }
        DBHelper.insert(stat, table, values);
    }

    /**
     * Flattens every field and the three avatar URLs into one string, so a whole record compares
     * in a single assertion.
     */
    private String user(String code) {
        CacheUser.UserObj u = CacheUser.i.get(res, code);
        return u.account + "|" + u.name + "|" + u.phone + "|" + u.mail + "|" + u.version + "|" + u.disabled + "|"
                + u.getAvatar20Url() + "|" + u.getAvatar50Url() + "|" + u.getAvatar200Url();
    }

    private String group(String code) {
        CacheGroup.GroupObj g = CacheGroup.i.get(res, code);
        return g.code + "|" + g.name + "|" + g.version + "|" + g.getAvatar20Url() + "|" + g.getAvatar50Url() + "|"
                + g.getAvatar200Url();
    }

    private String lists() {
        return CacheUserAuth.i.get(res, "u1") + " " + CacheGroupUser.i.get(res, "g1") + " "
                + CacheUserGroup.i.get(res, "u1") + " " + CacheUserNav.i.get(res, "u1");
    }

    @Test
    public void recordsLoadFromTablesThenFromCache() throws Exception {
        // Registers "f:" to map to "/files/", so a stored "f:a20.png" with version 7 becomes
        // "/files/a20.png?7". A value without a registered prefix, such as "x.png", and an empty
        // avatar both fall back to the default image.
        PlatformUrl.i.putConverter("f:", "/files/");
        ins("platform_user", "user_acc", "u1", "user_passwd", "", "user_name", "Ann", "user_phone", "123",
                "user_mail", "a@b", "user_avatar20", "f:a20.png", "user_avatar50", "x.png", "user_version", 7,
                "user_disabled", 1);
        ins("platform_group", "grp_code", "g1", "grp_name", "G", "grp_avatar200", "f:g.png", "grp_version", 3);
        // u1 is in g1 and g2; u2 is only in g1.
        for (String[] r : new String[][] { { "u1", "g1" }, { "u2", "g1" }, { "u1", "g2" } }) {
            ins("platform_group_user", "user_acc", r[0], "grp_code", r[1]);
        }
        ins("platform_user_auth", "user_acc", "u1", "auth_code", "m.own");
        ins("platform_user_auth", "user_acc", "u1", "auth_code", "z.both");
        ins("platform_group_auth", "grp_code", "g1", "auth_code", "z.both");
        ins("platform_group_auth", "grp_code", "g1", "auth_code", "a.grp");
        ins("platform_group_auth", "grp_code", "g2", "auth_code", "a.grp");
        // g9 has no members, so b.not must not reach any user.
        ins("platform_group_auth", "grp_code", "g9", "auth_code", "b.not");
        // The times are inserted out of order, yet the nav list comes back oldest first: c.app
        // (1000), b.app (3000), a.app (5000).
        ins("platform_user_nav", "user_acc", "u1", "nav_app", "b.app", "nav_time", new Date(3000));
        ins("platform_user_nav", "user_acc", "u1", "nav_app", "a.app", "nav_time", new Date(5000));
        ins("platform_user_nav", "user_acc", "u1", "nav_app", "c.app", "nav_time", new Date(1000));
        ins("platform_user_nav", "user_acc", "u2", "nav_app", "d.app", "nav_time", new Date(2000));

        String u1 = "u1|Ann|123|a@b|7|true|/files/a20.png?7|/img/avatar50.png|/img/avatar200.png";
        String g1 = "g1|G|3|/img/group20.png|/img/group50.png|/files/g.png?3";
        assertEquals(u1, user("u1"));
        assertEquals(g1, group("g1"));
        // u1's own permissions come first, in either order, followed by a.grp once even though
        // both of its groups grant it. z.both, held directly and through g1, is not repeated.
        List<String> auths = CacheUserAuth.i.get(res, "u1");
        assertEquals(3, auths.size());
        assertEquals(new HashSet<>(List.of("m.own", "z.both")), new HashSet<>(auths.subList(0, 2)));
        String lists = "[" + String.join(", ", auths) + "] [u1, u2] [g1, g2] [c.app, b.app, a.app]";
        assertEquals(lists, lists());

        // With every table emptied, the same answers can only come from the caches.
        for (String t : "platform_user,platform_group,platform_group_user,platform_user_auth,platform_group_auth,platform_user_nav".split(",")) {
            DBHelper.delete(stat, t, null);
        }
        assertEquals(u1, user("u1"));
        assertEquals(g1, group("g1"));
        assertEquals(lists, lists());

        // Unknown codes give an empty record with default avatars, version 0 and not disabled, and
        // empty lists rather than null.
        assertEquals("null|null|null|null|0|false|/img/avatar20.png|/img/avatar50.png|/img/avatar200.png", user("u9"));
        assertEquals("null|null|0|/img/group20.png|/img/group50.png|/img/group200.png", group("g9"));
        assertTrue(CacheUserAuth.i.get(res, "u9").isEmpty() && CacheGroupUser.i.get(res, "g9").isEmpty()
                && CacheUserGroup.i.get(res, "u9").isEmpty() && CacheUserNav.i.get(res, "u9").isEmpty());
    }
}
