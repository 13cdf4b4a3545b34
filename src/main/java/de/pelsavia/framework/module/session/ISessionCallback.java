package de.pelsavia.framework.module.session;

import java.util.Map;

/**
 * Receives the answers of {@link SessionWebService}, on the main thread.
 */
public interface ISessionCallback {

	/** A login, registration or logout was refused or got no answer: the message to show. */
	void loginError(String message);

	/** A login or registration succeeded: the session cookie is set. */
	void loggedIn();

	/** The logout succeeded: the session cookie is cleared. */
	void loggedOut();

	/**
	 * The session's customer data ({"data": {"customer": {"data": {"login", "firstname", "lastname"}}}}, no
	 * customer data when logged out); null without an answer.
	 */
	void fetched(Map result);
}
