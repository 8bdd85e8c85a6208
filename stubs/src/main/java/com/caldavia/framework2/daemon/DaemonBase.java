/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.daemon;

import java.util.Calendar;

/**
 * A task run by DaemonPool whenever its five-field cron schedule ("m h dom mon dow", each a number
 * or *; dow 0 is Sunday) matches the minute. Every daemon joins the pool when it is made.
 */
public abstract class DaemonBase {

    private final String[] fields;

    public DaemonBase() {
        this("* * * * *");
    }

    public DaemonBase(String schedule) {
        fields = schedule.trim().split("\\s+");
        if (fields.length != 5) throw new IllegalArgumentException("not a five-field schedule: " + schedule);
        DaemonPool.add(this);
    }

    protected abstract void doTask();

    boolean matches(Calendar time) {
        int[] values = {
            time.get(Calendar.MINUTE), time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.DAY_OF_MONTH),
            time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_WEEK) - 1
        };
        for (int i = 0; i < fields.length; i++) {
            if (!fields[i].equals("*") && Integer.parseInt(fields[i]) != values[i]) return false;
        }
        return true;
    }
}
