/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.daemon;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs each daemon's task when its schedule matches: once at start for the current minute, then at
 * the start of every minute, until stop().
 */
public class DaemonPool {

    private static final List<DaemonBase> daemons = new ArrayList<>();
    private static Thread thread;

    static void add(DaemonBase daemon) {
        synchronized (daemons) {
            daemons.add(daemon);
        }
    }

    /**
     * @param daemon whether the pool's thread is a daemon thread, which does not keep the JVM alive
     */
    public static synchronized void start(boolean daemon) {
        if (thread != null) return;
        thread = new Thread(DaemonPool::loop, "DaemonPool");
        thread.setDaemon(daemon);
        thread.start();
    }

    public static synchronized void stop() {
        if (thread == null) return;
        thread.interrupt();
        try {
            thread.join(10000);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        thread = null;
    }

    private static void loop() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                Calendar now = Calendar.getInstance();
                List<DaemonBase> due = new ArrayList<>();
                synchronized (daemons) {
                    for (DaemonBase daemon : daemons) {
                        if (daemon.matches(now)) due.add(daemon);
                    }
                }
                for (DaemonBase daemon : due) {
                    try {
                        daemon.doTask();
                    } catch (RuntimeException ex) {
                        Logger.getLogger(DaemonPool.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                long millis = System.currentTimeMillis();
                Thread.sleep(60000 - millis % 60000);
            }
        } catch (InterruptedException ex) {
            // stopped
        }
    }
}
