/*
 * Lazily created singleton tracker on top of BaseTracker that wraps the IOLSession library: a
 * session is set up and started only when SzmDataPrivacyDialog reports consent, and queued events
 * are sent through the library.
 */
package de.pelsavia.framework.module.tracking.szm;

import android.content.Context;
import android.webkit.WebView;

import de.pelsavia.framework.module.ereader.data.Epaper;
import de.pelsavia.framework.module.tracking.core.BaseTracker;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

public class SzmTracker extends BaseTracker {


	/*********************************************
	 * Singleton
	 *********************************************/

	private static SzmTracker instance = null;
	private boolean isInit = false;

	private SzmTracker() {
	}

	public static SzmTracker getInstance() {
		if (instance == null) {
			instance = new SzmTracker();
		}
		return instance;
	}


	/*********************************************
	 * Public Methoden
	 *********************************************/

	public void start() {

	}

	/**
	 * Consent is checked first; without it neither the session nor isInit is touched, and with it
	 * the session is initialised before it is started.
	 */
	private void initIOLSession() {
		if (SzmDataPrivacyDialog.userAllowsTracking()) {
			IOLSession.initIOLSession(context, "OfferIdentifier", true);
			isInit = true;
			// start session
			IOLSession.startSession();
		}
	}

	@Override
	public void terminate() {
	}

	@Override
	public void logNativeEvent(Epaper epaper) {
	}


	/*********************************************
	 * Private Methoden
	 *********************************************/

	private IOLEventType getEpaperEventType() {
		return IOLEventType.ViewAppeared;
	}

	private String getEpaperCategoryCode() {
		return "epaper";
	}

	/**
	 * Sends the events the library has queued, then logs that the transfer has begun.
	 */
	private void sendData() {
		IOLSession.sendLoggedEvents();
		getLogger().info("Datenübermittlung gestartet.");
	}


	/**
	 * Returns false for every input; a null context only adds a panic log entry.
	 */
	public boolean checkWhetherNecessaryToIntervent(Context act) {
		getLogger().debug("checkWhetherNecessaryToIntervent");
		if (act == null) {
			getLogger().panic("Fehler bei Prüfung von Google Play Services.");
		}
		return false;
	}

	/**
	 * Acts only on a null view, which it logs; the try keeps a failing log call from propagating.
	 */
	public void requestMultiIdentifier(WebView view) {
		if (view == null) {
			try {
				getLogger().panic("Kein Aufruf von SZM-requestMultiIdentifier, da view -> " + view);
			} catch (Exception e) {
				getLogger().error(e);
			}
		}
	}
}
