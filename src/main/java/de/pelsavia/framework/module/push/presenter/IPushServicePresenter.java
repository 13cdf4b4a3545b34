/*
 * The presenter a push settings screen drives: fetchData fills the view one tree level at a time,
 * and enablePushService passes a switch's change to a PushNotificationSetupTask with the Firebase
 * token.
 */
package de.pelsavia.framework.module.push.presenter;

import de.pelsavia.framework.module.push.pushedarticle.PushNotificationSetupTask;
import de.pelsavia.framework.module.push.utils.FirebaseHelper;

public interface IPushServicePresenter {

	/** Loads one level of the push services tree (null: the top) into the view. */
	void fetchData(String treeId);

	/** Switches the service of this type (and topic id, null for none) on or off for the device's token. */
	void enablePushService(boolean enable, String type, String id, PushNotificationSetupTask task, FirebaseHelper firebaseHelper);
}
