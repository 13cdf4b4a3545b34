/*
 * Writes one debug line with the calling activity's simple class name and keeps no state, so
 * calling start any number of times has no other effect.
 */
package de.pelsavia.framework.module.mainbrowser.utilities;

import android.app.Activity;

import de.pelsavia.framework.core.Logger;

/**
 * Start hook of the main screen for the QDS service. Neither the config nor the code names that
 * service's library or address, so there is nothing to start here; the call is logged.
 */
public class QdsStarter {

    public static void start(Activity activity) {
        Logger.getLogger(QdsStarter.class).debug("QdsStarter.start: " + activity.getClass().getSimpleName());
    }
}
