/*
 * Process-wide singleton that stores the last given context and, on initialize, hands
 * ExpireHandler's check of the saved e-papers to ThreadFactory's trigger.
 */
package de.pelsavia.framework.utility;

import android.app.Activity;
import android.content.Context;

/**
 * Keeps the device's storage clear: started with the main screen, it has ExpireHandler delete the oldest
 * stored e-papers beyond the most that are kept. The context is the activity last started.
 */
public class SpaceClearanceHandler extends BasicClass {

	private static SpaceClearanceHandler instance = null;

	private Context context = null;

	public static SpaceClearanceHandler getInstance() {
		if (instance == null) {
			instance = new SpaceClearanceHandler();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void initialize(Activity activity) {
		// The activity is stored before the check is triggered, so it is already in place while
		// the check runs.
		setContext(activity);
		new ThreadFactory().trigger(() -> ExpireHandler.getInstance().checkSavedEpapers());
	}
}
