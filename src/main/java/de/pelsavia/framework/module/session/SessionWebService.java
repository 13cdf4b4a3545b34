/*
 * Wraps the site's session calls (fetch, refresh, login, registration, logout), each built from
 * the same controller and id plus its own method name. Every answer goes through answer, which
 * posts the callback onto the main looper. Login and registration share loginAnswer, while fetch
 * and refresh pass the decoded JSON on. Only a status of 1 counts as success, and a missing answer
 * (null data) always counts as failure.
 */
package de.pelsavia.framework.module.session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.Json;
import de.pelsavia.framework.utility.UtilsMap;
import de.pelsavia.framework.utility.web.FcmsWebservice;
import de.pelsavia.framework.utility.web.webservice.WebserviceResponse;
import de.pelsavia.webapp.oon.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The site's session calls, _fWS/json/session/0/&lt;method&gt;. Each runs on a thread of its own and hands its
 * answer to the callback on the main thread. The login state itself is the session cookie the site sets or
 * clears ({@link CookieStateInspector#SESSION_COOKIE}), kept through {@link FcmsCookieManager}. A refused call
 * answers "status" 0 and the "message" to show.
 */
public class SessionWebService extends BasicClass {

	/**
	 * Controller and id are the fixed path parts before the method, as in session/0/login.
	 */
	private static final String CONTROLLER = "session";
	private static final String ID = "0";

	private final ISessionCallback callback;

	public SessionWebService(ISessionCallback callback) {
		this.callback = callback;
	}

	public void fetch() {
		// A missing answer reaches fetched as null, see decode.
		new FcmsWebservice().call(response -> answer(() -> callback.fetched(decode(response))), CONTROLLER, "fetch", ID);
	}

	/** Renews the session's cookie, or clears it when the site no longer knows the session; answers as fetch. */
	public void refreshSession() {
		new FcmsWebservice().call(response -> answer(() -> callback.fetched(decode(response))), CONTROLLER, "refresh", ID);
	}

	public void login(Context context, String username, String password) {
		Map<String, Object> params = new HashMap<>();
		UtilsMap.setParam("login", username, params);
		UtilsMap.setParam("password", password, params);
		// Username and password travel as the login and password parameters, and loginAnswer
		// judges the answer with this context for its error text.
		new FcmsWebservice().call(loginAnswer(context), CONTROLLER, "login", ID, params);
	}

	/** Registers a new user, who is then logged in. */
	public void registration(Context context, String username, String password, String email) {
		Map<String, Object> params = new HashMap<>();
		UtilsMap.setParam("login", username, params);
		UtilsMap.setParam("password", password, params);
		UtilsMap.setParam("email", email, params);
		new FcmsWebservice().call(loginAnswer(context), CONTROLLER, "registration", ID, params);
	}

	public void logout() {
		new FcmsWebservice().call(response -> answer(() -> {
			if (isSuccess(response)) {
				callback.loggedOut();
			} else {
				// No context is passed to logout, so the no-internet text comes from BaseClass's
				// context, which init must have set.
				callback.loginError(getMessage(BaseClass.getInstance().getContext(), response));
			}
		}), CONTROLLER, "logout", ID);
	}

	/** A login's or registration's answer: logged in, or the message why not. */
	private FcmsWebservice.IWebserviceCallback loginAnswer(final Context context) {
		return response -> answer(() -> {
			if (isSuccess(response)) {
				callback.loggedIn();
			} else {
				callback.loginError(getMessage(context, response));
			}
		});
	}

	private static void answer(Runnable toCallback) {
		// A new Handler is made per call; posting to the main looper lets callbacks touch views
		// whatever thread the response came on.
		new Handler(Looper.getMainLooper()).post(toCallback);
	}

	private static boolean isSuccess(WebserviceResponse response) {
		// optInt gives 0 for a missing or non-numeric status, so only an explicit 1 counts as
		// success.
		return response.getData() != null && response.getData().optInt("status") == 1;
	}

	private static String getMessage(Context context, WebserviceResponse response) {
		// A present answer without a message gives "" from optString.
		return response.getData() == null ? context.getString(R.string.login_error_no_internet)
				: response.getData().optString("message");
	}

	private static Map decode(WebserviceResponse response) {
		// The JSON object goes back to text so Json can decode it into a Map.
		return response.getData() == null ? null : new Json().decode(response.getData().toString());
	}
}
