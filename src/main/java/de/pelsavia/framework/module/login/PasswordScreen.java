/*
 * A RegistrationScreen whose layout is the web-based UI from initHtmlRegistrationUi, loaded with
 * the config's passwordLostUrl. The constructor passes all arguments to RegistrationScreen
 * unchanged.
 */
package de.pelsavia.framework.module.login;

import android.view.ViewGroup;

import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.mainbrowser.skeleton.FcmsBrowser;
import de.pelsavia.framework.utility.web.BaseJavascriptInterface;

/**
 * Lost-password step: the configured passwordLostUrl in the layer's web view. Back returns as from the
 * registration.
 */
public class PasswordScreen extends RegistrationScreen
{
	protected PasswordScreen(LoginLayerHandler handler, ViewGroup parent, String back, String backText, boolean isAnimated)
	{
		super(handler, parent, back, backText, isAnimated);
	}

	@Override
	protected void initLayout()
	{
		// The URL goes through inspectUrl before loading, and "password" names this screen to
		// initHtmlRegistrationUi.
		initHtmlRegistrationUi(inspectUrl(FcmsProperties.getInstance().getString("passwordLostUrl")), "password");
	}

	/**
	 * Adds nothing to BaseJavascriptInterface beyond binding it to a browser.
	 */
	protected static class PasswordScreenJavascriptInterface extends BaseJavascriptInterface
	{
		public PasswordScreenJavascriptInterface(FcmsBrowser mBrowser)
		{
			super(mBrowser);
		}
	}
}
