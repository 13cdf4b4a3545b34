/*
 * Gives every tracker a shared start and stop: initTracker keeps the context for the subclass,
 * terminate only logs, and each subclass implements logNativeEvent for native screens.
 */
package de.pelsavia.framework.module.tracking.core;

import android.content.Context;

import de.pelsavia.framework.utility.BasicClass;

/**
 * Base of the trackers: holds the context they were started with and the native events they are told
 * of. Each tracker decides for itself whether it logs an event.
 */
public abstract class BaseTracker extends BasicClass {

    /** Native screens that count as a page view. */
    public enum NativeEvent {
        GalleryViewAppeared,
        MenuViewAppeared
    }

    protected Context context;

    public void initTracker(Context context, boolean enable) {
        this.context = context;
        // The enable flag is only logged here; a subclass that needs it must override initTracker.
        getLogger().debug("initTracker, enable -> " + enable);
    }

    /** The context stays, so a tracker can be started again after terminate. */
    public void terminate() {
        getLogger().debug("terminate");
    }

    public abstract void logNativeEvent(NativeEvent event, String actionBarlabel, Object extras);
}
