/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.ajax;

/** Ends a command with {"code":code,"msg":msg}. */
public class AjaxCmdException extends Exception {

    private final int code;

    public AjaxCmdException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
