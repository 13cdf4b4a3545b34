/*
 * Reports one opened push to the site through FcmsWebservice, with the OS and the device's
 * RegistrationId token as parameters.
 */
package de.pelsavia.framework.module.push.counting;

import android.content.Context;

import de.pelsavia.framework.module.push.RegistrationId;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.UtilsMap;
import de.pelsavia.framework.utility.web.FcmsWebservice;

import java.util.HashMap;
import java.util.Map;

/**
 * Push counting: tells the site (push_counting/<pushId>/opened) that this device opened a push message.
 */
public class PushCountingWebService extends BasicClass {

	public void setOpened(Context context, String pushId) {
		// Without a pushId there is nothing to count, so the call is not made.
		if (pushId == null || pushId.isEmpty()) {
			getLogger().error("Push ohne pushId, nicht gezählt");
			return;
		}
		Map<String, Object> params = new HashMap<>();
		UtilsMap.setParam("os", "android", params);
		UtilsMap.setParam("token", new RegistrationId().get(), params);
		new FcmsWebservice().call(response -> {
			// Only status 1 counts as done; anything else is logged and not retried.
			if (response.getData() == null || response.getData().optInt("status") != 1) {
				getLogger().error("Push " + pushId + " nicht gezählt: " + response.getData());
			}
		}, "push_counting", "opened", pushId, params);
	}
}
