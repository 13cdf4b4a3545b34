/*
 * Exercises the session module against the test backend. It covers login, logout, registration and
 * fetch through SessionWebService, and the cookie-driven login state through SessionManager,
 * CookieStateInspector and SessionRunnable. Before each test a fresh FcmsCookieManager is
 * installed as the JVM-wide CookieHandler with a distributor that records events. The tests can
 * therefore check both the callback answers and the exact sequence of Events. call wraps every
 * asynchronous request: it gives a new SessionWebService an Answer and pumps the main looper until
 * one of the callbacks has fired.
 */
package de.pelsavia.framework.module.session;

import android.app.Application;
import android.webkit.CookieManager;

import backend.Backend;

import de.pelsavia.framework.bootstrap.IEventDistributor;
import de.pelsavia.framework.bootstrap.IEventDistributor.Event;
import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.UtilsMap;
import de.pelsavia.webapp.oon.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	/**
	 * Events are kept in arrival order and compared as whole lists, so a duplicate report fails
	 * the tests.
	 */
	private final List<Event> events = new ArrayList<>();
	private final IEventDistributor screen = events::add;
	private Application app;

	/** What a SessionWebService call answered. */
	private static class Answer implements ISessionCallback {
		String got;
		Map result;

		public void loginError(String message) { got = "error: " + message; }
		public void loggedIn() { got = "loggedIn"; }
		public void loggedOut() { got = "loggedOut"; }
		public void fetched(Map result) { this.result = result; got = "fetched"; }
	}

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@Before
	public void init() {
		app = RuntimeEnvironment.getApplication();
		// BaseClass is re-initialised with the app's own URL resources before each test, so the
		// requests resolve against the configured site.
		BaseClass.init(app, app.getString(R.string.url_smartphone), app.getString(R.string.url_tablet),
				app.getString(R.string.alternative_smartphone_url), app.getString(R.string.alternative_tablet_url),
				app.getString(R.string.url_main), 1);
		// as the Application installs it, with the main screen as its distributor
		FcmsCookieManager manager = new FcmsCookieManager(null, CookiePolicy.ACCEPT_ALL);
		// URL connections in the JVM consult the default CookieHandler, so the session cookies of
		// the web service calls land in this manager.
		CookieHandler.setDefault(manager);
		manager.setEventDistributor(screen);
	}

	@After
	public void uninstall() {
		// Removing the handler keeps one test's cookies and distributor out of the next test.
		CookieHandler.setDefault(null);
	}

	/**
	 * Polls every 10 ms for up to a minute, idling the main looper each round so that callbacks
	 * posted there can run.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// the machine may be slow: up to a minute
		for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One last idle runs callbacks posted between the last check and the deadline; after that,
		// a still-missing answer fails with "no answer".
		shadowOf(getMainLooper()).idle();
		assertTrue("no answer", done.getAsBoolean());
	}

	private static Answer call(Consumer<SessionWebService> request) throws InterruptedException {
		Answer answer = new Answer();
		request.accept(new SessionWebService(answer));
		await(() -> answer.got != null);
		return answer;
	}

	private static String login(Answer fetched) {
		// Reads the nested path data → customer → data → login from the fetched map.
		return UtilsMap.getString("data", "customer", "data", "login", fetched.result);
	}

	@Test
	public void aKnownUserLogsInAndOut() throws Exception {
		// A known user from the backend's data logs in, and the later fetch must return that
		// user's record.
		assertEquals("loggedIn", call(s -> s.login(app, "anna", "lesen123")).got);
		assertTrue(GlobalState.getInstance().isLogged());
		Answer fetched = call(SessionWebService::fetch);
		assertEquals("anna", login(fetched));
		assertEquals("Berger", UtilsMap.getString("data", "customer", "data", "lastname", fetched.result));

		assertEquals("loggedOut", call(SessionWebService::logout).got);
		assertFalse(GlobalState.getInstance().isLogged());
		// After logout a fetch still answers, but without customer data.
		assertNull("no customer data", UtilsMap.getMap("data", "customer", "data", call(SessionWebService::fetch).result));
		// Each state change is reported exactly once, in order.
		assertEquals(Arrays.asList(Event.LoggedIn, Event.LoggedOut), events);
	}

	@Test
	public void aWrongPasswordIsRefusedWithTheServersMessage() throws Exception {
		// Answer prefixes "error: ", so the rest of the string is the server's message passed
		// through unchanged.
		assertEquals("error: Benutzername oder Passwort ist falsch.", call(s -> s.login(app, "anna", "lesen")).got);
		assertFalse(GlobalState.getInstance().isLogged());
		// A refused login reports no event at all.
		assertTrue(events.isEmpty());
	}

	@Test
	public void registrationLogsANewUserInAndRefusesATakenName() throws Exception {
		// nanoTime makes the name unique per run, so the registration never collides with a user
		// created by an earlier run.
		String name = "leser" + System.nanoTime();
		assertEquals("loggedIn", call(s -> s.registration(app, name, "geheim", name + "@example.org")).got);
		assertEquals(name, login(call(SessionWebService::fetch)));

		// Registering an existing name is refused with the server's message.
		assertEquals("error: Der Benutzername ist bereits vergeben.",
				call(s -> s.registration(app, "anna", "x", "a@example.org")).got);
	}

	@Test
	public void theLoginStateFollowsTheSessionCookie() throws Exception {
		// a login on a web page sets the cookie in the WebViews; the main screen inspects it
		CookieManager.getInstance().setCookie(BaseClass.getInstance().getBaseDomainWithScheme(), "fcmsSession=gone; Path=/");
		// The same cookie is inspected twice; the second inspection must not report the login
		// again.
		new SessionManager().onSessionManagerEvent(Event.InspectCookieState, screen);
		new SessionManager().onSessionManagerEvent(Event.InspectCookieState, screen);
		// Events reach the distributor through the main looper, so it is idled before the list is
		// read.
		shadowOf(getMainLooper()).idle();
		assertEquals("told once", Arrays.asList(Event.LoggedIn), events);

		// the site doesn't know that session: the refresher's call clears the cookie
		Thread refresher = new Thread(new SessionRunnable());
		refresher.setDaemon(true);
		refresher.start();
		// The second event is the logout caused by the server rejecting the session.
		await(() -> events.size() == 2);
		assertEquals(Event.LoggedOut, events.get(1));
		assertFalse(GlobalState.getInstance().isLogged());
	}

	@Test
	public void theSessionCookieNeedsAValue() {
		CookieStateInspector inspector = new CookieStateInspector();
		// The cookie name must match exactly and carry a non-empty value. "myfcmsSession" is
		// another name, "a=fcmsSession" uses it only as a value, an empty value fails, and null
		// fails too.
		assertTrue(inspector.isLoggedIn("a=1; fcmsSession=x"));
		assertFalse(inspector.isLoggedIn("fcmsSession="));
		assertFalse(inspector.isLoggedIn("myfcmsSession=x; a=fcmsSession"));
		assertFalse(inspector.isLoggedIn(null));

		// without a distributor of its own, the cookie manager's is told
		inspector.inspect(null, "fcmsSession=x");
		shadowOf(getMainLooper()).idle();
		assertEquals(Arrays.asList(Event.LoggedIn), events);
	}
}
