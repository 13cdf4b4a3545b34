/*
 * Decides whether the push features may go ahead. It returns false only when the context is null
 * or when Google Play Services reports a problem that needs user action, in which case that action
 * is started first. When neither breaking news nor auto-download is enabled in the FCMS
 * properties, the check is skipped and the result is true.
 */
package de.pelsavia.framework.module.push;

import android.content.Context;

import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.push.breakingnews.PushNotification;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.GooglePlayServices;

public class GoogleApi extends BasicClass {

	public boolean checkServicesForPushNotification(Context context)
	{
		getLogger().debug("checkGooglePlayService");

		// Stays 0 when both features are disabled, so the method then falls through to true.
		int resultCode = 0;
		if(context == null)
		{
			getLogger().panic("Fehler bei Prüfung von Google Play Services.");
			return false;
		}
		else
			if(FcmsProperties.getInstance().getBool("breakingNews") || FcmsProperties.getInstance().getBool("autodownload"))
			{
				resultCode = GooglePlayServices.checkGooglePlayServices(context);
					
				// The user's notification setting only matters for breaking news; auto-download
				// needs Play Services whatever that setting is.
				boolean notificationAllowed = new PushNotification().isNotificationAllowedByUser();
				// With breaking news enabled but notifications refused and auto-download off, a
				// Play Services problem is ignored and true is returned.
				if(notificationAllowed || FcmsProperties.getInstance().getBool("autodownload"))
					if(resultCode > 0)
					{
						// Any code above zero is treated as needing intervention, and false tells
						// the caller to stop its push setup.
						GooglePlayServices.startIntervention(context, resultCode);
						return false;
					}
					else
						getLogger().debug("Alles OK mit Google Play Services.");
			}
		return true;
	}
	
}
