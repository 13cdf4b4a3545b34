package de.pelsavia.framework.module.session;

import de.pelsavia.framework.utility.BasicClass;

import java.util.Map;

public class SessionRunnable extends BasicClass implements Runnable {

	private final int refreshTime = 5;

	@Override
	public void run() {
		// This loop ends only on an interrupt. It refreshes the session, then waits refreshTime
		// minutes (5 × 60 × 1000 = 300000 ms).
		while (true) {
			// 1. Rufe Session Service auf
			SessionWebService service = new SessionWebService(new ISessionCallback() {

						@Override
						public void loginError(String message) {
						}

						@Override
						public void loggedIn() {
						}

						@Override
						public void loggedOut() {
						}

						@Override
						public void fetched(Map result) {
						}
					});

			service.refreshSession();
			// 2. Einen Thread 5 min schlafen lassen
			try {
				Thread.sleep(1000 * 60 * refreshTime);
			} catch (InterruptedException e) {
				// An interrupt is the owner's request to stop: it is logged and ends the loop.
				getLogger().error(e);
				return;
			}
		}

	}

}
