/*
 * Registers the device with Google Cloud Messaging for the given sender id. It stores the
 * resulting registration id and the current app version code through PushNotification. It then
 * hands the id to a new FcmsNotificationTask thread that subscribes to breaking news. A failed
 * registration, or missing context, PushNotification or sender id, leads to an error toast
 * instead.
 */
package de.pelsavia.framework.module.push.breakingnews;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.utility.BuildInfo;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.webapp.oon.R;

public class GcmNotificationTask implements Runnable {
	
	private GoogleCloudMessaging gcm = null;
	private String regID = "";
	private PushNotification pushNotification = null;
	
	private Context context = null;
	
	private INotificationCallback callback = null;	

	/**
	 * Set when register throws; onPostExecute treats it as failure.
	 */
	private Exception registrationError = null;


	private String senderId = null;
		
	public GcmNotificationTask(Context context, PushNotification pushNotification, String senderId, INotificationCallback callback) {

		this.context = context;
		this.pushNotification = pushNotification;
		this.senderId = senderId;
		this.callback = callback;	
	}

	@Override
	public void run() {
		if(context != null && pushNotification != null && senderId != null && !senderId.isEmpty()) {
			try {
				getLogger().debug("Hole Registration-ID von GCM");
				gcm = GoogleCloudMessaging.getInstance(context);
				regID = gcm.register(senderId);
				getLogger().debug("Registration-ID von GCM erhalten");
			} catch (Exception exception) {
				registrationError = exception;
				getLogger().error("Registrierung bei GCM fehlgeschlagen.");
				regID = "";
			}

			// The empty id is stored on failure too, so getRegistrationId reports no id and the
			// next enable registers again.
			pushNotification.setRegistrationId(regID);
			pushNotification.saveVersionCodeInPref(BuildInfo.getVersionCode(context));

			onPostExecute(regID);
		}else {
			getLogger().panic("Fehler im Registrierungstask");
			// Passing null routes onPostExecute to the error toast.
			onPostExecute(null);
		}
		
	}
	
	private void onPostExecute(String result) {
		// An empty id or a recorded exception counts as failure; only a usable id is sent to the
		// backend.
		if (result == null || result.isEmpty() || registrationError != null) {
			SystemInterface.showToast(context, context.getResources().getString(R.string.error_push_notification), Toast.LENGTH_LONG);
		} else {
			sendRegistrationIdToBackend(result);
		}
	}

	protected void sendRegistrationIdToBackend(String regId) {
		new Thread(new FcmsNotificationTask(context, regId, FcmsNotificationTask.CallingType.SUBSCRIBE, callback)).start();
	}
	
	private Logger getLogger() {
		return Logger.getLogger(this);
	}
}
