/*
 * Wraps the two bookmark calls of FcmsWebservice. Each call builds a parameter map that always
 * carries the device id. It then passes the method, the id path segment and the map to
 * FcmsWebservice.call, and forwards the response to the constructor's callback, if any.
 * BookmarkSyncer supplies a blocking Answer as that callback.
 */
package de.pelsavia.framework.module.bookmark;

import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.device.Device;
import de.pelsavia.framework.utility.web.FcmsWebservice;
import de.pelsavia.framework.utility.web.FcmsWebservice.IWebserviceCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Die Lesezeichen-Aufrufe des Webservice (_fWS/json/bookmark/<id>/<method>). Der Server ordnet sie
 * dem angemeldeten Nutzer (Session-Cookie) zu, sonst dem Geraet (deviceId). Jeder Aufruf ist
 * asynchron; die Antwort geht an den Callback des Konstruktors (null = verwerfen).
 */
public class BookmarkWebService extends BasicClass {

	private final IWebserviceCallback callback;

	public BookmarkWebService(IWebserviceCallback callback) {
		this.callback = callback;
	}

	/** Legt das Lesezeichen an; die Antwort {"data": {"id": ...}} traegt die Id auf dem Server. */
	public void addBookmark(Bookmark bookmark) {
		final Map<String, Object> params = params();
		params.put("epaperId", bookmark.getEpaperId());
		params.put("page", bookmark.getEpaperPage());
		params.put("time", bookmark.getTime());
		params.put("description", bookmark.getDescription());
		// The id segment is "0" here, since the bookmark has no server id yet; delete passes the
		// server id instead.
		call("add", "0", params);
	}

	/** Loescht das Lesezeichen mit der Id des Servers: {"data": {"deleted": true|false}} */
	public void deleteBookmark(String syncedId) {
		call("delete", syncedId, params());
	}

	private Map<String, Object> params() {
		final Map<String, Object> params = new HashMap<>();
		// Built anew for every call, so each request carries the device id.
		params.put("deviceId", Device.id(BaseClass.getInstance().getContext()));
		return params;
	}

	private void call(String method, String id, Map<String, Object> params) {
		new FcmsWebservice().call(response -> {
			// With a null callback the response is dropped, and the caller learns nothing of the
			// outcome.
			if (callback != null) {
				callback.webServiceResponse(response);
			}
		}, "bookmark", method, id, params);
	}
}
