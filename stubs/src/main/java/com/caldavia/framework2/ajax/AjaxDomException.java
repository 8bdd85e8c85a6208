/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.ajax;

/** Ends a dom command with this markup as its reply. */
public class AjaxDomException extends Exception {

    private final String dom;

    public AjaxDomException(String dom) {
        super(dom);
        this.dom = dom;
    }

    public String getDom() {
        return dom;
    }
}
