/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.ajax;

import com.caldavia.framework2.json.JSONObject;
import com.caldavia.framework2.resource.ResServlet;

/**
 * A command answering with a JSON object; put adds an entry to the reply.
 */
public abstract class AjaxCmdBase {

    private ResServlet res;
    private JSONObject reply = new JSONObject();

    public ResServlet getRes() {
        return res;
    }

    public void put(String name, Object value) {
        reply.put(name, value);
    }

    void start(ResServlet res) {
        this.res = res;
        this.reply = new JSONObject();
    }

    JSONObject getReply() {
        return reply;
    }
}
