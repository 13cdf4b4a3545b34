/*
 * Calls FcmsWebservice synchronously and asynchronously, with the local Backend answering.
 * Backend's request log shows which HTTP method and path each call used. site() re-initialises
 * BaseClass with one URL in every slot, which lets each test pick the host and port the calls go
 * to.
 */
package de.pelsavia.framework.utility.web;

import android.app.Application;

import backend.Backend;

import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.web.webservice.WebserviceResponse;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FcmsWebserviceTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	private static void site(String urlMain) {
		Application app = RuntimeEnvironment.getApplication();
		BaseClass.init(app, urlMain, urlMain, urlMain, urlMain, urlMain, 1);
	}

	/**
	 * The callback completes a future, and the wait is capped at 20 seconds. A callback that never
	 * comes fails with a TimeoutException instead of hanging the test.
	 */
	private static WebserviceResponse callAsync(Map<String, Object> params) throws Exception {
		CompletableFuture<WebserviceResponse> answer = new CompletableFuture<>();
		new FcmsWebservice().call(answer::complete, "Config", "AndroidConfig", "0", params);
		return answer.get(20, TimeUnit.SECONDS);
	}

	@Test
	public void syncAndAsyncCallsReachTheWebServiceAndHandBackItsJson() throws Exception {
		site("https://www.newsportal.example/");

		// The sync call must be logged as a GET of "_fWS/json/config/0/AndroidConfig": the type
		// "Config" appears lowercased, followed by the id and then the method.
		JSONObject sync = new FcmsWebservice().call("Config", "AndroidConfig", 0);
		assertEquals(60, sync.getInt("config.expire"));
		assertTrue(Backend.requests().contains("GET www.newsportal.example/_fWS/json/config/0/AndroidConfig"));

		Map<String, Object> params = new HashMap<>();
		params.put("os", "android");
		// The async call, which takes its id as a string and carries parameters, must be logged as
		// a POST to the same path.
		WebserviceResponse async = callAsync(params);
		assertEquals(60, async.getData().getInt("config.expire"));
		assertTrue(Backend.requests().contains("POST www.newsportal.example/_fWS/json/config/0/AndroidConfig"));

		// An unknown method gives null rather than an error object.
		assertNull("unknown method", new FcmsWebservice().call("Config", "nothing", 0));
	}

	@Test
	public void anUnreachableServerGivesNoData() throws Exception {
		// Nothing answers on port 1, so both call forms must give no data rather than throw: null
		// from the sync call, and a response whose data is null from the async one.
		site("https://www.newsportal.example:1/");

		assertNull(new FcmsWebservice().call("Config", "AndroidConfig", 0));
		assertNull(callAsync(null).getData());
	}
}
