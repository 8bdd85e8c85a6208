/*
 * Holds the process-wide debug flag and locale as static settings; setLocale falls back to the JVM
 * default locale when given null.
 */
package com.caldavia.platform2;

import java.util.Locale;

public class PlatformConst {

    private static boolean debugMode = false;
    private static Locale locale = Locale.getDefault();
    
    public static boolean getDebug() {
        return debugMode;
    }
    
    public static void setDebug(boolean debug) {
        debugMode = debug;
    }
    
    public static Locale getLocale() {
        return locale;
    }

    public static void setLocale(Locale locale) {
        PlatformConst.locale = locale == null ? Locale.getDefault() : locale;
    }
    
}
