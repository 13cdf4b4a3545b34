/*
 * Manages breaking-news subscriptions through the backend's apnsphp_subscription module, acting
 * according to the given CallingType. SUBSCRIBE sends one asynchronous subscribe request. FETCH
 * and UNSUBSCRIBE make calls that return JSON directly, in sequence. A failed fetch falls back to
 * fetchAndConnect, and a failed unsubscribe is retried without parameters. Each outcome ends as an
 * integer status posted to the main thread: -1 for failure, and for FETCH 1 when a subscription id
 * is found and 0 otherwise. There the status goes to the INotificationCallback or, when there is
 * none, becomes a toast.
 */
package de.pelsavia.framework.module.push.breakingnews;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.UtilsMap;
import de.pelsavia.framework.utility.web.FcmsWebservice;
import de.pelsavia.framework.utility.web.FcmsWebservice.IWebserviceCallback;
import de.pelsavia.framework.utility.web.webservice.WebserviceResponse;
import de.pelsavia.webapp.oon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FcmsNotificationTask implements Runnable {

	/**
	 * Device token sent as the token parameter of every request.
	 */
	private String regId = null;
	
	/**
	 * Selects the branch of run; FETCH also names the parameter set the fetch and fetchAndConnect
	 * calls share.
	 */
	public static enum CallingType { 
		
		SUBSCRIBE, FETCH, UNSUBSCRIBE 
		
	};
	private CallingType type = null;
	
	private INotificationCallback callback = null;
	
	private Context context = null;
	
	/**
	 * context must be non-null when callback is null, because the toast path reads string
	 * resources from it.
	 */
	public FcmsNotificationTask(Context context, String regId,
			CallingType type, INotificationCallback callback) {
		
		this.context = context;
		this.regId = regId;
		this.type = type;
		this.callback = callback;	
	}

	@Override
	public void run() {
		getLogger().debug("FcmsNotificationTask-Aufruf mit: " + type.name());
		
		// The request returns at once and its result arrives in the callback; run then continues
		// past this block without matching either later branch.
		if (type == CallingType.SUBSCRIBE) {
			new FcmsWebservice()
					.call(new IWebserviceCallback() {

						@Override
						public void webServiceResponse(WebserviceResponse response) {
						
							// A response lacking a status field yields 0 from optInt, so it
							// reaches the receiver as 0, not as -1.
							if (response == null || response.getData() == null) {
								getLogger().error("return value: -1");
								onPostExecute(-1);
								return;
							}
							
							onPostExecute(response.getData().optInt("status"));
						}
					}, "apnsphp_subscription",
							"subscribe",
							String.valueOf(0), getPostParamsForSubscription());
		}
		JSONObject fcmsResponse;
		if (type == CallingType.UNSUBSCRIBE) {
			// The subscription is looked up first because the unsubscribe request needs its id.
			fcmsResponse = new FcmsWebservice().call(
					"apnsphp_subscription", "fetch",
					String.valueOf(0), getParameterAsList(CallingType.FETCH));
			// fall back to fetchAndConnect if the plain fetch fails
			if (fcmsResponse == null || fcmsResponse.optInt("status") == 0) {
				getLogger().info("return value: -1");
				fcmsResponse = new FcmsWebservice().call(
						"apnsphp_subscription",
						"fetchAndConnect",
						String.valueOf(0), getParameterAsList(CallingType.FETCH));

				if (fcmsResponse == null) {
					getLogger().info("Auch der Fallback ist fehlgeschlagen .. return value: -1");
					onPostExecute(-1);
					return;
				}
			}

			int id;
			try {
				// optJSONObject returns null for a missing object, so a response without data.data
				// throws here and is reported as -1; a missing id inside it gives 0 instead.
				id = fcmsResponse.optJSONObject("data").optJSONObject("data")
						.optInt("id");
			} catch (Exception e) {
				getLogger().error("Konnte id nicht laden");
				onPostExecute(-1);
				return;
			}

			// The id found above goes in the id argument; the body names the device only by OS and
			// token.
			fcmsResponse = new FcmsWebservice().call(
					"apnsphp_subscription",
					"unsubscribe", String.valueOf(id),
					getParameterAsList(CallingType.UNSUBSCRIBE));

			// retry the unsubscription without parameters
			if (fcmsResponse == null || fcmsResponse.optInt("status") == 0) {
				getLogger().info("unsubscribe mit " + id + " ist fehlgeschlagen");
				fcmsResponse = new FcmsWebservice().call(
						"apnsphp_subscription",
						"unsubscribe",
						String.valueOf(id), null);

				if (fcmsResponse == null) {
					getLogger().info(
							"unsubscribe-Fallback mit " + id + " ist fehlgeschlagen");
					onPostExecute(-1);
					return;
				}
			}

			// A confirmed unsubscription is reported as 0, the same code FETCH uses for no
			// subscription; any other status is -1.
			if (fcmsResponse.optInt("status") == 1)
				onPostExecute(0);
			else
				onPostExecute(-1);
		} else if (type == CallingType.FETCH) {

			fcmsResponse = new FcmsWebservice().call(
					"apnsphp_subscription", "fetch",
					String.valueOf(0), getParameterAsList(CallingType.FETCH));
			if (fcmsResponse == null || fcmsResponse.optInt("status") == 0) {
				getLogger().info("return value: -1");
				fcmsResponse = new FcmsWebservice().call(
						"apnsphp_subscription",
						"fetchAndConnect",
						String.valueOf(0), getParameterAsList(CallingType.FETCH));

				if (fcmsResponse == null) {
					getLogger().info("Auch der Fallback ist fehlgeschlagen .. return value: -1");
					onPostExecute(-1);
					return;
				}
			}

			try {
				// A positive id counts as subscribed (1); id 0 or a missing data object counts as
				// not subscribed (0), not as an error.
				if (fcmsResponse.optJSONObject("data").optJSONObject("data")
						.optInt("id") > 0)
					onPostExecute(1);
				else
					onPostExecute(0);
			} catch (Exception e) {
				getLogger().error("Konnte id nicht laden, somit hat der User wohl keine Abos");
				onPostExecute(0);
			}

		}

	}

	// delivers the result on the main thread
	protected void onPostExecute(final Integer status) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				notifyCallback(status);
			}
		});
	}
	
	/**
	 * SUBSCRIBE gets an empty list here, since its request uses the map from
	 * getPostParamsForSubscription instead.
	 */
	private ArrayList<String> getParameterAsList(CallingType callingType){
		ArrayList<String> parameters = new ArrayList<String>();
		if (callingType == CallingType.FETCH) {
			parameters.add("os=android");
			parameters.add("token=" + regId);
			parameters.add("type=breakingnews");
			
		} else if (callingType == CallingType.UNSUBSCRIBE) {
			parameters.add("os=android");
			parameters.add("token=" + regId);
		}
		return parameters;
	}	
	

	/**
	 * Without a callback, each of -1, 1 and 0 shows its own toast; any other value, such as an
	 * unexpected subscribe status, is only logged.
	 */
	private void notifyCallback(int status) {
		
		getLogger().debug("notifyCallback: " + status);
		if (callback == null) {
			getLogger().debug("callback: " + callback + " , daher kein Callback-Aufruf");
			if (status == -1) {
				SystemInterface.showToast(context, context.getResources().getString(R.string.error_push_notification),
						Toast.LENGTH_SHORT);
			} else if(status == 1) {
				SystemInterface.showToast(context, context.getResources().getString(R.string.push_notification_are_enabled),
						Toast.LENGTH_SHORT);	
			} else if (status == 0) {
				SystemInterface.showToast(context, context.getResources().getString(R.string.push_notification_are_disabled),
						Toast.LENGTH_SHORT);
			}
		} else {
			callback.notifyCallback(status);
		}
	}
	
	/**
	 * Map form of the FETCH parameters, used by the asynchronous call in the SUBSCRIBE branch.
	 */
	private Map<String,Object> getPostParamsForSubscription(){
		Map<String, Object> postArguments = new HashMap<String, Object>();
		
		UtilsMap.setParam("os", "android", postArguments);
		UtilsMap.setParam("token", regId, postArguments);
		UtilsMap.setParam("type", "breakingnews", postArguments);
		
		return postArguments;
	}
	
	private Logger getLogger() {
		return Logger.getLogger(this);
	}
}
