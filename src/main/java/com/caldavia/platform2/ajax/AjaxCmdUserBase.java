/*
 * Base class for ajax commands that run for a platform user. doInit optionally logs the caller in
 * from request parameters, doCheck then enforces the remote-login result, login, permission and a
 * daemon lock in that order, and subclasses do the work in doSolve; doDispose is an empty hook. A
 * private flag carries the doInit outcome to doCheck, so doInit must run first. Overridable
 * getters switch each check on or off, and static checkLength and checkRange helpers validate
 * parameters by throwing AjaxCmdUserException with code -1.
 */
package com.caldavia.platform2.ajax;

import com.caldavia.framework2.ajax.AjaxCmdBasicBase;
import com.caldavia.framework2.tool.ToolStr;
import com.caldavia.platform2.PlatformUser;
import com.caldavia.platform2.daemon.DaemonCheckBase;
import com.caldavia.platform2.logic.LogicRemote;
import com.caldavia.platform2.resource.ResPlatform;

import java.util.Collections;
import java.util.HashMap;

public abstract class AjaxCmdUserBase<RC extends ResPlatform> extends AjaxCmdBasicBase<RC>
{
	// <editor-fold defaultstate="collapsed" desc="常量">
	private static final String PARAM_RACCOUNT = "raccount";
	private static final String PARAM_RPASSWORD = "rpassword";
	private static final String PARAM_RTIMESTAMP = "rtimestamp";
	private static final String PARAM_RSIGN = "rsign";
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="实例变量">
	private boolean remoteVerifyFailed = false;
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="实例方法">

	@SuppressWarnings("unchecked")
	@Override
	public RC getRes()
	{
		return (RC) super.getRes();
	}

	public void doInit() throws AjaxCmdUserException
	{
		// Remote login is only attempted for commands that override getAllowRemote to return true.
		if (getAllowRemote())
		{
			String account = ToolStr.emptyToNull(getRes().getParam(PARAM_RACCOUNT), true);
			String password = ToolStr.emptyToNull(getRes().getParam(PARAM_RPASSWORD), true);
			// A missing timestamp reads as 0.
			long timestamp = getRes().getParam(PARAM_RTIMESTAMP, 0L);
			String sign = ToolStr.emptyToNull(getRes().getParam(PARAM_RSIGN), true);
			// Without both account and sign, plain mode applies: the password parameter is
			// compared with user_passwd as an already hashed value. If account or password is
			// absent too, nothing is flagged and the request stays anonymous.
			if (account == null || sign == null)
			{
				if (account != null && password != null)
				{
					if (PlatformUser.verifyUser(getRes(), account, password, true))
						getRes().setUser(account);
					else
						remoteVerifyFailed = true;
				}
			}
			else
			{
				// Signed mode: a rejected timestamp fails before the database is read.
				if (LogicRemote.allowTimestamp(timestamp))
				{
					String passwordHash = PlatformUser.getPasswordHash(getRes(), account);
					HashMap<String, String> params = new HashMap<String, String>();
					// Every request parameter, including rsign itself, goes into the map passed to
					// LogicRemote.genSign.
					for (String name : Collections.list(getRes().getRequest().getParameterNames()))
						params.put(name, getRes().getParam(name));
					// The stored hash acts as the signing key; an unknown account gives a null
					// hash and fails without calling genSign.
					if (passwordHash != null && LogicRemote.genSign(account, passwordHash, timestamp, params).equals(sign))
						getRes().setUser(account);
					else
						remoteVerifyFailed = true;
				}
				else
					remoteVerifyFailed = true;
			}
		}
	}

	protected void doCheck() throws AjaxCmdUserException
	{
		// Checked first so a failed remote login is reported as such rather than as a missing
		// login.
		if (getAllowRemote() && remoteVerifyFailed)
			throw new AjaxCmdUserException(-1, getRes().getLangStr("TEXT_WRONG_REMOTE"));
		// getNeedLogin defaults to true, so commands must opt out to serve anonymous callers.
		if (getNeedLogin() && !getRes().hasLogined())
			throw new AjaxCmdUserException(-1, getRes().getLangStr("TEXT_NEED_LOGIN"));
		String needAuth = getNeedAuth();
		if (needAuth != null && !getRes().hasAuth(needAuth))
			throw new AjaxCmdUserException(-1, getRes().getLangStr("TEXT_NO_AUTH"));
		DaemonCheckBase daemonCheck = getDaemonCheck();
		if (daemonCheck != null)
		{
			String error = daemonCheck.getResult(getRes());
			if (error != null)
			{
				String textProgramLock = getRes().getLangStr("TEXT_PROGRAM_LOCK");
				// The lock message is the localised lock text, a localised comma, then the
				// daemon's own error text.
				throw new AjaxCmdUserException(-1, textProgramLock + getRes().getLangStr("COMMON_COMMA") + error);
			}
		}
	}

	protected abstract void doSolve() throws AjaxCmdUserException;

	public void doDispose() throws AjaxCmdUserException
	{

	}

