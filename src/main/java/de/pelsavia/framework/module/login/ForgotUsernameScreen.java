/*
 * A RegistrationScreen whose layout is the web-based UI from initHtmlRegistrationUi, loaded with
 * the config's forgotUsernameUrl. The constructor passes all arguments to RegistrationScreen
 * unchanged.
 */
package de.pelsavia.framework.module.login;

import android.view.ViewGroup;

import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.mainbrowser.skeleton.FcmsBrowser;
import de.pelsavia.framework.utility.web.BaseJavascriptInterface;

/**
 * Forgot-username step: the configured forgotUsernameUrl in the layer's web view. Back returns as from the
 * registration.
 */
public class ForgotUsernameScreen extends RegistrationScreen
{
	protected ForgotUsernameScreen(LoginLayerHandler handler, ViewGroup parent, String back, String backText, boolean isAnimated)
	{
		super(handler, parent, back, backText, isAnimated);
	}

	@Override
	protected void initLayout()
	{
		// The URL goes through inspectUrl before loading, and "forgotUsername" names this screen
		// to initHtmlRegistrationUi.
		initHtmlRegistrationUi(inspectUrl(FcmsProperties.getInstance().getString("forgotUsernameUrl")), "forgotUsername");
	}

	/**
	 * Adds nothing to BaseJavascriptInterface beyond binding it to a browser.
	 */
	protected static class ForgotUserNameScreenJavascriptInterface extends BaseJavascriptInterface
	{
		public ForgotUserNameScreenJavascriptInterface(FcmsBrowser mBrowser)
		{
			super(mBrowser);
		}
	}
}
