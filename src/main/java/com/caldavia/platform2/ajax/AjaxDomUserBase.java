/*
 * Base class for ajax requests that answer with markup from doSolve instead of a command result.
 * It runs the same login, permission and daemon-lock checks as the command base in the same order,
 * but has no remote login, and each error message is wrapped by DomHelper.conCenter so the failure
 * is itself a displayable fragment.
 */
package com.caldavia.platform2.ajax;

import com.caldavia.framework2.ajax.AjaxDomBasicBase;
import com.caldavia.platform2.daemon.DaemonCheckBase;
import com.caldavia.platform2.dom.DomHelper;
import com.caldavia.platform2.resource.ResPlatform;

public abstract class AjaxDomUserBase<RC extends ResPlatform> extends AjaxDomBasicBase<RC>
{
	// <editor-fold defaultstate="collapsed" desc="实例方法">

	@SuppressWarnings("unchecked")
	@Override
	public RC getRes()
	{
		return (RC) super.getRes();
	}

	public void doInit() throws AjaxDomUserException
	{

	}

	protected void doCheck() throws AjaxDomUserException
	{
		if (getNeedLogin() && !getRes().hasLogined())
			throw new AjaxDomUserException(DomHelper.conCenter(getRes().getLangStr("TEXT_NEED_LOGIN")));
		String needAuth = getNeedAuth();
		if (needAuth != null && !getRes().hasAuth(needAuth))
			throw new AjaxDomUserException(DomHelper.conCenter(getRes().getLangStr("TEXT_NO_AUTH")));
		DaemonCheckBase daemonCheck = getDaemonCheck();
		if (daemonCheck != null)
		{
			String error = daemonCheck.getResult(getRes());
			if (error != null)
			{
				String textProgramLock = getRes().getLangStr("TEXT_PROGRAM_LOCK");
				// The daemon error follows the localised lock text and comma, as in the command
				// base.
				throw new AjaxDomUserException(DomHelper.conCenter(textProgramLock + getRes().getLangStr("COMMON_COMMA") + error));
			}
		}
	}

	protected abstract String doSolve() throws AjaxDomUserException;

	public void doDispose() throws AjaxDomUserException
	{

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
	// </editor-fold>

}