	protected boolean getAllowRemote()
	{
		return false;
	}

	protected boolean getNeedLogin()
	{
		return true;
	}

	protected String getNeedAuth()
	{
		return null;
	}

	protected DaemonCheckBase getDaemonCheck()
	{
		return null;
	}

	protected static void checkLength(ResPlatform res, String paramName, String paramText, boolean allowNull, int maxLength) throws AjaxCmdUserException
	{
		// Values pass through ToolStr.emptyToNull first, so an empty parameter is handled like a
		// missing one.
		String paramValue = ToolStr.emptyToNull(res.getParam(paramName), true);
		if (paramValue == null && !allowNull)
			throw new AjaxCmdUserException(-1, paramText + " " + res.getLangStr("CHECK_NULL"));
		// The bound is inclusive: with maxLength 10 a 10-character value passes and an
		// 11-character one fails.
		if (paramValue != null && paramValue.length() > maxLength)
			throw new AjaxCmdUserException(-1, paramText + " " + res.getLangStr("CHECK_FULL1") + " " + maxLength + " " + res.getLangStr("CHECK_FULL2"));
	}

	protected static void checkRange(ResPlatform res, String paramName, String paramText, Short max, Short min) throws AjaxCmdUserException
	{
		// A missing parameter reads as 0, so with min 1 an absent value fails the minimum check.
		// Arguments come as max then min, either may be null to skip that bound, and both bounds
		// are inclusive; the other overloads follow the same rules.
		short paramValue = res.getParam(paramName, (short) 0);
		if (max != null)
		{
			if (paramValue > max)
				throw new AjaxCmdUserException(-1, paramText + " " + res.getLangStr("CHECK_MAX1") + " " + max + " " + res.getLangStr("CHECK_MAX2"));
		}
		if (min != null)
		{
			if (paramValue < min)
				throw new AjaxCmdUserException(-1, paramText + " " + res.getLangStr("CHECK_MIN1") + " " + min + " " + res.getLangStr("CHECK_MIN2"));
		}
	}

	protected static void checkRange(ResPlatform res, String paramName, String paramText, Integer max, Integer min) throws AjaxCmdUserException
	{
		int paramValue = res.getParam(paramName, 0);
		if (max != null)
		{
			if (paramValue > max)
				throw new AjaxCmdUserException(-1, paramText + " " + res.getLangStr("CHECK_MAX1") + " " + max + " " + res.getLangStr("CHECK_MAX2"));
		}
		if (min != null)
		{
			if (paramValue < min)
				throw new AjaxCmdUserException(-1, paramText + " " + res.getLangStr("CHECK_MIN1") + " " + min + " " + res.getLangStr("CHECK_MIN2"));
		}
	}

	protected static void checkRange(ResPlatform res, String paramName, String paramText, Long max, Long min) throws AjaxCmdUserException
	{
		long paramValue = res.getParam(paramName, 0L);
		if (max != null)
		{
			if (paramValue > max)
				throw new AjaxCmdUserException(-1, paramText + " " + res.getLangStr("CHECK_MAX1") + " " + max + " " + res.getLangStr("CHECK_MAX2"));
		}
		if (min != null)
		{
			if (paramValue < min)
				throw new AjaxCmdUserException(-1, paramText + " " + res.getLangStr("CHECK_MIN1") + " " + min + " " + res.getLangStr("CHECK_MIN2"));
		}
	}

	protected static void checkRange(ResPlatform res, String paramName, String paramText, Double max, Double min) throws AjaxCmdUserException
	{
		// Float and double bounds appear in messages through ToolStr.formatDouble rather than
		// plain concatenation.
		double paramValue = res.getParam(paramName, 0.0);
		if (max != null)
		{
			if (paramValue > max)
				throw new AjaxCmdUserException(-1, paramText + " " + res.getLangStr("CHECK_MAX1") + " " + ToolStr.formatDouble(max) + " " + res.getLangStr("CHECK_MAX2"));
		}
		if (min != null)
		{
			if (paramValue < min)
				throw new AjaxCmdUserException(-1, paramText + " " + res.getLangStr("CHECK_MIN1") + " " + ToolStr.formatDouble(min) + " " + res.getLangStr("CHECK_MIN2"));
		}
	}

	protected static void checkRange(ResPlatform res, String paramName, String paramText, Float max, Float min) throws AjaxCmdUserException
	{
		float paramValue = res.getParam(paramName, 0f);
		if (max != null)
		{
			if (paramValue > max)
				throw new AjaxCmdUserException(-1, paramText + " " + res.getLangStr("CHECK_MAX1") + " " + ToolStr.formatDouble(max) + " " + res.getLangStr("CHECK_MAX2"));
		}
		if (min != null)
		{
			if (paramValue < min)
				throw new AjaxCmdUserException(-1, paramText + " " + res.getLangStr("CHECK_MIN1") + " " + ToolStr.formatDouble(min) + " " + res.getLangStr("CHECK_MIN2"));
		}
	}

	// </editor-fold>
}
