/*
 * Writes one row to the platform log table per call, with a fresh time-based id and the current
 * date, and reports whether the insert affected a row.
 */
package com.caldavia.platform2;

import com.caldavia.framework2.database.DBException;
import com.caldavia.framework2.database.DBHelper;
import com.caldavia.framework2.database.DBStat;
import com.caldavia.framework2.database.DBValPair;
import com.caldavia.framework2.resource.ResPack;
import com.caldavia.framework2.tool.ToolDate;
import com.caldavia.framework2.tool.ToolStr;

public class PlatformLog
{
    /**
     * Logs without a user, storing null in log_user.
     */
    public static boolean add(ResPack res, String appcode, String log) throws DBException
    {
        return add(res, appcode, log, null);
    }

    public static boolean add(ResPack res, String appcode, String log, String user) throws DBException
    {
        // Takes the statement for the pool that PlatformParam.init registers under
        // PlatformDB.NAME.
        DBStat stat = res.getDBStat(PlatformDB.NAME);
        DBValPair[] values = new DBValPair[]
        { //
                new DBValPair(PlatformDB.Log.Cols.ID_C_PK, ToolStr.timeUUID()), //
                new DBValPair(PlatformDB.Log.Cols.USER_V20_N, user), //
                new DBValPair(PlatformDB.Log.Cols.APP_V20, appcode), //
                new DBValPair(PlatformDB.Log.Cols.TIME_DT, ToolDate.nowDate()), //
                new DBValPair(PlatformDB.Log.Cols.CONTENT_T, log) //
        };
        // True only when the insert reports at least one affected row; a DBException propagates to
        // the caller.
        return DBHelper.insert(stat, PlatformDB.Log.NAME, values) > 0;
    }
}
