/*
 * Keeps the registry of installed apps and brings each app's database data up to the app's
 * declared version when it is registered. addApp opens a ResPack and reads the app's row in
 * platform_version. With no row it runs doFirstInit and inserts one; with a lower stored number it
 * runs each pending UpgradeObj in turn and then updates the row, notifying UpgradeListeners before
 * each step. Only after that database work succeeds is the app stored in appMap and inserted into
 * appList, which is kept sorted by code. AppObj and AuthObj describe apps and their permissions,
 * resolving texts through an optional LangPack, while AppKey packs RSA-protected license content
 * as a positional JSON array.
 */
package com.caldavia.platform2;

import com.caldavia.framework2.constant.ConstFramework;
import com.caldavia.framework2.crypto.BASE64;
import com.caldavia.framework2.crypto.RSA;
import com.caldavia.framework2.database.DBCreator;
import com.caldavia.framework2.database.DBException;
import com.caldavia.framework2.database.DBHelper;
import com.caldavia.framework2.database.DBResult;
import com.caldavia.framework2.database.DBStat;
import com.caldavia.framework2.database.DBValPair;
import com.caldavia.framework2.json.JSONArray;
import com.caldavia.framework2.json.JSONException;
import com.caldavia.framework2.lang.LangPack;
import com.caldavia.framework2.resource.ResPack;
import com.caldavia.platform2.lang.PlatformLang;
import com.caldavia.platform2.resource.ResPlatform;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PlatformApp {

    /**
     * Packed as major*10000 + minor*100 + patch, so 20301 is rendered by parseVersion(int) as
     * "2.3.1".
     */
    public static final int VERSION = 20301;
    /**
     * VERSION is a compile-time constant, so it already holds its value when this initializer
     * calls parseVersion during class initialization.
     */
    public static final String VERSION_STR = parseVersion(VERSION);

    public static final String CODE = "platform"; // 此处必须是platform
    public static final String ADMIN = CODE + ".admin"; // 平台授权管理
    /**
     * Sorted by app code in ascending order by addApp; every access in this class synchronizes on
     * the list itself.
     */
    private static final ArrayList<AppObj> appList = new ArrayList<>();
    /**
     * Keyed by app code; guarded by synchronizing on the map itself, separately from appList.
     */
    private static final HashMap<String, AppObj> appMap = new HashMap<>();
    /**
     * Guarded by synchronizing on the list itself; listeners are invoked while that lock is held.
     */
    private static final ArrayList<UpgradeListener> upgradeListeners = new ArrayList<>(); // 数据库版本升级监听器

    /**
     * data holds the JSON of an AppKeyContent encrypted with a private key, and sign is a
     * signature over those encrypted bytes, both produced by gen.
     */
    public static class AppKey {

        /**
         * Each field has a fixed slot in the JSON array: code through port take indexes 0 to 7,
         * and any further entries become params.
         */
        public static class AppKeyContent {

            public String code;
            public String expiry;
            public String pid;
            public String pin;
            public String sn;
            public String mac;
            public String hardware;
            public int port;
            public String[] params;

            @Override
            public String toString() {
                return AppKeyContent.toJson(AppKeyContent.this).toString();
            }

            /**
             * Returns null when no params were read or the index is at or past the end of params.
             */
            public String getParam(int index) {
                if (params != null && index < params.length) {
                    return params[index];
                }
                return null;
            }

            /**
             * Slots 0 to 7 must all be present with the right types, or the JSONException makes
             * this return null. A 10-element array gives params of length 2, taken from indexes 8
             * and 9.
             */
            public static AppKeyContent fromJson(JSONArray arr) {
                try {
                    AppKeyContent content = new AppKeyContent();
                    content.code = arr.getString(0);
                    content.expiry = arr.getString(1);
                    content.pid = arr.getString(2);
                    content.pin = arr.getString(3);
                    content.sn = arr.getString(4);
                    content.mac = arr.getString(5);
                    content.hardware = arr.getString(6);
                    content.port = arr.getInteger(7);
                    if (arr.length() > 8) {
                        content.params = new String[arr.length() - 8];
                        for (int i = 0; i < content.params.length; i++) {
                            content.params[i] = arr.getString(i + 8);
                        }
                    }
                    return content;
                } catch (JSONException ex) {
                    return null;
                }
            }

            /**
             * Writes the slots in the same order that fromJson reads them, so the two stay
             * inverse; params are appended only when non-null.
             */
            public static JSONArray toJson(AppKeyContent content) {
                JSONArray arr = new JSONArray(true);
                arr.put(content.code);
                arr.put(content.expiry);
                arr.put(content.pid);
                arr.put(content.pin);
                arr.put(content.sn);
                arr.put(content.mac);
                arr.put(content.hardware);
                arr.put(content.port);
                if (content.params != null) {
                    for (String param : content.params) {
                        arr.put(param);
                    }
                }
                return arr;
            }

        }

        public String sign;
        public byte[] data;

        public AppKey() {
        }

        public AppKey(String sign, byte[] data) {
            this.sign = sign;
            this.data = data;
        }

        /**
         * The signature is checked against the encrypted bytes before decrypting. A missing sign
         * or data, a failed check, or any exception while decrypting or parsing all yield null.
         */
        public AppKeyContent getContent(String publicKey) {
            try {
                if (sign == null || data == null || !RSA.verifyByPublicKey(data, publicKey, sign)) {
                    return null;
                }
                byte[] datas = RSA.decryptByPublicKey(data, publicKey);
                String jsonStr = new String(datas);
                return AppKeyContent.fromJson(new JSONArray(jsonStr, true));
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * Encrypts with the private key and then signs the ciphertext, so getContent can verify
         * and decrypt with the matching public key.
         */
        public static AppKey gen(String privateKey, AppKeyContent content) {
            byte[] data = content.toString().getBytes();
            AppKey key = new AppKey();
            key.data = RSA.encryptByPrivateKey(data, privateKey);
            key.sign = RSA.signByPrivateKey(key.data, privateKey);
            return key;
        }

        /**
         * Reverses genClientKey: decodes Base64, decrypts with the private key and parses using
         * the ConstFramework charset; returns null on any failure.
         */
        public static AppKeyContent getClientContent(String privateKey, String clientKey) {
            try {
                byte[] password = BASE64.decode(clientKey);
                byte[] datas = RSA.decryptByPrivateKey(password, privateKey);
                String jsonStr = new String(datas, ConstFramework.getCharset());
                return AppKeyContent.fromJson(new JSONArray(jsonStr, true));
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * Works in the opposite direction from gen: the content is encrypted with the public key
         * so that only the private key can read it, then Base64-encoded into text. Returns null on
         * any exception.
         */
        public static String genClientKey(String publicKey, AppKeyContent content) {
            try {
                String jsonStr = AppKeyContent.toJson(content).toString();
                byte[] datas = RSA.encryptByPublicKey(jsonStr.getBytes(ConstFramework.getCharset()), publicKey);
                String publicKeyBase64 = BASE64.encode(datas);
                return publicKeyBase64;
            } catch (Exception ex) {
                return null;
            }
        }

    }

    // 系统app(JAVA只能默认初始化可用，不再支持版本升级)
    private static final class PlatformAppObj extends PlatformApp.AppSimpleObj {

        /**
         * Created or checked in this order by the inherited doFirstInit during the platform's
         * first registration.
         */
        private static final DBCreator.DBTable[] TABLES = new DBCreator.DBTable[]{
                PlatformDB.Group.getTable(),
                PlatformDB.GroupAuth.getTable(),
                PlatformDB.GroupUser.getTable(),
                PlatformDB.Message.getTable(),
                PlatformDB.Store.getTable(),
                PlatformDB.Log.getTable(),
                PlatformDB.User.getTable(),
                PlatformDB.UserAuth.getTable(),
                PlatformDB.UserNav.getTable(),
                PlatformDB.UserRem.getTable()
        };

        public PlatformAppObj() {
            // The URL is null, and the name and intro are keys looked up in PlatformLang. The
            // constructor also registers the ADMIN permission for this app.
            super(PlatformLang.i, PlatformApp.CODE, "PLANTFORM_NAME", null, "PLANTFORM_INTRO");
            addAuth(new AuthSimpleObj(PlatformLang.i, PlatformApp.ADMIN, "ADMIN_NAME", "ADMIN_INTRO"));
        }

        @Override
        public String getAppIconUrl() {
            return PlatformUrl.i.jointBaseImg("platformicon.png");
        }

        @Override
        public String getAppNavIconUrl() {
            return PlatformUrl.i.jointBaseImg("platformnav.png");
        }

        @Override
        public DBCreator.DBTable[] getAppTables() {
            return TABLES;
        }

        @Override
        public void doFirstInit(ResPack res, DBStat stat) throws DBException {
            // Runs the table checks first, so platform_user and platform_user_auth exist before
            // the inserts below.
            super.doFirstInit(res, stat);
            // 创建平台主要管理员admin
            String adminAccount = "admin";
            // The property lookup supplies the initial password, with a fallback when the property
            // is absent.
            String adminPassword = PlatformParam.getProp("platform.admin.password", "admin");
            String adminWhereStr = "user_acc=" + DBHelper.formatSqlStr(stat, adminAccount);
            // Inserts only when no row for this account exists, so an existing admin account is
            // neither duplicated nor reset.
            if (DBHelper.count(stat, "platform_user", adminWhereStr) == 0) {
                // The display name comes from the lang pack in the locale set in PlatformConst.
                String adminName = PlatformLang.i.map(PlatformConst.getLocale()).get("ADMIN_NAME");
                DBValPair[] values = new DBValPair[]{
                    new DBValPair("user_acc", adminAccount),
                    new DBValPair("user_name", adminName),
                    new DBValPair("user_passwd", PlatformUser.createPasswordHash(adminPassword)),
                    new DBValPair("user_disabled", PlatformDB.FALSE),
                    new DBValPair("user_version", 0)
                };
                DBHelper.insert(stat, "platform_user", values);
                values = new DBValPair[]{
                    new DBValPair("user_acc", adminAccount),
                    new DBValPair("auth_code", PlatformApp.ADMIN)
                };
                // Grants the new admin account the ADMIN permission registered in the constructor.
                DBHelper.insert(stat, "platform_user_auth", values);
            }
        }

        @Override
        public int getVersion() {
            // This class supplies no upgrades, so a higher VERSION only raises the stored number
            // in addApp.
            return VERSION;
        }

    }
    /**
     * Created during class initialization, after the static collections declared above.
     */
    public final static AppObj i = new PlatformAppObj();

    public static abstract class AppObj {

        /**
         * Used when an app declares no version of its own.
         */
        public static final int DEFAULT_VERSION = 0;
        /**
         * Marks that platform_version has no row for the app, which triggers first initialization
         * in addApp.
         */
        public static final int NONE_VERSION = -1;
        /**
         * Permissions in the order they were added; this list is not synchronized.
         */
        private final ArrayList<AuthObj> auths = new ArrayList<>();

        public ArrayList<AuthObj> getAuths() {
            return auths;
        }

        public void addAuth(AuthObj auth) {
            auths.add(auth);
        }
        
        public int getVersion() {
            return DEFAULT_VERSION;
        }

        public abstract String getAppIconUrl();

        public abstract String getAppNavIconUrl();

        public abstract String getAppUrl();

        public abstract String getAppCode();

        public abstract String getAppName(ResPlatform res);

        public abstract String getAppName(Locale locale);

        public abstract String getAppName(Enumeration<Locale> locales);

        public abstract String getAppIntro(ResPlatform res);

        public abstract String getAppIntro(Locale locale);

        public abstract String getAppIntro(Enumeration<Locale> locales);

        public abstract boolean hasAuth(ResPlatform res);

        public DBCreator.DBTable[] getAppTables() {
            return null;
        }

        /**
         * Checks each table returned by getAppTables; a null result means there is nothing to
         * create.
         */
        public void doFirstInit(ResPack res, DBStat stat) throws DBException {
            DBCreator.DBTable[] tables = getAppTables();
            if (tables != null) {
                for (DBCreator.DBTable table : tables) {
                    DBCreator.doCheckTable(stat, table);
                }
            }
        }

        /**
         * addApp runs these in array order and raises its tracked version after each one, skipping
         * any entry at or below it, so they must be listed in ascending version.
         */
        public UpgradeObj[] getAppUpgrades() {
            return null;
        }

    }

    /**
     * When langPack is null, name and intro are returned as given; otherwise they are keys
     * resolved through the pack.
     */
    public static class AppSimpleObj extends AppObj {

        private final LangPack langPack;
        private final String code;
        private final String name;
        private final String url;
        private final String intro;
        private final String auth;
        private final int version;

        /**
         * The overloads differ only in defaults: without langPack the texts are literal, without
         * auth hasAuth always passes, and without version DEFAULT_VERSION is used.
         */
        public AppSimpleObj(String code, String name, String url, String intro) {
            this.langPack = null;
            this.code = code;
            this.name = name;
            this.url = url;
            this.intro = intro;
            this.auth = null;
            this.version = AppObj.DEFAULT_VERSION;
        }
        
        public AppSimpleObj(String code, String name, String url, String intro, String auth) {
            this.langPack = null;
            this.code = code;
            this.name = name;
            this.url = url;
            this.intro = intro;
            this.auth = auth;
            this.version = AppObj.DEFAULT_VERSION;
        }

        public AppSimpleObj(String code, String name, String url, String intro, String auth, int version) {
            this.langPack = null;
            this.code = code;
            this.name = name;
            this.url = url;
            this.intro = intro;
            this.auth = auth;
            this.version = version;
        }

        public AppSimpleObj(LangPack langPack, String code, String name, String url, String intro) {
            this.langPack = langPack;
            this.code = code;
            this.name = name;
            this.url = url;
            this.intro = intro;
            this.auth = null;
            this.version = AppObj.DEFAULT_VERSION;
        }

        public AppSimpleObj(LangPack langPack, String code, String name, String url, String intro, String auth) {
            this.langPack = langPack;
            this.code = code;
            this.name = name;
            this.url = url;
            this.intro = intro;
            this.auth = auth;
            this.version = AppObj.DEFAULT_VERSION;
        }

        public AppSimpleObj(LangPack langPack, String code, String name, String url, String intro, String auth, int version) {
            this.langPack = langPack;
            this.code = code;
            this.name = name;
            this.url = url;
            this.intro = intro;
            this.auth = auth;
            this.version = version;
        }

        @Override
        public String getAppIconUrl() {
            // Falls back to the shared default icon; subclasses override it to supply their own.
            return PlatformUrl.i.getImgAppIcon();
        }

        @Override
        public String getAppNavIconUrl() {
            return PlatformUrl.i.getImgAppNav();
        }

        @Override
        public String getAppUrl() {
            return url;
        }

        @Override
        public String getAppCode() {
            return code;
        }

        @Override
        public String getAppName(ResPlatform res) {
            // Resolution goes through the request's ResPlatform, so each caller gets its own
            // language.
            return langPack == null ? name : res.getLangStr(langPack, name);
        }

        @Override
        public String getAppName(Locale locale) {
            return langPack == null ? name : langPack.map(locale).get(name);
        }
        
        @Override
        public String getAppName(Enumeration<Locale> locales) {
            return langPack == null ? name : langPack.map(locales).get(name);
        }

        @Override
        public String getAppIntro(ResPlatform res) {
            return langPack == null ? intro : res.getLangStr(langPack, intro);
        }

        @Override
        public String getAppIntro(Locale locale) {
            return langPack == null ? intro : langPack.map(locale).get(intro);
        }
        
        @Override
        public String getAppIntro(Enumeration<Locale> locales) {
            return langPack == null ? intro : langPack.map(locales).get(intro);
        }
        
        @Override
        public boolean hasAuth(ResPlatform res) {
            // A null auth means the app is available to every user.
            return auth != null ? res.hasAuth(auth) : true;
        }

        @Override
        public int getVersion() {
            return version;
        }

    }

    /**
     * Describes one permission, with a code and a localized name and intro.
     */
    public static abstract class AuthObj {

        public abstract String getAuthCode();

        public abstract String getAuthName(ResPlatform res);

        public abstract String getAuthName(Locale locale);
        
        public abstract String getAuthName(Enumeration<Locale> locales);

        public abstract String getAuthIntro(ResPlatform res);

        public abstract String getAuthIntro(Locale locale);
        
        public abstract String getAuthIntro(Enumeration<Locale> locales);
        
    }

    /**
     * Uses the same rule as AppSimpleObj: with a null langPack, name and intro are literals;
     * otherwise they are keys.
     */
    public static class AuthSimpleObj extends AuthObj {

        private final LangPack langPack;
        protected final String code;
        protected final String name;
        protected final String intro;

        public AuthSimpleObj(String code, String name, String intro) {
            this.langPack = null;
            this.code = code;
            this.name = name;
            this.intro = intro;
        }

        public AuthSimpleObj(LangPack langPack, String code, String name, String intro) {
            this.langPack = langPack;
            this.code = code;
            this.name = name;
            this.intro = intro;
        }

        @Override
        public String getAuthCode() {
            return code;
        }

        @Override
        public String getAuthName(ResPlatform res) {
            return langPack == null ? name : res.getLangStr(langPack, name);
        }

        @Override
        public String getAuthName(Locale locale) {
            return langPack == null ? name : langPack.map(locale).get(name);
        }

        @Override
        public String getAuthName(Enumeration<Locale> locales) {
            return langPack == null ? name : langPack.map(locales).get(name);
        }

        @Override
        public String getAuthIntro(ResPlatform res) {
            return langPack == null ? intro : res.getLangStr(langPack, intro);
        }

        @Override
        public String getAuthIntro(Locale locale) {
            return langPack == null ? intro : langPack.map(locale).get(intro);
        }
        
        @Override
        public String getAuthIntro(Enumeration<Locale> locales) {
            return langPack == null ? intro : langPack.map(locales).get(intro);
        }
        
    }

    /**
     * Represents one step that brings an app's data to getVersion.
     */
    public static abstract class UpgradeObj {

        public abstract int getVersion();

        public abstract void doUpgrade(ResPack res, DBStat stat) throws DBException;

    }

    public interface UpgradeListener {

        /**
         * from is NONE_VERSION (-1) for a first initialization; otherwise from and to bound a
         * single upgrade step.
         */
        public void doUpgradeEvent(String appCode, int from, int to);

    }

    public static void addUpgradeListener(UpgradeListener listener) {
        synchronized (upgradeListeners) {
            upgradeListeners.add(listener);
        }
    }

    public static void clearUpgradeListeners() {
        synchronized (upgradeListeners) {
            upgradeListeners.clear();
        }
    }

    /**
     * An unchecked exception thrown by a listener propagates out of addApp, so the step it
     * announced does not run.
     */
    private static void notifyUpgradeListeners(String appCode, int from, int to) {
        synchronized (upgradeListeners) {
            for (UpgradeListener listener : upgradeListeners) {
                listener.doUpgradeEvent(appCode, from, to);
            }
        }
    }

    /**
     * Brings the app's data to its version and then registers it. A DBException is logged and the
     * app is not registered.
     */
    public static void addApp(AppObj app) {
        // Holds the database resources for this call; it is released in the finally block whatever
        // the outcome.
        ResPack res = new ResPack();
        try {
            DBStat stat = res.getDBStat(PlatformDB.NAME);
            // 确定版本表是存在的
            if (PlatformApp.CODE.equals(app.getAppCode())) {
                // Only the platform's own registration checks that the version table exists.
                DBCreator.doCheckTable(stat, PlatformDB.Version.getTable());
            }
            // 先获取制定app的版本
            int oldVersion = AppObj.NONE_VERSION;
            String[] colNames = new String[]{"version_number"};
            // The code is escaped through formatSqlStr, and the same condition is reused for the
            // later update.
            String whereStr = "version_app=" + DBHelper.formatSqlStr(stat, app.getAppCode());
            DBResult rs = DBHelper.query(stat, "platform_version", colNames, whereStr, null, null);
            try {
                if (rs.next()) {
                    oldVersion = rs.getInt("version_number");
                }
            } finally {
                // Closes the result set before any init or upgrade work uses the same statement.
                rs.close();
            }
            if (oldVersion == AppObj.NONE_VERSION) { // 首次初始化
                notifyUpgradeListeners(app.getAppCode(), AppObj.NONE_VERSION, app.getVersion());
                // doFirstInit runs before the version row is inserted, so if it throws, no row is
                // written and the next addApp tries first initialization again.
                app.doFirstInit(res, stat);
                DBValPair[] values = new DBValPair[]{
                    new DBValPair("version_app", app.getAppCode()),
                    new DBValPair("version_number", app.getVersion())
                };
                DBHelper.insert(stat, "platform_version", values);
            } else if (oldVersion < app.getVersion()) {
                UpgradeObj[] upgrades = app.getAppUpgrades();
                if (upgrades != null) { // 进行版本升级
                    for (UpgradeObj upgrade : upgrades) {
                        // Example: with a stored version of 1 and upgrades at 1, 2 and 3, only 2
                        // and 3 run, and listeners receive (1,2) and then (2,3).
                        if (oldVersion < upgrade.getVersion()) {
                            notifyUpgradeListeners(app.getAppCode(), oldVersion, upgrade.getVersion());
                            upgrade.doUpgrade(res, stat);
                            oldVersion = upgrade.getVersion();
                        }
                    }
                }
                // The stored number is set to the app's version even when upgrades is null or the
                // last step is lower.
                DBValPair[] values = new DBValPair[]{
                    new DBValPair("version_number", app.getVersion())
                };
                DBHelper.update(stat, "platform_version", values, whereStr);
            }
        } catch (DBException ex) {
            Logger.getLogger(PlatformApp.class.getName()).log(Level.SEVERE, null, ex);
            return;
        } finally {
            res.disposeRes();
        }
        synchronized (appMap) {
            // A second app with the same code replaces the earlier entry in the map.
            appMap.put(app.getAppCode(), app);
        }
        synchronized (appList) {
            // Inserts before the first app whose code sorts after this one. For example, adding
            // "b" to [a, c] places it at index 1.
            for (int j = 0; j < appList.size(); j++) {
                if (appList.get(j).getAppCode().compareTo(app.getAppCode()) > 0) {
                    appList.add(j, app);
                    return;
                }
            }
            appList.add(app);
        }
    }

    /**
     * Removes by code from the map, but from the list by object equality.
     */
    public static void removeApp(AppObj app) {
        synchronized (appMap) {
            appMap.remove(app.getAppCode());
        }
        synchronized (appList) {
            appList.remove(app);
        }
    }

    /**
     * Removes only the first list entry with a matching code.
     */
    public static void removeApp(String appcode) {
        synchronized (appMap) {
            appMap.remove(appcode);
        }
        synchronized (appList) {
            for (int j = 0; j < appList.size(); j++) {
                if (appList.get(j).getAppCode().equals(appcode)) {
                    appList.remove(j);
                    return;
                }
            }
        }
    }

    public static AppObj getApp(String appcode) {
        synchronized (appMap) {
            return appMap.get(appcode);
        }
    }

    /**
     * Returns the live list itself, which this class guards by synchronizing on it.
     */
    public static ArrayList<AppObj> getAppList() {
        return appList;
    }

    /**
     * Returns the live map itself, which this class guards by synchronizing on it.
     */
    public static HashMap<String, AppObj> getAppMap() {
        return appMap;
    }

    /**
     * Example: "2.3.1" becomes (2*100+3)*100+1 = 20301. Each part must fit in two digits to
     * round-trip, and a non-numeric part throws NumberFormatException.
     */
    public static int parseVersion(String versionStr) {
        String[] v = versionStr.split("\\.");
        int[] n = new int[v.length];
        for (int j = 0; j < v.length; j++) {
            n[j] = Integer.parseInt(v[j]);
        }
        int version = 0;
        for (int j = 0; j < n.length; j++) {
            version = version * 100 + n[j];
        }
        return version;
    }

    /**
     * Splits the packed number into three two-digit fields, so 20301 becomes "2.3.1".
     */
    public static String parseVersion(int version) {
        StringBuilder sb = new StringBuilder();
        sb.append(version / 10000).append(".");
        sb.append(version / 100 % 100).append(".");
        sb.append(version % 100);
        return sb.toString();
    }
}
