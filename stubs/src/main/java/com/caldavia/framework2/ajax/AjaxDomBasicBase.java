/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.ajax;

import com.caldavia.framework2.resource.ResServlet;

/**
 * The dom command lifecycle: doInit, doCheck, doSolve, then doDispose whatever happened. The reply
 * is the markup doSolve gives, or the dom of an AjaxDomException.
 */
public abstract class AjaxDomBasicBase<RC extends ResServlet> {

    private RC res;

    public RC getRes() {
        return res;
    }

    public abstract void doInit() throws AjaxDomException;

    protected abstract void doCheck() throws AjaxDomException;

    protected abstract String doSolve() throws AjaxDomException;

    public abstract void doDispose() throws AjaxDomException;

    public String solve(RC res) {
        this.res = res;
        try {
            try {
                doInit();
                doCheck();
                return doSolve();
            } finally {
                doDispose();
            }
        } catch (AjaxDomException ex) {
            return ex.getDom();
        }
    }
}
