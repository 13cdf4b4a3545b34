/*
 * Gives every subclass getLogger, which fetches a logger for this instance from Logger on each
 * call.
 */
package de.pelsavia.framework.utility;

import de.pelsavia.framework.core.Logger;

/**
 * Base of the framework's plain classes: a logger tagged with the concrete class.
 */
public abstract class BasicClass {

	protected Logger getLogger() {
		return Logger.getLogger(this);
	}
}
