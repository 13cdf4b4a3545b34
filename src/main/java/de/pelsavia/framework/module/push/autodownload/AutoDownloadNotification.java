/*
 * A Runnable that registers with GCM, stores the new registration ID and the app's current version
 * code through AutoDownloadHelper, and reports the result to the callback. It passes the edition
 * id, the checkbox preference and a success flag, in that order, so callers read the flag at index
 * 2. The edition id and checkbox are only passed through to the callback.
 */
package de.pelsavia.framework.module.push.autodownload;

import android.content.Context;
import android.preference.CheckBoxPreference;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.BuildInfo;
import de.pelsavia.framework.utility.ICallback;

public class AutoDownloadNotification extends BasicClass implements Runnable
{
	private Context context = null;
	private ICallback callback = null;
	private Integer editionId = null;
	private CheckBoxPreference checkBox = null;
	
	public AutoDownloadNotification(Context context, final ICallback callback, Integer editionId, CheckBoxPreference checkBox)
	{
		this.context = context;
		this.callback = callback;
		this.editionId = editionId;
		this.checkBox = checkBox;
	}
	
	public void run() {
		// GoogleCloudMessaging.register blocks on network I/O, so this must run on a worker
		// thread, as in AutoDownloadInfoDialog.subscribe.
		try {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
			String regID = gcm.register("YOUR_GCM_SENDER_ID");
			getLogger().debug("RegID erhalten.");
			
			AutoDownloadHelper helper = new AutoDownloadHelper();
			helper.setRegistrationId(regID);
			// The version code is saved together with the ID, so the stored ID is tied to the app
			// version that obtained it.
			helper.saveVersionCodeInPref(BuildInfo.getVersionCode(context));
			
			if(callback != null)
				callback.notify(editionId, checkBox, true);
			
		} catch (Exception exception) {
			// Any exception, whether from registration or from saving, is logged and reported with
			// false, so the caller's failure path runs.
			getLogger().panic("Registrierung bei GCM fehlgeschlagen. "+exception);
			if(callback != null)
				callback.notify(editionId, checkBox, false);
		}
	}
}
