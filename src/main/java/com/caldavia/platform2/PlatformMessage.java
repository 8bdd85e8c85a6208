/*
 * Stores one message row per call, tagging it with a time-based id, the app code, a user, an
 * optional group and the current date.
 */
package com.caldavia.platform2;

import com.caldavia.framework2.database.DBException;
import com.caldavia.framework2.database.DBHelper;
import com.caldavia.framework2.database.DBStat;
import com.caldavia.framework2.database.DBValPair;
import com.caldavia.framework2.resource.ResPack;
import com.caldavia.framework2.tool.ToolDate;
import com.caldavia.framework2.tool.ToolStr;

public class PlatformMessage
{
	/**
	 * Adds a message with no group, leaving msg_group null.
	 */
	public static boolean add(ResPack res, String user, String appcode, String message) throws DBException
	{
		return add(res, user, appcode, message, null);
	}

	/**
	 * Argument order is user, appcode, message, unlike PlatformLog.add, which takes appcode first.
	 */
	public static boolean add(ResPack res, String user, String appcode, String message, String group) throws DBException
	{
		DBStat stat = res.getDBStat(PlatformDB.NAME);
		DBValPair[] values = new DBValPair[]
		{ //
		        new DBValPair(PlatformDB.Message.Cols.ID_C_PK, ToolStr.timeUUID()), //
		        new DBValPair(PlatformDB.Message.Cols.USER_V20, user), //
		        new DBValPair(PlatformDB.Message.Cols.GROUP_V20_N, group), //
		        new DBValPair(PlatformDB.Message.Cols.APP_V20, appcode), //
		        new DBValPair(PlatformDB.Message.Cols.TIME_DT, ToolDate.nowDate()), //
		        new DBValPair(PlatformDB.Message.Cols.CONTENT_T, message) //
		};
		// True only when the insert reports at least one affected row; a DBException propagates to
		// the caller.
		return DBHelper.insert(stat, PlatformDB.Message.NAME, values) > 0;
	}
}
