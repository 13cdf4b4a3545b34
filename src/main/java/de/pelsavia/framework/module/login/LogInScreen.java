/*
 * Builds the login page inside the login layer. The configured login URL decides between an HTML
 * form, set up through the inherited web-view helpers, and a native username/password form. The
 * native form checks its input, shows the waiting spinner and calls SessionWebService.login. Its
 * callback then either hides the layer and reports the logged-in state, or hides the spinner and
 * shows the error. Further buttons push the registration, password and forgot-username screens
 * onto the same parent. Back tears down the web view and returns to the logged-out screen.
 */
package de.pelsavia.framework.module.login;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.mainbrowser.skeleton.FcmsBrowser;
import de.pelsavia.framework.module.session.ISessionCallback;
import de.pelsavia.framework.module.session.SessionWebService;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.ui.AlertDialogHandler;
import de.pelsavia.framework.utility.web.BaseJavascriptInterface;
import de.pelsavia.webapp.oon.R;

import java.util.Map;

public class LogInScreen extends WebViewScreen
{
	protected LogInScreen(LoginLayerHandler handler, ViewGroup parent, String back, String backText, boolean isAnimated)
	{
		super(handler, parent, back, backText, isAnimated);
	}

	@Override
	protected void initLayout()
	{
		FcmsProperties config = FcmsProperties.getInstance();
		String url = config.getString("loginUrl");

		// shouldShowNativeForm decides from the URL alone. The HTML path receives the inspected
		// URL together with the tag "login".
		if (!shouldShowNativeForm(url)) {
			initHtmlRegistrationUi(inspectUrl(url), "login");
		} else {
			initNativeLoginUi();
		}
	}

	/**
	 * Adds nothing to BaseJavascriptInterface. It only forwards the browser to the base
	 * constructor.
	 */
	protected static class LoginScreenJavascriptInterface extends BaseJavascriptInterface
	{
		public LoginScreenJavascriptInterface(FcmsBrowser mBrowser)
		{
			super(mBrowser);
		}
	}

	private void initNativeLoginUi()
	{
		final Resources res = context.getResources();
		View resView = inflateLayout(R.layout.login_screen_login);
		final AppCompatEditText username = resView.findViewById(R.id.login_screen_login_username_edit);
		final AppCompatEditText password = resView.findViewById(R.id.login_screen_login_pass_edit);
		final AppCompatButton reg = resView.findViewById(R.id.login_screen_login_button_reg);
		AppCompatButton pass = resView.findViewById(R.id.login_screen_login_button_pass);

		setOnFocusChangedListener(username);
		setOnFocusChangedListener(password);

		AppCompatButton confirm = resView.findViewById(R.id.login_screen_login_button_ok);
		confirm.setOnClickListener(view -> {
			String uName = username.getText().toString();
			String uPass = password.getText().toString();

			// Both fields must be non-empty, or a dismiss-only alert appears and no request goes
			// out. For example, username "anna" with an empty password stops here.
			if (!checkLoginInputFields(uName, uPass)) {
				AlertDialogHandler.getSimpleAlertDialog(context, res.getString(R.string.login_loginscreen_dialog_title), res.getString(R.string.login_loginscreen_dialog_message), res.getString(R.string.login_loginscreen_dialog_confirm), (dialog, which) -> dialog.dismiss()).show();
				return;
			}

			// The spinner stays until the session callback answers. loginError hides it here, and
			// loggedIn hides it through handler.hide().
			handler.toogleWaitInfo(true);

			SessionWebService webservice = new SessionWebService(new ISessionCallback()
			{
				// Ignored, because this callback only reacts to the outcome of the login call.
				@Override
				public void fetched(Map aResult)
				{
				}

				@Override
				public void loggedIn()
				{
					// hide() also switches the spinner off and slides the layer away.
					// informAboutLogState(true) then passes the new state to the registered login
					// callback, if there is one.
					handler.hide();
					handler.informAboutLogState(true);
					SystemInterface.showToast(context, context.getResources().getString(R.string.login_successfully_loggedIn), Toast.LENGTH_LONG);
				}

				@Override
				public void loggedOut()
				{
					handler.hide();
				}

				@Override
				public void loginError(String aError)
				{
					handler.toogleWaitInfo(false);
					SystemInterface.showToast(context, aError, Toast.LENGTH_LONG);
				}
			});

			webservice.login(context, uName, uPass);
		});

		uiHelperClass.setButtonTitle(reg, getRegString());
		reg.setOnClickListener(view -> {
			// Each pushed screen receives name as its back value. RegistrationScreen's back
			// handler uses that value to choose which screen to rebuild.
			new RegistrationScreen(handler, parent, name, getRegString(), true).show();
		});

		pass.setOnClickListener(view -> {
			new PasswordScreen(handler, parent, name, getPassString(), true).show();
		});

		resView.findViewById(R.id.button_forgot_username).setOnClickListener(view -> {
			new ForgotUsernameScreen(handler, parent, name, getForgotUsernameString(), true).show();
		});

		// The view is attached only after every listener is wired.
		parent.addView(resView);
	}

	private boolean checkLoginInputFields(String username, String password)
	{
		// The null checks run before isEmpty, so null never throws. Whitespace-only input counts
		// as filled.
		return username != null && password != null && !username.isEmpty() && !password.isEmpty();
	}

	@Override
	protected void addEventOnBack()
	{
		if (getBackButton() == null)
			return;

		getBackButton().setOnClickListener(view -> {
			// The web view wrapper is destroyed before the logged-out screen replaces this one.
			// The new screen gets an empty back value and the user-data title.
			destroyWebViewWrapper();
			new LoggedOutScreen(handler, parent, "", getUserdataString(), true).show();
		});
	}
}
