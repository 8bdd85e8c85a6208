/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.page;

import com.caldavia.framework2.constant.ConstUrlBase;
import com.caldavia.framework2.resource.ResServlet;
import com.caldavia.framework2.tool.ToolStr;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * A whole HTML document: head with title, style sheets and addons, then the body, the scripts and
 * the body addons.
 */
public abstract class PageBase<RC extends ResServlet> {

    private RC res;
    private final ArrayList<String> cssFiles = new ArrayList<>();
    private final ArrayList<String> jsFiles = new ArrayList<>();

    public RC getRes() {
        return res;
    }

    public void doInit() {
    }

    public void doDispose() {
    }

    /** Whether the head asks mobile browsers for the device width. */
    protected boolean setViewPort() {
        return false;
    }

    protected void printAddonHeadDom(PrintWriter out) {
    }

    protected void printAddonBodyDom(PrintWriter out) {
    }

    public abstract String getPageTitle();

    public abstract void printPageBody(PrintWriter out);

    public void addCssFile(String href) {
        cssFiles.add(href);
    }

    public void addCssFile(ConstUrlBase url, String file) {
        addCssFile(url.jointStaticCss(file));
    }

    public void addJsFile(String src) {
        jsFiles.add(src);
    }

    public void addJsFile(ConstUrlBase url, String file) {
        addJsFile(url.jointStaticJs(file));
    }

    /** Writes the page for the request of res. */
    public void print(RC res, PrintWriter out) {
        this.res = res;
        doInit();
        try {
            out.print("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">");
            if (setViewPort()) {
                out.print("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");
            }
            out.print("<title>" + ToolStr.toHtml(getPageTitle()) + "</title>");
            for (String href : cssFiles) {
                out.print("<link rel=\"stylesheet\" href=\"" + ToolStr.toHtml(href) + "\">");
            }
            printAddonHeadDom(out);
            out.print("</head><body>");
            printPageBody(out);
            for (String src : jsFiles) {
                out.print("<script src=\"" + ToolStr.toHtml(src) + "\"></script>");
            }
            printAddonBodyDom(out);
            out.print("</body></html>");
        } finally {
            doDispose();
        }
    }
}
