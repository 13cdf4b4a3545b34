/*
 * A one-shot flag decides whether the next start reloads the main browser page: setResult marks
 * the coming return, and start then skips one reload and clears the flag.
 */
package de.pelsavia.framework.module.mainbrowser.utilities;

import android.app.Activity;

import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;

/**
 * Refreshes the main screen's page when the screen comes back, unless it came back with a result
 * (sent back to load something of its own).
 */
public class Refresh {

    /**
     * Set by setResult, consumed by the next start call.
     */
    private boolean result = false;

    public void setResult() {
        result = true;
    }

    public void start(Activity activity) {
        if (!result && activity instanceof MainBrowserActivity) {
            ((MainBrowserActivity) activity).reload();
        }
        // Cleared on every call, so setResult suppresses exactly one reload. For example,
        // setResult, start, start reloads only on the second start.
        result = false;
    }
}
