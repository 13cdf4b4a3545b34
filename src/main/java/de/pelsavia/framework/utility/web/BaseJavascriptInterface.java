/*
 * Holds the browser each JavaScript bridge subclass is bound to. It is fixed at construction, and
 * subclasses reach it through the protected field.
 */
package de.pelsavia.framework.utility.web;

import de.pelsavia.framework.module.mainbrowser.skeleton.FcmsBrowser;

/**
 * Base of the "Android" bridges the app's web views give their pages: each is bound to its browser.
 */
public abstract class BaseJavascriptInterface {

	protected final FcmsBrowser browser;

	protected BaseJavascriptInterface(FcmsBrowser browser) {
		this.browser = browser;
	}
}
