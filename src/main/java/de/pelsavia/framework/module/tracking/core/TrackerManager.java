package de.pelsavia.framework.module.tracking.core;

import android.content.Context;

import de.pelsavia.framework.module.tracking.oewa.OewaTracker;
import de.pelsavia.framework.module.tracking.szm.IOLTracker;

/**
 * Zentrale Klasse für das Verwalten aller Tracking-Vorgänge
 * Ob das Tracking dann überhaupt stattfindet entscheiden die jeweiligen Controller-Klassen selbst.
 *
 */
public class TrackerManager {

    /**
     * Initialisiert sämtliche (momentan nur zwei) Tracker.
     */
    public static void initTrackers(Context context) {
        // Only IOL is started here. OEWA sets up its library inside initTracker.
        IOLTracker.getInstance().initTracker(context, true);
        IOLTracker.getInstance().start();

        OewaTracker.getInstance().initTracker(context, true);
    }

    public static void destroyTrackers(){
        IOLTracker.getInstance().terminate();
        OewaTracker.getInstance().terminate();
    }

    /**
     * Both trackers receive every event and each decides on its own whether to log it.
     */
    public static void logNativeEvent(BaseTracker.NativeEvent event, String actionBarlabel, Object extras) {
        IOLTracker.getInstance().logNativeEvent(event, actionBarlabel, extras);
        OewaTracker.getInstance().logNativeEvent(event, actionBarlabel, extras);
    }
}
