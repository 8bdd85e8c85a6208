/*
 * Markup variant of the database wrapper: doSolve hands the request's DBStat to the subclass and
 * returns its markup, while a DBException is logged and rethrown as an AjaxDomUserException
 * holding the localised database error text, not wrapped by DomHelper.conCenter.
 */
package com.caldavia.platform2.ajax;

import com.caldavia.framework2.database.DBException;
import com.caldavia.framework2.database.DBStat;
import com.caldavia.platform2.resource.ResPlatform;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AjaxDomUserDBBase<RC extends ResPlatform> extends AjaxDomUserBase<RC>
{
	// <editor-fold defaultstate="collapsed" desc="实例方法">

	@Override
	protected String doSolve() throws AjaxDomUserException
	{
		try
		{
			return doSolve(getRes().getDBStat());
		}
		catch (DBException ex)
		{
			Logger.getLogger(AjaxDomUserDBBase.class.getName()).log(Level.SEVERE, null, ex);
			throw new AjaxDomUserException(getRes().getLangStr("TEXT_DATABASE_ERROR"));
		}
	}

	protected abstract String doSolve(DBStat stat) throws AjaxDomUserException, DBException;

	// </editor-fold>

}
