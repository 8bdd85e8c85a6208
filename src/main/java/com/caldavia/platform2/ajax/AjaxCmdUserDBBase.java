/*
 * Gives database-backed ajax commands a doSolve that receives the request's DBStat; any
 * DBException escaping the subclass is logged and turned into an AjaxCmdUserException with code -1
 * and the localised database error text.
 */
package com.caldavia.platform2.ajax;

import com.caldavia.framework2.database.DBException;
import com.caldavia.framework2.database.DBStat;
import com.caldavia.platform2.resource.ResPlatform;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AjaxCmdUserDBBase<RC extends ResPlatform> extends AjaxCmdUserBase<RC>
{
	// <editor-fold defaultstate="collapsed" desc="实例方法">
	@Override
	protected void doSolve() throws AjaxCmdUserException
	{
		try
		{
			doSolve(getRes().getDBStat());
		}
		catch (DBException ex)
		{
			Logger.getLogger(AjaxCmdUserDBBase.class.getName()).log(Level.SEVERE, null, ex);
			throw new AjaxCmdUserException(-1, getRes().getLangStr("TEXT_DATABASE_ERROR"));
		}
	}

	protected abstract void doSolve(DBStat stat) throws AjaxCmdUserException, DBException;

	// </editor-fold>
}
