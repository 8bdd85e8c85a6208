/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.ajax;

import com.caldavia.framework2.json.JSONObject;
import com.caldavia.framework2.resource.ResServlet;

/**
 * The command lifecycle: doInit, doCheck, doSolve, then doDispose whatever happened. The reply is
 * {"code":0, ...what was put}, or {"code":N,"msg":...} on an AjaxCmdException.
 */
public abstract class AjaxCmdBasicBase<RC extends ResServlet> extends AjaxCmdBase {

    @SuppressWarnings("unchecked")
    @Override
    public RC getRes() {
        return (RC) super.getRes();
    }

    public abstract void doInit() throws AjaxCmdException;

    protected abstract void doCheck() throws AjaxCmdException;

    protected abstract void doSolve() throws AjaxCmdException;

    public abstract void doDispose() throws AjaxCmdException;

    public String solve(RC res) {
        start(res);
        JSONObject reply;
        try {
            try {
                doInit();
                doCheck();
                doSolve();
                reply = getReply();
                reply.put("code", 0);
            } finally {
                doDispose();
            }
        } catch (AjaxCmdException ex) {
            reply = new JSONObject();
            reply.put("code", ex.getCode());
            reply.put("msg", ex.getMessage());
        }
        return reply.toJsonString();
    }
}
