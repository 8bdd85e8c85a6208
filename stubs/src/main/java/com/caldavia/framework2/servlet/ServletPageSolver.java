/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.servlet;

import com.caldavia.framework2.page.PageBase;
import com.caldavia.framework2.resource.ResServlet;

import java.io.IOException;

/**
 * Renders the page that getPage gives as the HTML reply.
 */
public abstract class ServletPageSolver<RC extends ResServlet> extends ServletSolver {

    private final RC res;

    public ServletPageSolver(RC res) {
        this.res = res;
    }

    public RC getRes() {
        return res;
    }

    protected abstract PageBase<RC> getPage();

    @Override
    protected void doSolve() throws IOException {
        res.getResponse().setContentType("text/html;charset=UTF-8");
        getPage().print(res, res.getResponse().getWriter());
    }
}
