/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.tool;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.Date;

/** Times as milliseconds since 1970; text is read and written in the JVM's time zone. */
public final class ToolDate {
    private static final DateTimeFormatter[] DATE_TIMES = {
        DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss").withResolverStyle(ResolverStyle.STRICT),
        DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm").withResolverStyle(ResolverStyle.STRICT)};
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT);

    private ToolDate() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static Date nowDate() {
        return new Date();
    }

    public static Date toDate(long ms) {
        return new Date(ms);
    }

    /** The timestamp's milliseconds; 0 for null. */
    public static long toTs(Timestamp ts) {
        return ts == null ? 0 : ts.getTime();
    }

    /** ms as text in a SimpleDateFormat pattern, e.g. "yyyy-MM-dd". */
    public static String format(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    /**
     * Milliseconds from "yyyy-MM-dd", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd HH:mm:ss" (trimmed), or,
     * when digits is true, from text of digits only taken as milliseconds. 0 when the text is null,
     * empty or unreadable.
     */
    public static long parseParam(String text, boolean digits) {
        if (text == null || text.trim().isEmpty()) return 0;
        String s = text.trim();
        ZoneId zone = ZoneId.systemDefault();
        if (digits && s.chars().allMatch(c -> c >= '0' && c <= '9')) {
            try {
                return Long.parseLong(s);
            } catch (NumberFormatException ex) {
                return 0;
            }
        }
        for (DateTimeFormatter f : DATE_TIMES) {
            try {
                return LocalDateTime.parse(s, f).atZone(zone).toInstant().toEpochMilli();
            } catch (DateTimeParseException ex) {
                // try the next form
            }
        }
        try {
            return LocalDate.parse(s, DATE).atStartOfDay(zone).toInstant().toEpochMilli();
        } catch (DateTimeParseException ex) {
            return 0;
        }
    }
}
