/*
 * Loads one level of the push services tree with this device's Firebase token and hands the answer
 * to the view on its UI thread, and turns a switch's new value into a subscribe or unsubscribe
 * call of the given task.
 */
package de.pelsavia.framework.module.push.presenter;

import android.content.Context;

import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.module.push.pushedarticle.PushNotificationSetupTask;
import de.pelsavia.framework.module.push.utils.FirebaseHelper;
import de.pelsavia.framework.module.push.view.IPushServiceView;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.Json;
import de.pelsavia.framework.utility.UtilsMap;
import de.pelsavia.framework.utility.web.FcmsWebservice;
import de.pelsavia.webapp.oon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills a push settings screen from the site's push services tree (apnsphp_subscription/<treeId>/fetchTree,
 * each service marked as subscribed or not for this device's token) and switches services on and off.
 */
public class PushServicePresenterImpl extends BasicClass implements IPushServicePresenter {

	private final IPushServiceView view;

	public PushServicePresenterImpl(IPushServiceView view) {
		this.view = view;
	}

	@Override
	public void fetchData(final String treeId) {
		Map<String, Object> params = new HashMap<>();
		UtilsMap.setParam("os", "android", params);
		UtilsMap.setParam("token", FirebaseHelper.getToken(), params);
		// The whole answer is handled inside doOnUiThread, so all view calls run there; the
		// progress dialog is hidden first, whatever the outcome.
		new FcmsWebservice().call(response -> view.doOnUiThread(() -> {
			view.hideProgressDialog();
			JSONObject answer = response.getData();
			if (answer == null || answer.optInt("status") != 1) {
				Context context = BaseClass.getInstance().getContext();
				// No data or a status other than 1 shows the offline message when GlobalState says
				// there is no connection, and the push error otherwise.
				view.showToast(context.getString(GlobalState.getInstance().isOnline()
						? R.string.error_push_notification : R.string.message_offline_start_dialog_news_app));
				return;
			}
			JSONObject level = answer.optJSONObject("data");
			// Only the top level (treeId null, sent as "0") gets the customer-topics entry, before
			// the services.
			if (treeId == null) {
				view.createCustomerTopicEntry(level.optBoolean("customerTopic"));
			}
			JSONArray services = level.optJSONArray("services");
			for (int i = 0; services != null && i < services.length(); i++) {
				// Each service object is re-decoded from its JSON text into a map, the form
				// createServiceEntry takes.
				view.createServiceEntry(new Json().decode(services.optJSONObject(i).toString()));
			}
		}), "apnsphp_subscription", "fetchTree", treeId == null ? "0" : treeId, params);
	}

	@Override
	public void enablePushService(boolean enable, String type, String id, PushNotificationSetupTask task, FirebaseHelper firebaseHelper) {
		if (enable) {
			task.subscribe(firebaseHelper.getToken(), type, id);
		} else {
			task.unsubscribe(firebaseHelper.getToken(), type, id);
		}
	}
}
