/*
 * Caches the app codes found in a user's nav records, keyed "un|" plus the account, and loads them
 * from platform_user_nav. Rows are requested ordered by nav_time and each app is kept once, so the
 * list order follows the first time each app appears in that ordering. The list is stored as a
 * JSON array of strings and read back element by element.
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

public class CacheUserNav extends CacheMemBase< ArrayList<String> > {
    public static final CacheUserNav i = new CacheUserNav();
    
 // LOAD
    private static final String[] COLS_CACHE = new String[] {
        "nav_app" };
    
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
    
    protected String getCacheKey(String code) { return "un|" + code; }
    
    protected ArrayList<String> fromDB(ResPack res, String code) throws Exception {
        DBStat stat = res.getDBStat(PlatformDB.NAME);
        ArrayList<String> arr = new ArrayList<String>();
        
        String whereStr = "user_acc=" + DBHelper.formatSqlStr(stat, code);
        // Passed as the last argument of query. Unlike the other caches here, this one asks for an
        // ordering.
        String orderStr = "nav_time";
        DBResult rs = DBHelper.query(stat, "platform_user_nav", COLS_CACHE, whereStr, null, orderStr);
        try {
            while (rs.next()) {
                String app = rs.getString("nav_app");
                // Example: rows appA, appB, appA in nav_time order give [appA, appB], because a
                // later repeat does not move an app.
                if (!arr.contains(app)) arr.add(app);
            }
        } finally { rs.close(); }
        // A user with no nav rows yields an empty list, not null.
        return arr;
    }
}
