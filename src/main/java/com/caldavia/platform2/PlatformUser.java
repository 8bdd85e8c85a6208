/*
 * Checks passwords against platform_user and manages remember-me logins, which pair a
 * REMUSER/REMKEY cookie pair with a row in platform_user_rem. createPasswordHash gives the stored
 * password form; verifyUser compares with it and getPasswordHash returns it for signature checks.
 * addRemUser stores a row and sets both cookies, getRemUser accepts them while a matching row is
 * under 30 days old, and delRemUser deletes the row and clears them, all cookie writes going
 * through setCookie. getAuthUserWhereStr builds a SQL condition for users holding a permission
 * directly or via a group.
 */
package com.caldavia.platform2;

import com.caldavia.framework2.database.DBException;
import com.caldavia.framework2.database.DBHelper;
import com.caldavia.framework2.database.DBStat;
import com.caldavia.framework2.database.DBValPair;
import com.caldavia.framework2.resource.ResPack;
import com.caldavia.framework2.tool.ToolDate;
import com.caldavia.framework2.tool.ToolStr;
import com.caldavia.platform2.resource.ResPlatform;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.Cookie;

public class PlatformUser
{
	// <editor-fold defaultstate="collapsed" desc="静态变量">
	private static final String REMUSER_COOKIE_NAME = "REMUSER";
	private static final String REMKEY_COOKIE_NAME = "REMKEY";
	private static final int DEFAULT_REM_DAYS = 30;
	public static final int LENGTH_SHA = 40;
	public static final int LENGTH_MD5 = 32;
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="创建账号摘要">
	public static String createPasswordHash(String password)
	{
		password = ToolStr.nullToEmpty(password);
		// A 40-character input is taken as a ready SHA digest and only MD5'd; any other length,
		// such as a 6-character password, is SHA'd first.
		if (password.length() == LENGTH_SHA)
			return ToolStr.MD5(password);
		else
			return ToolStr.MD5(ToolStr.SHA(password));
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="验证账户">
	/**
	 * 验证账号密码是否正确.
	 */
	public static boolean verifyUser(ResPack res, String account, String password)
	{
		return verifyUser(res, account, password, false);
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="验证账户">
	/**
	 * 验证账号密码是否正确.
	 */
	public static boolean verifyUser(ResPack res, String account, String password, boolean hashed)
	{
		try
		{
			DBStat stat = res.getDBStat(PlatformDB.NAME);
			// With hashed true the caller passes the stored-form hash itself, which is compared
			// with user_passwd unchanged.
			String passwordHash = hashed ? password : createPasswordHash(password);
			String whereStr = "user_acc" + "=" + DBHelper.formatSqlStr(stat, account)
					+ " AND " + "user_passwd" + "=" + DBHelper.formatSqlStr(stat, passwordHash);
			return DBHelper.count(stat, "platform_user", whereStr) > 0;
		}
		catch (DBException ex)
		{
			// Database errors are logged and reported as a failed verification, never as an
			// exception.
			Logger.getLogger(PlatformUser.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="获取账户摘要">
	public static String getPasswordHash(ResPack res, String account)
	{
		try
		{
			DBStat stat = res.getDBStat(PlatformDB.NAME);
			String whereStr = "user_acc" + "=" + DBHelper.formatSqlStr(stat, account);
			return DBHelper.queryColString(stat, "platform_user", "user_passwd",
					whereStr, null, null);
		}
		catch (DBException ex)
		{
			// Unlike verifyUser, a database error here returns null without being logged.
			return null;
		}
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="通过权限取用户">
	public static String getAuthUserWhereStr(DBStat stat, String auth) throws DBException
	{
		// Matches the requested permission or platform.admin, so administrators pass every
		// permission check built on this condition.
		String userAuthWhereStr = "auth_code" + " IN(" + DBHelper.formatSqlStr(stat, "platform.admin")
				+ "," + DBHelper.formatSqlStr(stat, auth) + ")";
		String userSubWhereStr = "user_acc" + " IN " + DBHelper.buildSubQuery(stat,
				"platform_user_auth", "user_acc", userAuthWhereStr, "user_acc", null);

		String groupAuthWhereStr = "auth_code" + " IN(" + DBHelper.formatSqlStr(stat, "platform.admin")
				+ "," + DBHelper.formatSqlStr(stat, auth) + ")";
		String groupSubWhereStr = "grp_code" + " IN " + DBHelper.buildSubQuery(stat,
				"platform_group_auth", "grp_code", groupAuthWhereStr, "grp_code", null);
		String userGroupSubWhereStr = "user_acc" + " IN " + DBHelper.buildSubQuery(stat,
				"platform_group_user", "user_acc", groupSubWhereStr, "user_acc", null);

		// The two subqueries are joined with OR and no outer parentheses, so a caller adding
		// conditions with AND has to bracket this string.
		return userSubWhereStr + " OR " + userGroupSubWhereStr;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="获取记住密码账户">
	public static String getRemUser(ResPlatform res)
	{
		String remUser = res.getCookie(REMUSER_COOKIE_NAME);
		String remKey = res.getCookie(REMKEY_COOKIE_NAME);
		if (remUser == null || remKey == null) return null;
		boolean matched;
		try
		{
			DBStat stat = res.getDBStat(PlatformDB.NAME);
			// The long literals keep the product in long arithmetic: 30 * 86400 * 1000 is
			// 2,592,000,000 ms, beyond the int range.
			Date date = ToolDate.toDate(ToolDate.now() - DEFAULT_REM_DAYS * 86400L * 1000L);
			String whereStr = "user_acc" + "=" + DBHelper.formatSqlStr(stat, remUser)
					+ " AND " + "rem_key" + "=" + DBHelper.formatSqlStr(stat, remKey)
					+ " AND " + "rem_time" + ">=" + DBHelper.toDateTimeString(stat, date);
			matched = DBHelper.count(stat, "platform_user_rem", whereStr) > 0;
			// A stale or unknown pair clears both cookies, so later requests return at the
			// missing-cookie check without a lookup.
			if (!matched)
			{
				setCookie(res, REMUSER_COOKIE_NAME, null, 0);
				setCookie(res, REMKEY_COOKIE_NAME, null, 0);
			}
		}
		catch (DBException ex)
		{
			// On a database error the cookies are kept and the user is treated as not remembered.
			Logger.getLogger(PlatformUser.class.getName()).log(Level.SEVERE, null, ex);
			return null;
		}
		return matched ? remUser : null;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="增加记住密码账户">
	public static boolean addRemUser(ResPlatform res, String user) throws DBException
	{
		String remKey = ToolStr.randomMD5();
		DBValPair[] values = new DBValPair[]
		{
			new DBValPair("rem_key", remKey),
			new DBValPair("rem_time", ToolDate.nowDate()),
			new DBValPair("user_acc", user)
		};
		if (DBHelper.insert(res.getDBStat(PlatformDB.NAME),
				"platform_user_rem", values) > 0)
		{
			// Cookies are set only after the row is stored; 30 days is 2,592,000 seconds, matching
			// the 30-day window in getRemUser.
			setCookie(res, REMUSER_COOKIE_NAME, user, DEFAULT_REM_DAYS * 24 * 60 * 60);
			setCookie(res, REMKEY_COOKIE_NAME, remKey, DEFAULT_REM_DAYS * 24 * 60 * 60);
			return true;
		}
		else
			return false;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="删除记住密码账户">
	public static boolean delRemUser(ResPlatform res)
	{
		String remUser = res.getCookie(REMUSER_COOKIE_NAME);
		String remKey = res.getCookie(REMKEY_COOKIE_NAME);
		if (remKey == null) return false;
		try
		{
			DBStat stat = res.getDBStat(PlatformDB.NAME);
			String whereStr = "user_acc" + "=" + DBHelper.formatSqlStr(stat, remUser)
					+ " AND " + "rem_key" + "=" + DBHelper.formatSqlStr(stat, remKey);
			boolean success = DBHelper.delete(stat, "platform_user_rem", whereStr) > 0;
			// The cookies are cleared only when a row was deleted; otherwise they stay.
			if (success)
			{
				setCookie(res, REMUSER_COOKIE_NAME, null, 0);
				setCookie(res, REMKEY_COOKIE_NAME, null, 0);
			}
			return success;
		}
		catch (DBException ex)
		{
			Logger.getLogger(PlatformUser.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="设置Cookie">
	public static void setCookie(ResPlatform res, String name, String value, int expiry)
	{
		Cookie c = new Cookie(name, value);
		// Path / makes the cookie visible to the whole site, and a max age of 0 tells the browser
		// to delete it.
		c.setPath("/");
		c.setMaxAge(expiry);
		res.setCookie(c);
	}
	// </editor-fold>
}
