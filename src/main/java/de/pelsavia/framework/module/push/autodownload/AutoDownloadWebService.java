/*
 * Sends the e-paper auto-download requests to the backend. Each public request method makes one
 * FcmsWebservice call with a module, an action and an id. It then forwards the response unchanged
 * to the single callback given to the constructor, if there is one. The subscription requests
 * carry POST parameters from the private builders, which identify the device by OS and a
 * registration id read through AutoDownloadHelper. fetchList instead uses the call form that
 * returns JSON directly, runs it on a new thread and wraps the result in a WebserviceResponse.
 * getAboId reads a fetch result to find the subscription belonging to an edition.
 */
package de.pelsavia.framework.module.push.autodownload;

import android.content.Context;

import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.UtilsMap;
import de.pelsavia.framework.utility.web.FcmsWebservice;
import de.pelsavia.framework.utility.web.FcmsWebservice.IWebserviceCallback;
import de.pelsavia.framework.utility.web.webservice.WebserviceResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AutoDownloadWebService extends BasicClass {
	
	/**
	 * Shared receiver for every response; when it is null, responses are silently dropped.
	 */
	IWebserviceCallback callback = null;
	
	public AutoDownloadWebService(IWebserviceCallback callback) {
		this.callback = callback;
	}

	/**
	 * Calls the epaper module's AndroidConfig action with the given e-paper id as the id argument.
	 */
	public void getAndroidConfig(String ePaperId) {
		FcmsWebservice service = new FcmsWebservice();
		service.call(new FcmsWebservice.IWebserviceCallback() {
			
			@Override
			public void webServiceResponse(WebserviceResponse response) {
				if (callback != null) {
					callback.webServiceResponse(response);
				}
				
			}
		}, "epaper", "AndroidConfig", String.valueOf(ePaperId));
	}
	
	/**
	 * Lists every edition through epaper_edition/listAll, passing 0 as the id argument.
	 */
	public void getVersions() {
		FcmsWebservice service = new FcmsWebservice();
		service.call(new IWebserviceCallback() {
			
			@Override
			public void webServiceResponse(WebserviceResponse response) {
				if (callback != null) {
					callback.webServiceResponse(response);
				}
			}


		}, "epaper_edition", "listAll",

				String.valueOf(0));
	}
	
	/**
	 * The edition id travels inside the POST parameters under conditions, while the id argument
	 * stays 0.
	 */
	public void subscribe(Context context,String editionId) {
		new FcmsWebservice().call(new IWebserviceCallback() {

			@Override
			public void webServiceResponse(WebserviceResponse response) {
				if (callback != null) {
					callback.webServiceResponse(response);
				}
			}

		}, "apnsphp_subscription", "subscribe", String.valueOf(0), getPostParamsForSubscription(context,editionId));
	}
	
	/**
	 * Unlike subscribe, the subscription id itself goes in the id argument, and the POST body only
	 * names the device by OS and token.
	 */
	public void unSubscribe(Context context, String idOfAbo) {
		new FcmsWebservice().call(new IWebserviceCallback() {
			
			@Override
			public void webServiceResponse(WebserviceResponse response) {
				if (callback != null) {
					callback.webServiceResponse(response);
				}
			}
		}, "apnsphp_subscription", "unsubscribe", idOfAbo, getPostParamsForUnsubscription(context));
	}
	
	/**
	 * Asks for this device's subscriptions of type epaper_issue, identified by OS and token.
	 */
	public void fetch(Context context) {
		new FcmsWebservice().call(new IWebserviceCallback() {
			
			@Override
			public void webServiceResponse(WebserviceResponse response) {
				if (callback != null) {
					callback.webServiceResponse(response);
				}
			}
		}, "apnsphp_subscription", "fetch", String.valueOf(0), getPostParamsForFetch(context));
	}
	
	public void searchAndFetch(Context context) {
		new FcmsWebservice().call(new IWebserviceCallback() {
			
			@Override
			public void webServiceResponse(WebserviceResponse response) {
				if (callback != null) {
					callback.webServiceResponse(response);
				}
			}
		}, "apnsphp_subscription", "searchAndFetch", String.valueOf(0), getPostParamsForSearchAndFetch(context));
	}
	
	/**
	 * The callback runs on the new worker thread, not on the caller's thread, so a receiver that
	 * touches the UI must switch threads itself.
	 */
	public void fetchList(final String ePaperId) {
		// the synchronous client is used here, so the call runs on its own thread
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject response = new de.pelsavia.framework.utility.web.FcmsWebservice().call("epaper", "fetchList", String.valueOf(0), getPostParameterForFetchList(ePaperId));
				if (callback != null) {
					callback.webServiceResponse(new WebserviceResponse(response));
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Returns the POST body as ready key=value strings, here a single ids[] entry holding the
	 * e-paper id.
	 */
	private ArrayList<String> getPostParameterForFetchList(String ePaperId) {
		ArrayList<String> post = new ArrayList<String>();
		post.add("ids[]=" + ePaperId);
		return post;
	}
	
	private Map<String,Object> getPostParamsForSearchAndFetch(Context context){
		Map<String, Object> postArguments = new HashMap<String, Object>();
		
		String os = "android";
		// The registration id is read anew on each call, so a changed id takes effect with the
		// next request.
		String token = new AutoDownloadHelper().getRegistrationId(context);
		String type = "epaper_issue";
		
		UtilsMap.setParam("os", os, postArguments);
		UtilsMap.setParam("token", token, postArguments);
		UtilsMap.setParam("type", type, postArguments);
		
		return postArguments;
	}
	
	private Map<String,Object> getPostParamsForSubscription(Context context, String editionId) {
		Map<String, Object> postArguments = new HashMap<String, Object>();
		
		String os = "android";
		String token = new AutoDownloadHelper().getRegistrationId(context);
		String type = "epaper_issue";
		
		UtilsMap.setParam("os", os, postArguments);
		UtilsMap.setParam("token", token, postArguments);
		UtilsMap.setParam("type", type, postArguments);
		// The conditions entry is set first, then the edition id is placed beneath it, giving a
		// nested conditions/id value in the request.
		UtilsMap.setParam("conditions", postArguments);
		UtilsMap.setParam("conditions","id",editionId, postArguments);
		return postArguments;
	}
	
	private Map<String,Object> getPostParamsForFetch(Context context){
		Map<String, Object> postArguments = new HashMap<String, Object>();
		
		String os = "android";
		String token = new AutoDownloadHelper().getRegistrationId(context);
		String type = "epaper_issue";
		
		UtilsMap.setParam("os", os, postArguments);
		UtilsMap.setParam("token", token, postArguments);
		UtilsMap.setParam("type", type, postArguments);
		return postArguments;
	}
	
	/**
	 * Sends no type, unlike the other parameter builders.
	 */
	private Map<String,Object> getPostParamsForUnsubscription(Context context){
		Map<String, Object> postArguments = new HashMap<String, Object>();
		
		String os = "android";
		String token = new AutoDownloadHelper().getRegistrationId(context);
		
		UtilsMap.setParam("os", os, postArguments);
		UtilsMap.setParam("token", token, postArguments);
		return postArguments;
	}
	
	// returns the id of the first subscription whose condition is the given edition
	public Integer getAboId(Map<String, Object> fetchAndSearchResult, Integer editionId) {
		// Stays null when the result has no data map, when editionId is null, or when no entry
		// matches.
		Integer aboId = null;
		Map<String, Object> data = UtilsMap.getMap("data", fetchAndSearchResult);
		if(data != null && editionId != null) {
			for (Map.Entry<String, Object> valueEntry : data.entrySet()) {
				// Each value of data is read along data, conditions, id. Example: editionId 7
				// meeting an entry whose conditions id is 7 and whose id is 42 yields 42, and
				// later entries are not examined.
				if(editionId.equals(UtilsMap.getInt("data", "conditions", "id", valueEntry.getValue()))) {
					aboId = UtilsMap.getInt("data", "id", valueEntry.getValue());
					break;
				}
			}
		}
		return aboId;
	}
}
