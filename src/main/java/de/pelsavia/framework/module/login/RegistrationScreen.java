/*
 * Builds the registration page inside the login layer. registerUrl decides between an HTML form,
 * tagged "registration", and a native form with email, username, password and confirmation fields.
 * On submit, all four fields must be non-empty first, and the two passwords must match second.
 * Each failed check shows its own dismiss-only alert. When both checks pass, startRegistration
 * calls SessionWebService.registration. Its callback shows a toast and hides the layer on success,
 * or shows the error as a toast. Back destroys the web view and rebuilds the screen that the back
 * value names.
 */
package de.pelsavia.framework.module.login;

import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.TextView;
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

public class RegistrationScreen extends WebViewScreen
{
	protected RegistrationScreen(LoginLayerHandler handler, ViewGroup parent, String back, String backText, boolean isAnimated)
	{
		super(handler, parent, back, backText, isAnimated);
	}

	@Override
	protected void initLayout()
	{
		String url = FcmsProperties.getInstance().getString("registerUrl");

		if (!shouldShowNativeForm(url)) {
			initHtmlRegistrationUi(inspectUrl(url), "registration");
		} else {
			initNativeRegistrationUi();
		}
	}

	/**
	 * Adds nothing to BaseJavascriptInterface. It only forwards the browser to the base
	 * constructor.
	 */
	protected static class RegistrationScreenJavascriptInterface extends BaseJavascriptInterface
	{
		public RegistrationScreenJavascriptInterface(FcmsBrowser mBrowser)
		{
			super(mBrowser);
		}
	}

	private void initNativeRegistrationUi()
	{
		final Resources res = context.getResources();
		ViewGroup registrationView = inflateLayout(R.layout.login_screen_registration);

		((TextView) registrationView.findViewById(R.id.login_registration_message)).setText(registrationView.getResources().getString(R.string.login_registration_text));

		final AppCompatEditText email = registrationView.findViewById(R.id.login_registration_email_edit);
		final AppCompatEditText username = registrationView.findViewById(R.id.login_registration_username_edit);
		final AppCompatEditText password = registrationView.findViewById(R.id.login_registration_pass_edit);
		final AppCompatEditText passwordConfirm = registrationView.findViewById(R.id.login_registration_pass_confirm_edit);

		setOnFocusChangedListener(email);
		setOnFocusChangedListener(username);
		setOnFocusChangedListener(password);
		setOnFocusChangedListener(passwordConfirm);

		AppCompatButton confirm = registrationView.findViewById(R.id.login_registration_button_ok);
		confirm.setOnClickListener(view -> {
			String registrationEmail = email.getText().toString();
			String registrationUsername = username.getText().toString();
			String registrationPassword = password.getText().toString();
			String registrationPasswordConfirm = passwordConfirm.getText().toString();

			// The order of the checks matters. For example, password "abc" with an empty
			// confirmation triggers the empty-field alert, not the mismatch alert.
			if (!checkRegistrationInputFields(registrationEmail, registrationUsername, registrationPassword, registrationPasswordConfirm)) {
				AlertDialogHandler.getSimpleAlertDialog(context, res.getString(R.string.login_registrationscreen_dialog_title), res.getString(R.string.login_registrationscreen_dialog_message), res.getString(R.string.login_registrationscreen_dialog_confirm), (dialog, which) -> dialog.dismiss()).show();
				return;
			}

			if (!checkPassword(registrationPassword, registrationPasswordConfirm)) {
				AlertDialogHandler.getSimpleAlertDialog(context, res.getString(R.string.login_registrationscreen_dialog_password_title), res.getString(R.string.login_registrationscreen_dialog_password_message), res.getString(R.string.login_registrationscreen_dialog_password_confirm), (dialog, which) -> dialog.dismiss()).show();
				return;
			}

			startRegistration(registrationUsername, registrationPassword, registrationEmail);
		});

		parent.addView(registrationView);
	}

	/**
	 * Unlike the native login form, this path shows no spinner. fetched and loggedOut are ignored,
	 * and success arrives only through loggedIn.
	 */
	protected void startRegistration(String username, String password, String email)
	{
		getLogger().debug("startRegistration");

		SessionWebService webservice = new SessionWebService(new ISessionCallback()
		{
			@Override
			public void fetched(Map aResult)
			{
			}

			@Override
			public void loggedIn()
			{
				// The toast appears before the layer slides away.
				SystemInterface.showToast(context, context.getResources().getString(R.string.login_registration_successfully_loggedIn), Toast.LENGTH_LONG);
				handler.hide();
			}

			@Override
			public void loggedOut()
			{
			}

			@Override
			public void loginError(String aError)
			{
				// On error only a toast appears; the form and its input stay in place for another
				// try.
				SystemInterface.showToast(context, aError, Toast.LENGTH_LONG);
			}
		});

		webservice.registration(context, username, password, email);
	}

	private boolean checkRegistrationInputFields(String email, String username, String password, String passwordConfirm)
	{
		// All four values must be non-null and non-empty. Whitespace-only values pass.
		return email != null && !email.isEmpty() && username != null && !username.isEmpty() && password != null && !password.isEmpty() && passwordConfirm != null && !passwordConfirm.isEmpty();
	}

	private boolean checkPassword(String password, String passwordConfirm)
	{
		// The comparison is exact and case-sensitive, so "Secret" and "secret" fail. The earlier
		// check guarantees that password is not null.
		return password.equals(passwordConfirm);
	}

	@Override
	protected void addEventOnBack()
	{
		if (getBackButton() == null) {
			return;
		}

		getBackButton().setOnClickListener(view -> {
			destroyWebViewWrapper();
			// back holds the value the opening screen passed in. If it equals getLogString, the
			// login screen is rebuilt; if it equals getUserdataString, the logged-out screen is
			// rebuilt. Any other value shows no new screen after the web view is destroyed.
			if (back.equals(getLogString())) {
				new LogInScreen(handler, parent, "", back, true).show();
			} else if (back.equals(getUserdataString())) {
				new LoggedOutScreen(handler, parent, "", back, true).show();
			}
		});
	}
}
