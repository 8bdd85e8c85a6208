/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.constant;

/** URLs of a web context: contextUrl is the context path (e.g. "/app"), baseUrl the same with a slash. */
public class ConstUrlBase {
    public final String contextUrl;
    public final String baseUrl;

    public ConstUrlBase(String context) {
        this.contextUrl = context;
        this.baseUrl = context + "/";
    }

    /** Where the static files (img/, css/, js/) lie. */
    public String getStaticBaseUrl() {
        return baseUrl;
    }

    public String jointStaticImg(String file) {
        return getStaticBaseUrl() + "img/" + file;
    }

    public String jointStaticCss(String file) {
        return getStaticBaseUrl() + "css/" + file;
    }

    public String jointStaticJs(String file) {
        return getStaticBaseUrl() + "js/" + file;
    }
}
