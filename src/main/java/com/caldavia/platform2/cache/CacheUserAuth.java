/*
 * Caches the authorisation codes a user holds, keyed "ua|" plus the account. fromDB merges two
 * sources: codes granted directly in platform_user_auth, then codes granted in platform_group_auth
 * to any group the user belongs to. The merged list is stored as a JSON array of strings and read
 * back element by element.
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

public class CacheUserAuth extends CacheMemBase< ArrayList<String> > {
    public static final CacheUserAuth i = new CacheUserAuth();
    
 // LOAD
    private static final String[] COLS_USER = new String[] {
        "auth_code" };
    
    private static final String[] COLS_GROUP = new String[] {
        "auth_code" };
    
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
    
    protected String getCacheKey(String code) { return "ua|" + code; }
    
    /**
     * Direct codes come first, followed by group codes not already present. For example, direct
     * [read] and group [read, write] give [read, write].
     */
    protected ArrayList<String> fromDB(ResPack res, String code) throws Exception {
        DBStat stat = res.getDBStat(PlatformDB.NAME);
        ArrayList<String> auths = new ArrayList<String>();
        
        String whereStr = "user_acc=" + DBHelper.formatSqlStr(stat, code);
        DBResult rs = DBHelper.query(stat, "platform_user_auth", COLS_USER, whereStr, null, null);
        try {
            while (rs.next()) {
                String auth = rs.getString("auth_code");
                if (!auths.contains(auth)) auths.add(auth);
            }
        } finally { rs.close(); }
        
        // The user_acc condition built above is reused inside a sub-query on platform_group_user,
        // so the second query selects the auth codes of the groups that list this account. This
        // line must come after the first query, because it overwrites whereStr.
        whereStr = "grp_code IN " + DBHelper.buildSubQuery(stat, "platform_group_user", "grp_code", whereStr, null, null);
        // rs is reassigned only after the first result set has been closed in its finally block.
        rs = DBHelper.query(stat, "platform_group_auth", COLS_GROUP, whereStr, null, null);
        try {
            while (rs.next()) {
                String auth = rs.getString("auth_code");
                if (!auths.contains(auth)) auths.add(auth);
            }
        } finally { rs.close(); }
        // A user with neither direct nor group codes gets an empty list, not null.
        return auths;
    }
}
