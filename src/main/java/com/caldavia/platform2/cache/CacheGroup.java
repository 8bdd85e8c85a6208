/*
 * Caches one group's display data (code, name, three avatar paths and a version) under a per-group
 * key, and loads it from the platform_group table on a miss. fromDB builds a GroupObj from the
 * database row. obj2str flattens it into a positional JSON array for storage, and str2obj rebuilds
 * it from that array, so the two methods must keep the same field order. The avatar getters on
 * GroupObj turn the stored paths into image URLs through PlatformUrl.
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

public class CacheGroup extends CacheMemBase< CacheGroup.GroupObj > {
    /**
     * Shared instance through which callers reach this cache.
     */
    public static final CacheGroup i = new CacheGroup();
    
 // OBJECTS
    public static class GroupObj {
        public String code;
        public String name;
        public String avatar20;
        public String avatar50;
        public String avatar200;
        /**
         * Appended as a query string to each avatar path, so changing it gives every avatar of the
         * group a different URL.
         */
        public long version;
        
        public String getAvatar20Url() {
            // Example: avatar20 "a.png" with version 4 becomes "a.png?4". A null path stays null
            // and is passed to convert along with PlatformUrl.i.getImgGroup20().
            String avatar20Url = avatar20 == null ? null : avatar20 + "?" + version;
            return PlatformUrl.i.convert(avatar20Url, PlatformUrl.i.getImgGroup20());
        }
        
        public String getAvatar50Url() {
            String avatar50Url = avatar50 == null ? null : avatar50 + "?" + version;
            return PlatformUrl.i.convert(avatar50Url, PlatformUrl.i.getImgGroup50());
        }
        
        public String getAvatar200Url() {
            String avatar200Url = avatar200 == null ? null : avatar200 + "?" + version;
            return PlatformUrl.i.convert(avatar200Url, PlatformUrl.i.getImgGroup200());
        }
}

 // LOAD
    private static final String[] COLS_CACHE = new String[] {
        "grp_code",
        "grp_name",
        "grp_avatar20",
        "grp_avatar50",
        "grp_avatar200",
        "grp_version" };
    
    protected String getMemName() { return "cache"; }
    
    protected GroupObj str2obj(String str) throws Exception {
        JSONArray arr = new JSONArray(str);
        GroupObj obj = new GroupObj();
        // Reads positions 0 to 5 in the order obj2str writes them. Reordering only one side would
        // put values into the wrong fields when stored strings are decoded.
        int index = 0;
        obj.code = arr.getString(index++);
        obj.name = arr.getString(index++);
        obj.avatar20 = arr.getString(index++);
        obj.avatar50 = arr.getString(index++);
        obj.avatar200 = arr.getString(index++);
        obj.version = arr.getLong(index++);
        return obj;
    }
    
    protected String obj2str(GroupObj obj) throws Exception {
        JSONArray arr = new JSONArray();
        arr.put(obj.code);
        arr.put(obj.name);
        arr.put(obj.avatar20);
        arr.put(obj.avatar50);
        arr.put(obj.avatar200);
        arr.put(obj.version);
        return arr.toJsonString();
    }
    
    /**
     * Every cache in this package returns this same value, 86400.
     */
    protected int getCacheTime() { return 86400; }
    
    protected GroupObj getNone() { return new GroupObj(); }
    
    /**
     * Example key: code "sales" gives "g|sales". All six caches here use the memory store "cache",
     * and the prefixes "g|", "gu|", "u|", "ua|", "ug|" and "un|" keep their keys apart.
     */
    protected String getCacheKey(String code) { return "g|" + code; }
    
    protected GroupObj fromDB(ResPack res, String code) throws Exception {
        DBStat stat = res.getDBStat(PlatformDB.NAME);
        // The code goes through formatSqlStr before it is joined into the where clause.
        String whereStr = "grp_code=" + DBHelper.formatSqlStr(stat, code);
        DBResult rs = DBHelper.query(stat, "platform_group", COLS_CACHE, whereStr, null, null);
        try {
            // With no matching row the method returns null, unlike getNone, which returns an empty
            // GroupObj.
            if (!rs.next()) return null;
            GroupObj obj = new GroupObj();
            obj.code = rs.getString("grp_code");
            obj.name = rs.getString("grp_name");
            obj.avatar20 = rs.getString("grp_avatar20");
            obj.avatar50 = rs.getString("grp_avatar50");
            obj.avatar200 = rs.getString("grp_avatar200");
            obj.version = rs.getLong("grp_version");
            return obj;
        } finally { rs.close(); }
    }
}
