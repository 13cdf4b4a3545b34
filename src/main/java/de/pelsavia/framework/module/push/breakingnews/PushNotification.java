/*
 * Holds the app's breaking-news push state: a start dialog asking the user, enabling and disabling
 * the subscription, and preference entries for the user's choice, the registration id and its
 * version code. enable and disable start GcmNotificationTask or FcmsNotificationTask threads,
 * which report back through an INotificationCallback. A stored registration id counts only while
 * its stored version code matches the running app, so an app update forces a new registration.
 * Whether the dialog appears depends on the breakingNews properties and on whether a registration
 * id entry exists.
 */
package de.pelsavia.framework.module.push.breakingnews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.push.GoogleApi;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.BuildInfo;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.SharedPrefsController.GlobalePrefs;
import de.pelsavia.webapp.oon.R;

public class PushNotification extends BasicClass {

	/** The start dialog, once shown. */
	protected AlertDialog alertDialog = null;
	
	public PushNotification() {}

	/**
	 * The dialog shows when no registration id entry exists yet. Otherwise it shows only when
	 * breakingNews.showDialogOnAppUpdate is set and the app version differs from the stored one.
	 */
	public void showStartDialog(final Context context) {
		if (!FcmsProperties.getInstance().getBool("breakingNews")) {
			getLogger().debug("es wird kein StartDialog gezeigt, da PN: " + FcmsProperties.getInstance().getBool("breakingNews"));
			return;
		}
		getLogger().debug("showStartDialog");

		if (context == null) {
			getLogger().panic("Fehler bei Dialog PushNotifications.");
			return;
		}
		
		if (!shouldShowDialog()) {
			getLogger().debug("PN-Dialog muss nicht mehr gezeigt werden");
			if (FcmsProperties.getInstance().getBool(
					"breakingNews.showDialogOnAppUpdate")) {
			
				if(BuildInfo.isAppUpdated(context, String.valueOf(getAppVersionFromPrefs()))) {
					triggerDialog(context);
				}
			}
			return;
		}
		// An empty id is written before showing the dialog, so getRegistrationId still reports no
		// id until a registration succeeds.
		setRegistrationId("");
		triggerDialog(context);
		
	}


	private void triggerDialog(final Context context) {
		// Saving the version here makes the update check in showStartDialog compare against the
		// version seen at the latest dialog.
		saveVersionCodeInPref(BuildInfo.getVersionCode(context));

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		alertDialogBuilder.setTitle(context.getResources().getString(
				R.string.appstart_dialog_title));
		alertDialogBuilder
				.setMessage(context.getResources().getString(R.string.appstart_dialog_message))
				.setCancelable(false)
				.setPositiveButton(context.getResources().getString(R.string.appstart_dialog_cancel),
						new DialogInterface.OnClickListener() {
							// The choice is stored before the backend call starts; no callback is
							// passed, so the result is shown as a toast.
							public void onClick(DialogInterface dialog, int id) {
								setIsNotificationAllowedByUser(false);
								disable(context, null);
								dialog.dismiss();

							}
						}).setNegativeButton(context.getResources().getString(R.string.appstart_dialog_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						setIsNotificationAllowedByUser(true);
						enable(context, null);
						dialog.dismiss();
					}
				});

		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		
	}
	
	public void enable(final Context context, final INotificationCallback callback) {
		if (context == null) {
			getLogger().panic("Fehler beim Aktivieren der Pushmeldungen.");
			return;
		}

		// Stops quietly when the push services check fails.
		if (!new GoogleApi().checkServicesForPushNotification(context)) {
			return;
		}

		String regId = getRegistrationId(context);

		// without a stored registration id, register at GCM first
		if (regId.isEmpty()) {
			new Thread(new GcmNotificationTask(context, this, "YOUR_GCM_SENDER_ID", callback)).start();
		} else {
			new Thread(new FcmsNotificationTask(context, regId, FcmsNotificationTask.CallingType.SUBSCRIBE, callback)).start();
		}
	}
	
	public void disable(final Context context, final INotificationCallback callback) {
		if (context == null) {
			getLogger().panic("Fehler beim Deaktivieren der Pushmeldungen.");
			return;
		}

		String regId = getRegistrationId(context);

		// With no valid id, nothing is sent and the callback is never called.
		if (regId.isEmpty()) {
			return;
		}
		new Thread(new FcmsNotificationTask(context, regId, FcmsNotificationTask.CallingType.UNSUBSCRIBE,
				callback)).start();
	}
	
	
	public void setIsNotificationAllowedByUser(boolean isAllowed) {
		SharedPrefsController.getInstance().writeValue(GlobalePrefs.PUSH_NOTIFICATION_ALLOWED_BY_USER,
				String.valueOf(isAllowed));
	}

	/**
	 * Defaults to true when the user has never answered.
	 */
	public boolean isNotificationAllowedByUser() {
		String isAllowed = SharedPrefsController.getInstance().readValue(
				GlobalePrefs.PUSH_NOTIFICATION_ALLOWED_BY_USER);

		if (isAllowed == null) {
			return true;
		}
		
		return Boolean.parseBoolean(isAllowed);
	}
	
	public void setRegistrationId(String regId) {
		if (regId == null) {
			getLogger().panic("Konnte Reg-ID nicht in SharedPrefs speichern, da null");
			return;
		}
		SharedPrefsController.getInstance().writeValue(GlobalePrefs.PUSH_NOTIFICATION_REGID,
				regId);
	}

	/**
	 * Only a missing entry counts; an empty stored id does not bring the dialog back.
	 */
	private boolean shouldShowDialog() {
		String registrationId = SharedPrefsController.getInstance().readValue(
				GlobalePrefs.PUSH_NOTIFICATION_REGID);

		if (registrationId == null) {
			return true;
		}
		return false;

	}


	// a stored id is only valid for the app version it was registered with
	public String getRegistrationId(Context context) {
		

		String regID = SharedPrefsController.getInstance().readValue(GlobalePrefs.PUSH_NOTIFICATION_REGID);

		if (regID == null || regID.isEmpty()) {
			getLogger().debug("keine ID in den Prefs vorhanden.");
			return "";
		}

		// Example: an id stored with version 12 while the app is at 13 is withheld and "" is
		// returned, so enable registers anew.
		int registeredVersion = getAppVersionFromPrefs();
		int currentVersion = BuildInfo.getVersionCode(context);

		if (registeredVersion != currentVersion) {
			return "";
		}

		return regID;
	}
	
	public void saveVersionCodeInPref(int versionCode) {
		SharedPrefsController.getInstance().writeValue(GlobalePrefs.PUSH_NOTIFICATION_VERSION,
				String.valueOf(versionCode));
	}

	/**
	 * Returns -1 when no version is stored; parseInt throws on a non-numeric entry.
	 */
	private int getAppVersionFromPrefs() {
		String appVersion = SharedPrefsController.getInstance().readValue(
				GlobalePrefs.PUSH_NOTIFICATION_VERSION);

		if (appVersion == null) {
			return -1;
		}

		return Integer.parseInt(appVersion);
		
	}	
}
