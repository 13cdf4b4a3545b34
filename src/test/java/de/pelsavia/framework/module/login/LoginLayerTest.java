/*
 * Opens the login layer from the main screen's toolbar after the app has started against the
 * backend, then goes through its screens. The tests cover logging in and out, with the toolbar
 * icon switching between login and logout; a refused password and a registration; and the two help
 * entries that load site pages into the layer's WebView. The helpers click and then run the app
 * for 100 ms, wait up to 10 s for views and toasts, and read the latest dialog's message.
 */
package de.pelsavia.framework.module.login;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;
import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.start.LoadingWebView;
import de.pelsavia.start.NativeApp;
import de.pelsavia.webapp.oon.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The login layer of the main screen, opened from its toolbar after the program's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadingWebView.class)
public class LoginLayerTest {

	private final NativeApp app = new NativeApp(activity -> { });
	private MainBrowserActivity main;

	@BeforeClass public static void backend() throws Exception { Backend.start(); }

	/**
	 * Runs before every test, so each one starts with the layer visible on its logged-out screen.
	 */
	@Before public void openFromTheToolbar() {
		main = app.launch().runUntilFront(MainBrowserActivity.class, 20000);
		click(R.id.toolbar_login);
		await(R.id.login_initscreen_loggedout_log_text);
		assertEquals(View.VISIBLE, layer().getVisibility());
	}

	private View v(int id) { return main.findViewById(id); }
	private View layer() { return (View) v(R.id.login_content).getParent(); }
	/**
	 * The app runs 100 ms after each click so that handlers posted by it are carried out before
	 * the next step.
	 */
	private void click(int id) { v(id).performClick(); app.runUntil(() -> false, 100); }
	private void type(int id, String text) { ((EditText) v(id)).setText(text); }
	/**
	 * A view counts as present once findViewById finds it, because the layer's screens are swapped
	 * in.
	 */
	private void await(int id) { assertTrue(app.runUntil(() -> v(id) != null, 10000)); }
	private void awaitToast(String text) { assertTrue(text, app.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000)); }
	/**
	 * Reads the message text of the latest dialog, which is where input checks report problems.
	 */
	private String dialog() { return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString(); }

	@Test public void logInAndOutTheLoginIconFollows() {
		assertEquals("Mein Konto", ((TextView) v(R.id.login_header_text_back)).getText().toString());
		click(R.id.login_initscreen_loggedout_log_text);
		await(R.id.login_screen_login_username_edit);
		type(R.id.login_screen_login_username_edit, "anna");
		type(R.id.login_screen_login_pass_edit, "lesen123");
		click(R.id.login_screen_login_button_ok);
		// A successful login shows the toast, hides the layer and replaces the toolbar's login
		// icon with the logout icon.
		awaitToast("Sie sind angemeldet.");
		assertTrue(app.runUntil(() -> layer().getVisibility() == View.GONE && v(R.id.toolbar_logout).isShown(), 5000));
		assertFalse(v(R.id.toolbar_login).isShown());
		// Once logged in, the toolbar's logout icon opens the logged-in screen, which names the
		// user, and its button logs out.
		click(R.id.toolbar_logout);
		await(R.id.login_logged_in_asText);
		assertEquals("Angemeldet als anna", ((TextView) v(R.id.login_logged_in_asText)).getText().toString());
		click(R.id.login_logged_in_logoutButton);
		awaitToast("Sie sind abgemeldet.");
		assertTrue(app.runUntil(() -> v(R.id.toolbar_login).isShown(), 5000));
		assertFalse(v(R.id.toolbar_logout).isShown());
	}

	@Test public void aWrongPasswordIsRefusedThenARegistrationLogsIn() {
		click(R.id.login_initscreen_loggedout_log_text);
		await(R.id.login_screen_login_username_edit);
		// Submitting empty fields brings up a dialog asking for both fields.
		click(R.id.login_screen_login_button_ok);
		assertEquals("Bitte geben Sie Benutzername und Passwort ein.", dialog());
		type(R.id.login_screen_login_username_edit, "anna");
		type(R.id.login_screen_login_pass_edit, "x");
		click(R.id.login_screen_login_button_ok);
		// A wrong password only shows a toast and leaves the state logged out.
		awaitToast("Benutzername oder Passwort ist falsch.");
		assertFalse(GlobalState.getInstance().isLogged());
		click(R.id.login_screen_login_button_reg);
		await(R.id.login_registration_email_edit);
		type(R.id.login_registration_email_edit, "n@x.org");
		// The nanoTime suffix gives every run a new username, so the registration does not clash
		// with a name registered by an earlier run.
		type(R.id.login_registration_username_edit, "neu" + System.nanoTime());
		type(R.id.login_registration_pass_edit, "a");
		type(R.id.login_registration_pass_confirm_edit, "b");
		click(R.id.login_registration_button_ok);
		// Differing password fields are refused in a dialog. After they are made equal, the
		// registration succeeds and logs the user in.
		assertEquals("Die Passwörter stimmen nicht überein.", dialog());
		type(R.id.login_registration_pass_confirm_edit, "a");
		click(R.id.login_registration_button_ok);
		awaitToast("Ihre Registrierung war erfolgreich. Sie sind angemeldet.");
		assertTrue(GlobalState.getInstance().isLogged());
		assertTrue(app.runUntil(() -> v(R.id.toolbar_logout).isShown(), 5000));
	}

	@Test public void aLostPasswordAndAForgottenUsernameOpenTheSitesPages() {
		click(R.id.login_initscreen_loggedout_pass_text);
		await(R.id.login_webview);
		// The lost-password entry loads the site's password page into the layer's WebView and sets
		// the header accordingly.
		assertEquals("https://www.newsportal.example/passwort/", shadowOf((WebView) v(R.id.login_webview)).getLastLoadedUrl());
		assertEquals("Passwort vergessen", ((TextView) v(R.id.login_header_text_back)).getText().toString());
		// The header's back wrapper returns to the first screen, where the forgotten-username
		// button is found.
		click(R.id.login_header_back_wraper);
		await(R.id.button_forgot_username);
		click(R.id.button_forgot_username);
		await(R.id.login_webview);
		assertEquals("https://www.newsportal.example/benutzername/", shadowOf((WebView) v(R.id.login_webview)).getLastLoadedUrl());
	}
}
