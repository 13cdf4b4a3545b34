/*
 * Shows the entry screen for a signed-out user, with login, register, password-lost and
 * forgot-username buttons. For the first three, each click reads openRegisterUrlInMainWebView.
 * When that flag is false, the matching native screen is pushed onto the same parent. When it is
 * true, the matching configured URL (loginUrl, registerUrl or passwordLostUrl) opens in the main
 * browser instead. Forgot-username always opens its native screen, and back hides the layer.
 */
package de.pelsavia.framework.module.login;

import android.content.Context;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.webapp.oon.R;

public class LoggedOutScreen extends Screen
{
	protected LoggedOutScreen(LoginLayerHandler handler, ViewGroup parent, String back, String backText, boolean isAnimated)
	{
		super(handler, parent, back, backText, isAnimated);
	}

	@Override
	protected void initLayout()
	{
		ViewGroup resView = inflateLayout(R.layout.login_screen_logged_out);
		parent.addView(resView);

		AppCompatButton login = resView.findViewById(R.id.login_initscreen_loggedout_log_text);
		AppCompatButton register = resView.findViewById(R.id.login_initscreen_loggedout_reg_text);
		uiHelperClass.setButtonTitle(register, getRegString());

		AppCompatButton forwardBtn = resView.findViewById(R.id.login_initscreen_loggedout_pass_text);
		// The handler's context is the activity. It is captured once and used for every
		// main-browser call below.
		Context context = handler.getContext();
		login.setOnClickListener(view -> {
			// The flag is read on each click, not when the screen is built.
			boolean shouldOpenInNativeLoginForm = shouldOpenInNativeLoginForm();
			if (shouldOpenInNativeLoginForm) {
				new LogInScreen(handler, parent, name, getLogString(), true).show();

			} else {
				FcmsProperties config = FcmsProperties.getInstance();
				String loginUrl = config.getString("loginUrl");
				loadUrlInMainBrowser(context, loginUrl);
			}
		});

		register.setOnClickListener(view -> {
			boolean shouldOpenInNativeLoginForm = shouldOpenInNativeLoginForm();
			if (shouldOpenInNativeLoginForm) {
				new RegistrationScreen(handler, parent, name, getRegString(), true).show();
			} else {
				FcmsProperties config = FcmsProperties.getInstance();
				String registerUrl = config.getString("registerUrl");
				loadUrlInMainBrowser(context, registerUrl);
			}
		});

		forwardBtn.setOnClickListener(view -> {
			boolean shouldOpenInNativeLoginForm = shouldOpenInNativeLoginForm();
			if (shouldOpenInNativeLoginForm) {
				new PasswordScreen(handler, parent, name, getPassString(), true).show();
			} else {
				FcmsProperties config = FcmsProperties.getInstance();
				String passwordLostUrl = config.getString("passwordLostUrl");
				loadUrlInMainBrowser(context, passwordLostUrl);
			}
		});

		// No flag check here, so this button never leaves the layer.
		resView.findViewById(R.id.button_forgot_username).setOnClickListener(view -> {
			new ForgotUsernameScreen(handler, parent, name, getForgotUsernameString(), true).show();
		});
	}

	private boolean shouldOpenInNativeLoginForm()
	{
		// This one flag governs the login, register and password buttons alike.
		FcmsProperties config = FcmsProperties.getInstance();
		boolean shouldOpenRegisterUrlInMainBrowser = config.getBool("openRegisterUrlInMainWebView");
		return !shouldOpenRegisterUrlInMainBrowser;
	}

	@Override
	protected void addEventOnBack()
	{
		if (getBackButton() == null) {
			return;
		}

		getBackButton().setOnClickListener(view -> handler.hide());
	}
}
