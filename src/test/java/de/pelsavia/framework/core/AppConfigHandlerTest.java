/*
 * Exercises config loading against the in-process Backend. AppConfigHandler decides when a fetch
 * is due, AndroidConfigDirFactory stores the fetched config and its fetch time on disk, and
 * FcmsProperties holds the config in memory as flat dotted keys. The Backend starts once per
 * class. Each test re-initialises SharedPrefsController and BaseClass from the app's URL resources
 * and empties FcmsProperties, so nothing in memory carries over between tests.
 */
package de.pelsavia.framework.core;

import android.app.Application;

import backend.Backend;

import de.pelsavia.framework.core.config.AndroidConfigDirFactory;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.web.webservice.WebserviceResponse;
import de.pelsavia.webapp.oon.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppConfigHandlerTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@Before
	public void init() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPrefsController.init(app);
		BaseClass.init(app, app.getString(R.string.url_smartphone), app.getString(R.string.url_tablet),
				app.getString(R.string.alternative_smartphone_url), app.getString(R.string.alternative_tablet_url),
				app.getString(R.string.url_main), 1);
		FcmsProperties.getInstance().setProperties(new JSONObject());
	}

	@Test
	public void firstStartFetchesTheConfigWhichARestartReadsFromDisk() throws Exception {
		// With no fetch recorded yet, checkConfig reports a fetch as due.
		assertTrue("no fetch yet", new AppConfigHandler().checkConfig());

		FcmsProperties loaded = new AppConfigHandler().load();

		assertNotNull(loaded);
		// The Backend logs each request as "METHOD host/path", so load must have issued this GET
		// for the config.
		assertTrue(Backend.requests().contains("GET www.newsportal.example/_fWS/json/config/0/AndroidConfig"));
		assertFalse("just fetched", new AppConfigHandler().checkConfig());

		// a new process: nothing in memory until the Application loads the stored config
		FcmsProperties.getInstance().setProperties(new JSONObject());
		// Reads only what load wrote to disk, which is why the in-memory properties were emptied
		// just before.
		FcmsProperties properties = new AndroidConfigDirFactory().loadPropertiesFromFileSystem();
		assertEquals(60, properties.getInt("config.expire"));
		assertTrue(properties.getBool("offlineCache"));
		assertEquals("/epaper/", properties.getString("offlineCache.urls.epaper"));
		// Array elements become keys ending in their index, as with "exceptionalUrls.0".
		assertEquals("https://shop.newsportal.example/", properties.getString("exceptionalUrls.0"));
	}

	@Test
	public void theConfigIsDueAfterConfigExpireMinutes() throws Exception {
		AndroidConfigDirFactory dir = new AndroidConfigDirFactory();
		// Storing the response records the fetch time that getLastTime returns and sets
		// config.expire to 60 minutes.
		dir.storeConfigToProperties(FcmsProperties.getInstance(), new WebserviceResponse(new JSONObject("{\"config.expire\": 60}")));
		Calendar now = Calendar.getInstance();
		// 60 minutes after the last fetch: 60 * 60 * 1000 = 3,600,000 ms, exactly on the boundary.
		now.setTimeInMillis(dir.getLastTime() + 60 * 60 * 1000);

		// At exactly the expiry the config still counts as fresh, and one millisecond later it is
		// due, so the comparison is strictly later-than.
		assertFalse(new AppConfigHandler().checkConfig(FcmsProperties.getInstance(), dir, now));
		now.add(Calendar.MILLISECOND, 1);
		assertTrue(new AppConfigHandler().checkConfig(FcmsProperties.getInstance(), dir, now));
	}

	@Test
	public void propertiesAreFlatDottedKeys() throws Exception {
		FcmsProperties properties = FcmsProperties.getInstance();
		// Nested objects and arrays flatten into dotted keys such as "a.b", "a.c.0" and "a.c.1".
		// JSON null is kept as the string "null", and the string "7" still reads as the int 7.
		properties.setProperties(new JSONObject("{\"a\": {\"b\": true, \"c\": [\"x\", \"y\"]}, \"n\": null, \"i\": \"7\"}"));

		assertTrue(properties.getBool("a.b"));
		assertEquals("y", properties.getString("a.c.1"));
		assertEquals("null", properties.getString("n"));
		assertEquals(7, properties.getInt("i"));
		// Missing keys give null for strings, false or the given default for booleans, and 0 for
		// ints, never an exception.
		assertNull(properties.getString("missing"));
		assertFalse(properties.getBool("missing"));
		assertTrue(properties.getBool("missing", true));
		assertEquals(0, properties.getInt("missing"));
	}
}
