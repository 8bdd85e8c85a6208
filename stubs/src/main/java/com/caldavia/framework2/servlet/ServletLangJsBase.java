/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.servlet;

import com.caldavia.framework2.json.JSONObject;
import com.caldavia.framework2.lang.LangMap;
import com.caldavia.framework2.lang.LangPack;
import com.caldavia.framework2.resource.ResServlet;

import java.io.IOException;

/**
 * A script that defines the texts of getLangPack() in the request's language as the object LANG.
 */
public abstract class ServletLangJsBase<RC extends ResServlet> extends ServletBase<RC> {

    protected abstract LangPack getLangPack();

    @Override
    protected ServletSolver getSolver(RC res) {
        return new ServletSolver() {
            @Override
            protected void doSolve() throws IOException {
                LangMap map = getLangPack().map(res.getLocales());
                JSONObject texts = new JSONObject();
                for (String key : map.keys()) {
                    texts.put(key, map.get(key));
                }
                res.getResponse().setContentType("application/javascript;charset=UTF-8");
                res.getResponse().getWriter().print("var LANG = " + texts.toJsonString() + ";");
            }
        };
    }
}
