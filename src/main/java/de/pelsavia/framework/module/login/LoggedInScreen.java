/*
 * Shows the signed-in state: a greeting built from a resource prefix and the user name, a logout
 * button, and an optional user-account button. The flag login.userAccountInfo decides whether the
 * account button appears. Logout shows the spinner and hands over to the layer handler. Back hides
 * the whole layer.
 */
package de.pelsavia.framework.module.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.webapp.oon.R;

public class LoggedInScreen extends Screen
{
	private String logTxt = "";
	private String username = null;

	protected LoggedInScreen(LoginLayerHandler handler, ViewGroup parent, String back, String backText, boolean isAnimated, String username)
	{
		super(handler, parent, back, backText, isAnimated);
		this.username = username;
		logTxt = context.getResources().getString(R.string.login_logged_in_txt);
	}

	@Override
	protected void initLayout()
	{
		parent.addView(initLogLayout());
	}

	private ViewGroup initLogLayout()
	{
		ViewGroup layout = inflateLayout(R.layout.login_screen_logged_in);

		final AppCompatButton uaBtn = layout.findViewById(R.id.login_logged_in_userAccout);
		final AppCompatButton logoutBtn = layout.findViewById(R.id.login_logged_in_logoutButton);

		FcmsProperties config = FcmsProperties.getInstance();
		boolean shouldShowUserAccountInfo = config.getBool("login.userAccountInfo");

		// When account info is off, the account button is removed from the layout. The logout
		// button then gets a BELOW rule tied to the greeting text. The cast requires the button to
		// sit in a RelativeLayout.
		if (!shouldShowUserAccountInfo) {
			uaBtn.setVisibility(View.GONE);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoutBtn.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, R.id.login_logged_in_asText); // view id
			logoutBtn.setLayoutParams(params);
		}

		TextView txt = layout.findViewById(R.id.login_logged_in_asText);
		// The prefix and the name are joined with one space.
		txt.setText(logTxt + " " + username);

		logoutBtn.setOnClickListener(view -> {
			// The spinner stays on until LoginOpenCheck answers the logout. Its loggedOut hides
			// the layer, which switches the spinner off, and its loginError switches it off
			// directly.
			handler.toogleWaitInfo(true);
			handler.doLogout();
		});

		// The account screen gets name as its back value and the same username.
		uaBtn.setOnClickListener(view -> new UserAccountScreen(handler, parent, name, getUserdataString(), true, username).show());

		return layout;
	}

	/**
	 * Returns the inverse of the openRegisterUrlInMainWebView flag.
	 */
	private boolean shouldOpenInNativeLoginForm()
	{
		boolean shouldOpenRegisterUrlInMainBrowser = FcmsProperties.getInstance().getBool("openRegisterUrlInMainWebView");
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
