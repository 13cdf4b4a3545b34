/*
 * Receives GCM push broadcasts and acts on the extras bundle, branching on its "type" value. A
 * missing or empty bundle is logged, and a bundle carrying "registration_id" is only logged.
 * "breakingNews" becomes a system notification that opens StartUpActivity with the pushed URL,
 * push id and type. "epaperDownload" and "epaperUpdate" both start DownloadService with the ePaper
 * id, push id and type. Any other type, including a missing one, falls through every branch and is
 * ignored without logging. Each log call fetches the logger for this receiver anew.
 */
package de.pelsavia.framework.module.push;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.module.push.autodownload.DownloadService;
import de.pelsavia.framework.module.startup.StartUpActivity;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.webapp.oon.R;

public class GcmBroadcastReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		getLogger().debug("onReceive called");
		if (context != null && intent != null)
		{
		    // Without extras there is nothing to dispatch on, so a null bundle ends processing
		    // here with an error log.
		    Bundle  result = intent.getExtras();
		    if(result == null)
		    	getLogger().error("Kann Pushmeldung nicht weiterverarbeiten, da der Payload nicht vorhanden war.");	
		    else
		    {
		    	// Read before the checks so that both the breaking-news and the download branches
		    	// forward the same value; it is null when the key is absent, and the equals-based
		    	// type checks then return false.
		    	String type = result.getString("type");
	    		// Null was already handled above, so in practice this catches a bundle that exists
	    		// but has no keys.
	    		if(isBundleDataCorrupt(result))
	    			getLogger().panic("Bundle-Daten sind korrupt: result -> " + result);
	    		else if (isFirstInvoke(result))
	    			getLogger().info("Es wurden nur die Reg-Id mitgeschickt - das passiert nur beim ersten Aufruf.");
	    		else if(isBreakingNews(type))
		            {    	
		            	Intent notificationIntent = new Intent(context, StartUpActivity.class);    	
		            	// The current time in milliseconds, as a decimal string, gives each Intent
		            	// its own action. Intent matching then sees two pushes as different, and
		            	// their PendingIntents, which share request code 0, do not replace each
		            	// other. Two pushes in the same millisecond would still match.
		            	notificationIntent.setAction(Long.toString( System.currentTimeMillis() ));  
		            	
		        		Bundle data = new Bundle();
		        		// The push carries only "shortUrl"; BaseClass expands it to a full URL
		        		// before it is stored under "pushedUrl".
		        		data.putString("pushedUrl", BaseClass.getInstance().buildBaseUrl(result.getString("shortUrl")));
		        		data.putString("pushId", getPushId(result));
		        		data.putString("type", type);
		        		
		           		notificationIntent.putExtras(data);		
		           		// The payload's "notice" text is given as the notification message; the
		           		// title is the app label resource.
		           		passBreakingNewsToActivity(context, notificationIntent, result.getString("notice"));
		        }
	    		else if(isEpaperDownload(type) || isEpaperUpdate(type))
	    		{
		        		String ePaperId = result.getString("epaperId");
		    			if(ePaperId == null || ePaperId.isEmpty())
		    				getLogger().panic("Es konnte der Automatische Download nicht gestartet werden: ePaperId -> "+ePaperId+" result: "+result);
		    				
		    			// Download and update pushes start the same service; the "type" extra is
		    			// the only thing that tells them apart there.
		    			Intent i = new Intent(context, DownloadService.class);
		    			i.putExtra("epaperId", ePaperId);
		    			i.putExtra("pushId", getPushId(result));
		    			i.putExtra("type", type);
		    			context.startService(i);	
		    	}
	    
		    }
		}
		else
			getLogger().panic("Fehler beim Eintreffen einer Notification");
	}
	
	private boolean isBundleDataCorrupt(Bundle result)
	{
		return result == null || result.isEmpty();
	}
	
	private boolean isFirstInvoke(Bundle result)
	{
		// Only the presence of the key matters here, not its value.
		return result.containsKey("registration_id");
	}

	private boolean isEpaperDownload(String type)
	{
		return "epaperDownload".equals(type);
	}
	
	private boolean isBreakingNews(String type)
	{
		return "breakingNews".equals(type);
	}
	
	private boolean isEpaperUpdate(String type)
	{
		return "epaperUpdate".equals(type);
	}

	private void passBreakingNewsToActivity(Context context, Intent notificationIntent, String notice)
	{
   		// Request code 0 is shared by all notifications. Distinctness comes from the action set by
   		// the caller, and FLAG_CANCEL_CURRENT replaces any matching PendingIntent so the new
   		// extras are used. From API 31 on, one of FLAG_IMMUTABLE and FLAG_MUTABLE must be given.
   		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent,  PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
   		SystemInterface.generateNotification(context, intent, context.getResources().getString(R.string.label_name), notice, notice);
	}

	private String getPushId(Bundle result)
	{
		// The whole bundle is logged each time a push id is read, which happens once per
		// breaking-news or download push.
		getLogger().info("getPushId ( "+result.toString()+" )");
		return result.getString("pushId");
	}

	private Logger getLogger()
	{
		return Logger.getLogger(this);
	}

}
