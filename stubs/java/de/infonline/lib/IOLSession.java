// Stand-in for INFOnline's measurement library (IOLSession API), which can't be had here: the members
// the app calls. A session keeps what it is given (readable back) and sends nothing.
package de.infonline.lib;

import android.content.Context;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IOLSession {

	/** Receives the session's multi-identifier. */
	public interface MultiIdentifierCallback {
		void onMultiIdentifier(String identifier);
	}

	private static final Map<IOLSessionType, IOLSession> SESSIONS = new EnumMap<>(IOLSessionType.class);

	private String offerIdentifier;
	private IOLSessionPrivacySetting privacySetting;
	private boolean running = false;
	private final String sessionId = UUID.randomUUID().toString();
	private final List<IOLViewEvent> loggedEvents = new ArrayList<>();
	private final List<IOLViewEvent> sentEvents = new ArrayList<>();

	public static void init(Context context) {
	}

	public static synchronized IOLSession getSessionForType(IOLSessionType type) {
		IOLSession session = SESSIONS.get(type);
		if (session == null) {
			session = new IOLSession();
			SESSIONS.put(type, session);
		}
		return session;
	}

	public void initIOLSession(Context context, String offerIdentifier, boolean debug, IOLSessionPrivacySetting privacySetting) {
		this.offerIdentifier = offerIdentifier;
		this.privacySetting = privacySetting;
	}

	public void startSession() {
		running = offerIdentifier != null;
	}

	public void terminateSession() {
		running = false;
	}

	public synchronized void logEvent(IOLViewEvent event) {
		loggedEvents.add(event);
	}

	/** What would go to the measurement server; kept here. */
	public synchronized void sendLoggedEvents() {
		sentEvents.addAll(loggedEvents);
		loggedEvents.clear();
	}

	/** The identifier the page's measurement script is told: this session's offer and id. */
	public void requestMultiIdentifier(MultiIdentifierCallback callback) {
		callback.onMultiIdentifier("{\"offer\":\"" + offerIdentifier + "\",\"session\":\"" + sessionId + "\"}");
	}

	public boolean isRunning() {
		return running;
	}

	public IOLSessionPrivacySetting getPrivacySetting() {
		return privacySetting;
	}

	public synchronized List<IOLViewEvent> getSentEvents() {
		return new ArrayList<>(sentEvents);
	}
}
