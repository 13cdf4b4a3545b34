/*
 * Returns the stored breaking-news registration ID, falls back to the auto-download one, and
 * otherwise returns an empty string, so the result is never null.
 */
package de.pelsavia.framework.module.push;

import de.pelsavia.framework.utility.SharedPrefsController;

public class RegistrationId {
	
	public String get()
	{
		String breakingNews = SharedPrefsController.getInstance().readValue(SharedPrefsController.GlobalePrefs.PUSH_NOTIFICATION_REGID);
		String autoDL = SharedPrefsController.getInstance().readValue(SharedPrefsController.GlobalePrefs.PUSH_NOTIFICATION_AUTO_DOWNLOAD_REGID);
		
		if(breakingNews == null || breakingNews.isEmpty())
		{
			if(autoDL != null && !autoDL.isEmpty())
					breakingNews = autoDL;
			else
				breakingNews = "";
		}
		
		return breakingNews;
	}

}
