/*
 * Caches the list of user accounts that belong to one group, keyed "gu|" plus the group code.
 * fromDB reads user_acc from the platform_group_user rows for that group. The list is stored as a
 * plain JSON array of strings, which str2obj reads back element by element, and getNone supplies
 * an empty list.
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

public class CacheGroupUser extends CacheMemBase< ArrayList<String> > {
    public static final CacheGroupUser i = new CacheGroupUser();
    
 // LOAD
    private static final String[] COLS_CACHE = new String[] {
        "user_acc" };
    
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
    
    protected String getCacheKey(String code) { return "gu|" + code; }
    
    protected ArrayList<String> fromDB(ResPack res, String code) throws Exception {
        DBStat stat = res.getDBStat(PlatformDB.NAME);
        ArrayList<String> arr = new ArrayList<String>();
        String whereStr = "grp_code=" + DBHelper.formatSqlStr(stat, code);
        DBResult rs = DBHelper.query(stat, "platform_group_user", COLS_CACHE, whereStr, null, null);
        try {
            while (rs.next()) {
                String user = rs.getString("user_acc");
                // Duplicate accounts are dropped with a linear contains check, and first-seen
                // order is kept: rows a, b, a give [a, b]. The query asks for no ordering, so the
                // order is whatever the rows come back in.
                if (!arr.contains(user)) arr.add(user);
            }
        } finally { rs.close(); }
        // A group with no rows yields an empty list, not null.
        return arr;
    }
}
