/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.servlet;

import com.caldavia.framework2.resource.ResServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Each request, whatever its method, gets a res and a solver; the res is disposed at the end.
 */
public abstract class ServletBase<RC extends ResServlet> extends HttpServlet {

    protected abstract RC createRes(HttpServletRequest request, HttpServletResponse response);

    protected abstract ServletSolver getSolver(RC res);

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        RC res = createRes(request, response);
        try {
            ServletSolver solver = getSolver(res);
            try {
                solver.doInit();
                solver.doSolve();
            } catch (ServletException ex) {
                solver.doException(ex);
            } finally {
                solver.doDispose();
            }
        } finally {
            res.disposeRes();
        }
    }
}
