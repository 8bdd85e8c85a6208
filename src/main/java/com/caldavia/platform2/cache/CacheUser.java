/*
 * Caches one user's profile under "u|" plus the account, and loads it from platform_user on a
 * miss. The profile holds the account, name, phone, mail, three avatar paths, a version and a
 * disabled flag. fromDB fills a UserObj from the row, and obj2str and str2obj convert it to and
 * from a positional JSON array, so both must list the nine fields in the same order. UserObj's
 * avatar getters build image URLs through PlatformUrl, using the user avatar image settings rather
 * than the group ones.
 */
package com.caldavia.platform2.cache;

import com.caldavia.framework2.cache.CacheMemBase;
import com.caldavia.framework2.database.DBHelper;
import com.caldavia.framework2.database.DBResult;
import com.caldavia.framework2.database.DBStat;
import com.caldavia.framework2.json.JSONArray;
import com.caldavia.framework2.resource.ResPack;
import com.caldavia.platform2.PlatformDB;
import com.caldavia.platform2.PlatformUrl;

public class CacheUser extends CacheMemBase< CacheUser.UserObj > {
    /**
     * Shared instance through which callers reach this cache.
     */
    public static final CacheUser i = new CacheUser();
    
 // OBJECTS
    public static class UserObj {
        public String account;
        public String name;
        public String phone;
        public String mail;
        public String avatar20;
        public String avatar50;
        public String avatar200;
        /**
         * Appended to each avatar path as "?version", so a new version yields new avatar URLs.
         */
        public long version;
        /**
         * Read from the database column as a boolean, but held in the cache string as the integer
         * 1 or 0.
         */
        public boolean disabled;
        
        public String getAvatar20Url() {
            // Example: avatar20 "u.png" with version 7 becomes "u.png?7". A null path stays null
            // and is passed to convert along with PlatformUrl.i.getImgAvatar20().
            String avatar20Url = avatar20 == null ? null : avatar20 + "?" + version;
            return PlatformUrl.i.convert(avatar20Url, PlatformUrl.i.getImgAvatar20());
        }
        
        public String getAvatar50Url() {
            String avatar50Url = avatar50 == null ? null : avatar50 + "?" + version;
            return PlatformUrl.i.convert(avatar50Url, PlatformUrl.i.getImgAvatar50());
        }
        
        public String getAvatar200Url() {
            String avatar200Url = avatar200 == null ? null : avatar200 + "?" + version;
            return PlatformUrl.i.convert(avatar200Url, PlatformUrl.i.getImgAvatar200());
        }
}

 // LOAD
    private static final String[] COLS_CACHE = new String[] {
        "user_acc",
        "user_name",
        "user_phone",
        "user_mail",
        "user_avatar20",
        "user_avatar50",
        "user_avatar200",
        "user_version",
        "user_disabled" };
    
    protected String getMemName() { return "cache"; }
    
    protected UserObj str2obj(String str) throws Exception {
        JSONArray arr = new JSONArray(str);
        UserObj obj = new UserObj();
        // Decodes positions 0 to 8 in exactly the order obj2str writes them. Adding a field means
        // changing both methods and the column list together.
        int index = 0;
        obj.account = arr.getString(index++);
        obj.name = arr.getString(index++);
        obj.phone = arr.getString(index++);
        obj.mail = arr.getString(index++);
        obj.avatar20 = arr.getString(index++);
        obj.avatar50 = arr.getString(index++);
        obj.avatar200 = arr.getString(index++);
        obj.version = arr.getLong(index++);
        // Any stored value above 0 counts as disabled. obj2str writes only 1 or 0.
        obj.disabled = (arr.getInteger(index++) > 0);
        return obj;
    }
    
    protected String obj2str(UserObj obj) throws Exception {
        JSONArray arr = new JSONArray();
        arr.put(obj.account);
        arr.put(obj.name);
        arr.put(obj.phone);
        arr.put(obj.mail);
        arr.put(obj.avatar20);
        arr.put(obj.avatar50);
        arr.put(obj.avatar200);
        arr.put(obj.version);
        arr.put(obj.disabled ? 1 : 0);
        return arr.toJsonString();
    }
    
    protected int getCacheTime() { return 86400; }
    
    protected UserObj getNone() { return new UserObj(); }
    
    /**
     * Example key: account "acc1" gives "u|acc1".
     */
    protected String getCacheKey(String code) { return "u|" + code; }
    
    protected UserObj fromDB(ResPack res, String code) throws Exception {
        DBStat stat = res.getDBStat(PlatformDB.NAME);
        String whereStr = "user_acc=" + DBHelper.formatSqlStr(stat, code);
        DBResult rs = DBHelper.query(stat, "platform_user", COLS_CACHE, whereStr, null, null);
        try {
            // An unknown account returns null, while getNone returns an empty UserObj.
            if (!rs.next()) return null;
            UserObj obj = new UserObj();
            obj.account = rs.getString("user_acc");
            obj.name = rs.getString("user_name");
            obj.phone = rs.getString("user_phone");
            obj.mail = rs.getString("user_mail");
            obj.avatar20 = rs.getString("user_avatar20");
            obj.avatar50 = rs.getString("user_avatar50");
            obj.avatar200 = rs.getString("user_avatar200");
            obj.version = rs.getLong("user_version");
            // The flag comes from the database through getBoolean and becomes 1 or 0 only when
            // obj2str stores it.
            obj.disabled = rs.getBoolean("user_disabled");
            return obj;
        } finally { rs.close(); }
    }
}
