/*
 * Ajax markup request failure whose payload is a markup string handed to AjaxDomException.
 */
package com.caldavia.platform2.ajax;

import com.caldavia.framework2.ajax.AjaxDomException;

public class AjaxDomUserException extends AjaxDomException
{
	// <editor-fold defaultstate="collapsed" desc="实例初始化 (构造方法)">
	public AjaxDomUserException(String dom)
	{
		super(dom);
	}
	// </editor-fold>

}
