package com.caldavia.platform2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.caldavia.framework2.database.DBCreator;
import com.caldavia.framework2.database.DBHelper;
import com.caldavia.framework2.database.DBStat;
import com.caldavia.framework2.resource.ResPack;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;

public class PlatformAppTest {

    public static class Item {
        public static final String NAME = "t_item";

        public static class Cols {
            public static final String ID_C_PK = "item_id";
        }
    }

    private final List<String> events = new ArrayList<>();

    /**
     * Builds an app with the given code and version, the table t_item and one upgrade for each
     * number in upgrades. Each upgrade records run and its number in events when it runs.
     */
    private PlatformApp.AppObj app(String code, int version, int... upgrades) {
        return new PlatformApp.AppSimpleObj(code, code, null, null, null, version) {
            @Override
            public DBCreator.DBTable[] getAppTables() {
                return new DBCreator.DBTable[] { DBCreator.convert(Item.class) };
            }

            @Override
            public PlatformApp.UpgradeObj[] getAppUpgrades() {
                PlatformApp.UpgradeObj[] objs = new PlatformApp.UpgradeObj[upgrades.length];
                for (int j = 0; j < upgrades.length; j++) {
                    // Copied into a local so the anonymous upgrade can capture it.
                    int v = upgrades[j];
                    objs[j] = new PlatformApp.UpgradeObj() {
                        public int getVersion() {
                            return v;
                        }

                        public void doUpgrade(ResPack res, DBStat stat) {
                            events.add("run " + v);
                        }
                    };
                }
                return objs;
            }
        };
    }

    private static String codes() {
        return PlatformApp.getAppList().stream().map(PlatformApp.AppObj::getAppCode).collect(Collectors.joining(","));
    }

    @After
    public void tearDown() {
        // Upgrade listeners are static, so they are cleared to keep tests independent.
        PlatformApp.clearUpgradeListeners();
        PlatformParam.destroy();
    }

    @Test
    public void addAppCreatesTablesThenUpgradesAboveStoredVersion() throws Exception {
        PlatformTestSupport.start();
        PlatformApp.addUpgradeListener((code, from, to) -> events.add(code + " " + from + ">" + to));
        PlatformApp.addUpgradeListener((code, from, to) -> events.add("2nd " + from + ">" + to));
        ResPack res = new ResPack();
        try {
            DBStat stat = res.getDBStat(PlatformDB.NAME);
            PlatformApp.AppObj v1 = app("t.app", 1, 1);
            PlatformApp.addApp(v1);
            assertEquals(0, DBHelper.count(stat, Item.NAME, null));
            assertEquals("1", DBHelper.queryColString(stat, "platform_version", "version_number", "version_app='t.app'", null, null));
            // A fresh install reports from -1 to 1 to both listeners in the order they were added,
            // but upgrade 1 is not run; creating the tables stands in for it.
            assertEquals("[t.app -1>1, 2nd -1>1]", events.toString());
            assertSame(v1, PlatformApp.getApp("t.app"));
            PlatformApp.removeApp(v1);
            assertNull(PlatformApp.getApp("t.app"));
            assertEquals("platform", codes());

            events.clear();
            PlatformApp.AppObj v4 = app("t.app", 4, 1, 2, 3);
            PlatformApp.addApp(v4);
            // With version 1 stored, upgrades 2 and 3 run, each after both listeners; upgrade 1 is
            // skipped and there is none for 4, yet the stored version becomes 4.
            assertEquals("[t.app 1>2, 2nd 1>2, run 2, t.app 2>3, 2nd 2>3, run 3]", events.toString());
            assertEquals("4", DBHelper.queryColString(stat, "platform_version", "version_number", "version_app='t.app'", null, null));
            PlatformApp.removeApp(v4);
            events.clear();
            // Version 4 is stored now, so nothing runs, not even the upgrade for 4.
            PlatformApp.addApp(app("t.app", 4, 1, 2, 3, 4));
            assertEquals("[]", events.toString());

            PlatformApp.addApp(app("a.app", 0));
            // The app list comes back in code order and includes the platform's own app.
            assertEquals("a.app,platform,t.app", codes());
            // Removal by code works as well as removal by object.
            PlatformApp.removeApp("t.app");
            assertNull(PlatformApp.getApp("t.app"));
            assertEquals("a.app,platform", codes());
            PlatformApp.removeApp("a.app");
        } finally {
            res.disposeRes();
        }
    }

    @Test
    public void parseVersionBothWays() {
        // Each part takes two decimal digits: 2.3.1 gives 2*10000 + 3*100 + 1 = 20301.
        assertEquals(20301, PlatformApp.parseVersion("2.3.1"));
        assertEquals("2.3.1", PlatformApp.parseVersion(20301));
        assertEquals("0.10.5", PlatformApp.parseVersion(PlatformApp.parseVersion("0.10.5")));
        // Parts count from the right, so 2.3 gives 2*100 + 3 = 203.
        assertEquals(203, PlatformApp.parseVersion("2.3"));
        // A non-numeric part makes the parse throw.
        assertThrows(NumberFormatException.class, () -> PlatformApp.parseVersion("2.x.1"));
    }
}
