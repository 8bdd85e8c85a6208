/*
 * Starts the platform on SQLite and checks what init creates: the data.db file, every platform
 * table, an admin account with the localized name and the admin auth, and the platform version
 * row. A second init must not add another user. After destroy the platform app is gone and no
 * platform connection can be had. The other test checks that the admin password setting replaces
 * the default.
 */
package com.caldavia.platform2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.caldavia.framework2.database.DBException;
import com.caldavia.framework2.database.DBHelper;
import com.caldavia.framework2.database.DBResult;
import com.caldavia.framework2.database.DBStat;
import com.caldavia.framework2.resource.ResPack;
import com.caldavia.platform2.lang.PlatformLang;

import java.io.File;
import java.util.Locale;

import org.junit.Test;

public class PlatformParamTest {

    @Test
    public void initCreatesTablesAdminAndVersionOnSqlite() throws Exception {
        File base = PlatformTestSupport.start("platform.debug", "platform.locale=zh_CN");
        ResPack res = new ResPack();
        try {
            assertTrue(PlatformConst.getDebug());
            assertTrue(new File(base, "data.db").exists());
            DBStat stat = res.getDBStat(PlatformDB.NAME);
            for (String table : new String[] { "platform_group", "platform_group_auth", "platform_group_user",
                    "platform_message", "platform_store", "platform_log", "platform_user", "platform_user_auth",
                    "platform_user_nav", "platform_user_rem", "platform_version" }) {
                // The 1=0 condition matches no rows; the count only proves that the table exists.
                assertEquals(table, 0, DBHelper.count(stat, table, "1=0"));
            }
            // With no password setting, the admin password is admin.
            assertTrue(PlatformUser.verifyUser(res, "admin", "admin"));
            String name = DBHelper.queryColString(stat, "platform_user", "user_name", "user_acc='admin'", null, null);
            assertEquals(PlatformLang.i.map(Locale.SIMPLIFIED_CHINESE).get(PlatformLang.ADMIN_NAME), name);
            // The zh_CN locale setting picks the Chinese admin name.
            assertEquals("管理员", name);
            assertEquals(1, DBHelper.count(stat, "platform_user_auth", "user_acc='admin' AND auth_code='platform.admin'"));
            DBResult rs = DBHelper.query(stat, "platform_version", new String[] { "version_number" }, "version_app='platform'", null, null);
            assertTrue(rs.next());
            // 20301 is 2.3.1 in parseVersion's two-digits-per-part form.
            assertEquals(20301, rs.getInt("version_number"));
            rs.close();
            res.disposeRes();

            PlatformParam.destroy();
            PlatformParam.init();
            // Running init again keeps the single admin row instead of adding another.
            assertEquals(1, DBHelper.count(res.getDBStat(PlatformDB.NAME), "platform_user", null));
        } finally {
            res.disposeRes();
            PlatformParam.destroy();
        }
        assertEquals(null, PlatformApp.getApp(PlatformApp.CODE));
        assertThrows(DBException.class, () -> new ResPack().getDBStat(PlatformDB.NAME));
    }

    @Test
    public void adminPasswordFromSetting() throws Exception {
        PlatformTestSupport.start("platform.admin.password=s3cret");
        ResPack res = new ResPack();
        try {
            assertTrue(PlatformUser.verifyUser(res, "admin", "s3cret"));
            assertFalse(PlatformUser.verifyUser(res, "admin", "admin"));
        } finally {
            res.disposeRes();
            PlatformParam.destroy();
            // The setting is cleared so later starts fall back to the default password.
            PlatformParam.getPropInstance().set("platform.admin.password", null);
        }
    }
}
