/*
 * Chains into the thread's previous uncaught-exception handler: logs the thread and throwable,
 * refreshes the Crashlytics keys, then passes both on to the stored handler.
 */
package de.pelsavia.framework.core;

import de.pelsavia.framework.core.crashlytics.CrashlyticsHelper;

/**
 * Handles uncaught exceptions from the app
 */
public class UncaughtException implements Thread.UncaughtExceptionHandler {

    /**
     * Contains the old ExceptionHandler
     */
    private Thread.UncaughtExceptionHandler oldHandler;

    /**
     * oldHandler must be non-null, since uncaughtException calls it unconditionally.
     */
    public UncaughtException(Thread.UncaughtExceptionHandler oldHandler) {
        this.oldHandler = oldHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {

        Logger.getLogger(this).error("Der UncaughtExceptionHandler musste eingreifen");
        Logger.getLogger(this).error("Die Exception wurde im Thread " + thread.toString() + " ausgelöst");
        Logger.getLogger(this).error(e);

        CrashlyticsHelper.buildKeys();

        oldHandler.uncaughtException(thread, e);
    }
}
