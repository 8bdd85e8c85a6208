/*
 * Ajax command error holding a numeric code and a message, passed unchanged to AjaxCmdException.
 */
package com.caldavia.platform2.ajax;

import com.caldavia.framework2.ajax.AjaxCmdException;

public class AjaxCmdUserException extends AjaxCmdException
{
	// <editor-fold defaultstate="collapsed" desc="实例初始化 (构造方法)">
	public AjaxCmdUserException(int code, String msg)
	{
		super(code, msg);
	}

	// </editor-fold>
}
