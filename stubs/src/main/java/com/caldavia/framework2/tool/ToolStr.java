/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.tool;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public final class ToolStr {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long uuidMs = 0;
    private static long uuidSeq = 0;

    private ToolStr() {
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String MD5(String s) {
        return digest("MD5", s.getBytes(StandardCharsets.UTF_8));
    }

    /** Lower-case hex SHA-1 of the UTF-8 bytes. */
    public static String SHA(String s) {
        return digest("SHA-1", s.getBytes(StandardCharsets.UTF_8));
    }

    /** The MD5 (32 lower-case hex digits) of 16 secure random bytes. */
    public static String randomMD5() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return digest("MD5", bytes);
    }

    /**
     * A 36-character id (8-4-4-4-12 lower-case hex): creation millis, a counter, then random bits.
     * Within this JVM each id sorts after the one before it when compared as strings.
     */
    public static String timeUUID() {
        long ms;
        long seq;
        synchronized (ToolStr.class) {
            long now = System.currentTimeMillis();
            if (now > uuidMs) {
                uuidMs = now;
                uuidSeq = 0;
            } else if (++uuidSeq > 0xFFFFFFFFL) {
                uuidMs++;
                uuidSeq = 0;
            }
            ms = uuidMs;
            seq = uuidSeq;
        }
        String hex = String.format("%012x%08x%012x", ms, seq, RANDOM.nextLong() & 0xFFFFFFFFFFFFL);
        return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
            + hex.substring(16, 20) + "-" + hex.substring(20);
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String nullToDefault(String s, String defaultValue) {
        return s == null ? defaultValue : s;
    }

    /**
     * Null for null or empty text. With trim, the text is trimmed first: whitespace only gives
     * null, and otherwise the trimmed text is returned.
     */
    public static String emptyToNull(String s, boolean trim) {
        if (s == null) return null;
        if (trim) s = s.trim();
        return s.isEmpty() ? null : s;
    }

    /** Equal texts, both null counting as equal. */
    public static boolean equals(String a, String b) {
        return equals(a, b, false);
    }

    public static boolean equals(String a, String b, boolean ignoreCase) {
        if (a == null || b == null) return a == b;
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    /** URL-encodes in UTF-8; null gives "". */
    public static String URLEncode(String s) {
        return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Escapes &amp; &lt; &gt; &quot; and '; null gives "". */
    public static String toHtml(String s) {
        return toHtml(s, false, false);
    }

    /**
     * Escapes like toHtml(s); besides, br turns each line break into "&lt;br /&gt;" and nbsp each
     * space into "&amp;nbsp;", so text keeps its layout in normal HTML. Text inside a textarea
     * keeps its own line breaks and spaces, so it passes false for both.
     */
    public static String toHtml(String s, boolean br, boolean nbsp) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                case ' ': sb.append(nbsp ? "&nbsp;" : " "); break;
                case '\r':
                    if (!br) sb.append(c);
                    else if (i + 1 >= s.length() || s.charAt(i + 1) != '\n') sb.append("<br />");
                    break;
                case '\n': sb.append(br ? "<br />" : "\n"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The number without a trailing ".0" for whole numbers, e.g. 3.0 gives "3" and 2.5 gives "2.5". */
    public static String formatDouble(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) return Double.toString(d);
        if (d == 0) return "0";
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    /** "true" or "false" in any case, trimmed; else the default. */
    public static boolean parseBoolean(String s, boolean defaultValue) {
        if (s == null) return defaultValue;
        s = s.trim();
        if (s.equalsIgnoreCase("true")) return true;
        if (s.equalsIgnoreCase("false")) return false;
        return defaultValue;
    }

    public static short parseShort(String s, short defaultValue) {
        try {
            return s == null ? defaultValue : Short.parseShort(s.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static int parseInt(String s, int defaultValue) {
        try {
            return s == null ? defaultValue : Integer.parseInt(s.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static long parseLong(String s, long defaultValue) {
        try {
            return s == null ? defaultValue : Long.parseLong(s.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static float parseFloat(String s, float defaultValue) {
        try {
            return s == null ? defaultValue : Float.parseFloat(s.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static double parseDouble(String s, double defaultValue) {
        try {
            return s == null ? defaultValue : Double.parseDouble(s.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    private static String digest(String algorithm, byte[] data) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(data);
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
