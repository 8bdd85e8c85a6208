/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.constant;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class ConstFramework {
    private static volatile boolean debug = false;

    private ConstFramework() {
    }

    public static Charset getCharset() {
        return StandardCharsets.UTF_8;
    }

    public static void setDebug(boolean value) {
        debug = value;
    }
}
