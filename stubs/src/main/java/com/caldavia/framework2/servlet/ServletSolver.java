/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.servlet;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * The work of one request: doInit, then doSolve; a ServletException from either goes to
 * doException; doDispose always runs last.
 */
public abstract class ServletSolver {

    public void doInit() throws ServletException {
    }

    protected abstract void doSolve() throws ServletException, IOException;

    /** Rethrows by default, so the servlet host shows its error page. */
    public void doException(ServletException ex) throws ServletException {
        throw ex;
    }

    public void doDispose() {
    }
}
