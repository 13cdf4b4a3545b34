/*
 * Each request goes through FcmsWebservice with os, token and, where set, type; the answer's
 * status is turned into -1, 0 or 1 and always delivered through post. Unsubscribing takes two
 * requests: searchAndFetch lists the token's subscriptions of the type, findSubscription picks the
 * one for the topic, and its id is unsubscribed.
 */
package de.pelsavia.framework.module.push.pushedarticle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import de.pelsavia.framework.module.push.breakingnews.INotificationCallback;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.UtilsMap;
import de.pelsavia.framework.utility.web.FcmsWebservice;
import de.pelsavia.framework.utility.web.webservice.WebserviceResponse;
import de.pelsavia.webapp.oon.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Switches one push service (a type, and the id of the topic when it has one) on or off for a push token at the
 * site (apnsphp_subscription). The result goes to the callback on the main thread, or without one to a toast:
 * -1 failure, 0 off, 1 on.
 */
public class PushNotificationSetupTask extends BasicClass {

	private final Context context;
	private final INotificationCallback callback;

	public PushNotificationSetupTask(Context context, INotificationCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void subscribe(String token, String type, String id) {
		Map<String, Object> params = getParams(token, type);
		// A topic id goes in as conditions.id; without one only os, token and type are sent.
		if (id != null) {
			UtilsMap.setParam("conditions", params);
			UtilsMap.setParam("conditions", "id", id, params);
		}
		// Any status but 1, a missing answer (-1 from getStatus) included, is reported as -1.
		new FcmsWebservice().call(response -> post(getStatus(response) == 1 ? 1 : -1),
				"apnsphp_subscription", "subscribe", "0", params);
	}

	/** Finds the token's subscription of this type and id (searchAndFetch) and ends it; none is already off. */
	public void unsubscribe(final String token, String type, final String id) {
		new FcmsWebservice().call(response -> {
			if (getStatus(response) != 1) {
				post(-1);
				return;
			}
			String aboId = findSubscription(response.getData().optJSONObject("data"), id);
			if (aboId == null) {
				post(0);
				return;
			}
			// The unsubscribe call names the subscription by its id, so the type is left out of
			// its params; success reports 0, anything else -1.
			new FcmsWebservice().call(result -> post(getStatus(result) == 1 ? 0 : -1),
					"apnsphp_subscription", "unsubscribe", aboId, getParams(token, null));
		}, "apnsphp_subscription", "searchAndFetch", "0", getParams(token, type));
	}

	private String findSubscription(JSONObject subscriptions, String id) {
		if (subscriptions != null) {
			for (Iterator<String> keys = subscriptions.keys(); keys.hasNext(); ) {
				JSONObject abo = subscriptions.optJSONObject(keys.next()).optJSONObject("data");
				JSONObject conditions = abo.optJSONObject("conditions");
				String aboTopic = conditions == null ? null : conditions.optString("id", null);
				// A null id matches only a subscription without conditions.id, a given id only an
				// equal one: for id "42" and {"a":{"data":{"id":7,"conditions":{"id":"42"}}}} the
				// result is "7".
				if (id == null ? aboTopic == null : id.equals(aboTopic)) {
					return String.valueOf(abo.optInt("id"));
				}
			}
		}
		return null;
	}

	private Map<String, Object> getParams(String token, String type) {
		Map<String, Object> params = new HashMap<>();
		UtilsMap.setParam("os", "android", params);
		UtilsMap.setParam("token", token, params);
		if (type != null) {
			UtilsMap.setParam("type", type, params);
		}
		return params;
	}

	private int getStatus(WebserviceResponse response) {
		return response.getData() == null ? -1 : response.getData().optInt("status");
	}

	private void post(final int status) {
		// Posting to the main looper lets the callback and the toast touch the UI whatever thread
		// the answer came on.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (callback != null) {
				callback.notifyCallback(status);
			} else {
				SystemInterface.showToast(context, context.getString(status == 1 ? R.string.push_notification_are_enabled
						: status == 0 ? R.string.push_notification_are_disabled : R.string.error_push_notification), Toast.LENGTH_SHORT);
			}
		});
	}
}
