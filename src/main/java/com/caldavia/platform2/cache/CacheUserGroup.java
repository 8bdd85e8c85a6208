/*
 * Caches the codes of the groups a user belongs to, keyed "ug|" plus the account. It reads the
 * same platform_group_user table as CacheGroupUser, but from the user side, filtering by user_acc
 * instead of grp_code. The list is stored and read back as a JSON array of strings, and getNone
 * gives an empty list.
 */
package com.caldavia.platform2.cache;

import com.caldavia.framework2.cache.CacheMemBase;
import com.caldavia.framework2.database.DBHelper;
import com.caldavia.framework2.database.DBResult;
import com.caldavia.framework2.database.DBStat;
import com.caldavia.framework2.json.JSONArray;
import com.caldavia.framework2.resource.ResPack;
import com.caldavia.platform2.PlatformDB;

import java.util.ArrayList;

public class CacheUserGroup extends CacheMemBase< ArrayList<String> > {
    public static final CacheUserGroup i = new CacheUserGroup();
    
 // LOAD
    private static final String[] COLS_CACHE = new String[] {
        "grp_code" };
    
    protected String getMemName() { return "cache"; }
    
    protected ArrayList<String> str2obj(String str) throws Exception {
        JSONArray arr = new JSONArray(str);
        ArrayList<String> obj = new ArrayList<String>();
        for (int index = 0; index < arr.length(); index++)
            obj.add(arr.getString(index));
        return obj;
    }
    
    protected String obj2str(ArrayList<String> obj) throws Exception {
        JSONArray arr = new JSONArray();
        for (String item : obj) arr.put(item);
        return arr.toJsonString();
    }
    
    protected int getCacheTime() { return 86400; }
    
    protected ArrayList<String> getNone() { return new ArrayList<String>(); }
    
    protected String getCacheKey(String code) { return "ug|" + code; }
    
    protected ArrayList<String> fromDB(ResPack res, String code) throws Exception {
        DBStat stat = res.getDBStat(PlatformDB.NAME);
        ArrayList<String> arr = new ArrayList<String>();
        String whereStr = "user_acc=" + DBHelper.formatSqlStr(stat, code);
        DBResult rs = DBHelper.query(stat, "platform_group_user", COLS_CACHE, whereStr, null, null);
        try {
            while (rs.next()) {
                String group = rs.getString("grp_code");
                // Duplicate group codes are dropped and the first occurrence is kept. The query
                // asks for no ordering, so the list follows the row order returned.
                if (!arr.contains(group)) arr.add(group);
            }
        } finally { rs.close(); }
        // A user in no group yields an empty list, not null.
        return arr;
    }
}
