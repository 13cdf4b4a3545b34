/*
 * Session callback shared by the layer handler. fetched reads the user name from the nested result
 * map and reports "logged in" when that name is non-empty. Unless the instance is status-only,
 * fetched also puts the logged-in or logged-out screen into the handler's content container. A
 * null result is treated as offline and produces only a toast. loggedIn and loggedOut hide the
 * layer, and loggedOut also shows a toast and reports false. loginError hides the spinner and logs
 * the error.
 */
package de.pelsavia.framework.module.login;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.session.ISessionCallback;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.UtilsMap;
import de.pelsavia.webapp.oon.R;

import java.util.Map;

public class LoginOpenCheck extends BasicClass implements ISessionCallback
{
	private Context context = null;
	private LoginLayerHandler handler = null;
	/**
	 * Fixed at construction. The two-argument constructor sets it to false.
	 */
	private final boolean onlyCheckStatus;

	protected LoginOpenCheck(Context context, LoginLayerHandler handler)
	{
		this(context, handler, false);
	}

	protected LoginOpenCheck(Context context, LoginLayerHandler handler, boolean onlyCheckStatus)
	{
		this.context = context;
		this.handler = handler;
		this.onlyCheckStatus = onlyCheckStatus;
	}

	@Override
	public void fetched(Map aResult)
	{
		// With a null result, informAboutLogState is not called, so the registered callback keeps
		// the last state it heard.
		if (aResult == null) {
			showOfflineErrorMessage();
			return;
		}

		String userName = getUserName(aResult);

		// TextUtils.isEmpty treats both null and "" as logged out.
		handler.informAboutLogState(!TextUtils.isEmpty(userName));

		Logger.getLogger(LoginLayerHandler.class).info(aResult);
		if (!onlyCheckStatus) {
			showLoginStatusScreen(aResult);
		}

	}

	private void showLoginStatusScreen(Map aResult)
	{
		String userName = getUserName(aResult);
		String userdataString = context.getResources().getString(R.string.login_userdata);

		if (TextUtils.isEmpty(userName)) {
			LoggedOutScreen myLoginScreen = new LoggedOutScreen(handler, handler.getLoginContent(), "", userdataString, true);
			myLoginScreen.show(); // eigentliche Login Maske wird gezeigt
		} else {
			LoggedInScreen myLoginScreen = new LoggedInScreen(handler, handler.getLoginContent(), "", userdataString, true, userName);
			myLoginScreen.show();
		}
	}

	@SuppressWarnings("unchecked")
	private String getUserName(Map aResult)
	{
		String userName = "";

		// The name is read from the path data, then customer, then data. A null map leaves the
		// name as "".
		Map data = UtilsMap.getMap("data", "customer", "data", aResult);

		if (data != null) {
			userName = getUiUserName(data);
		}
		return userName;
	}

	private void showOfflineErrorMessage()
	{
		getLogger().error("Das Gerät ist offline, keine Login-Layer anzeigen.");

		String txt = context.getResources().getString(R.string.login_error_no_internet);
		SystemInterface.showToast(context, txt, Toast.LENGTH_SHORT);
	}

	private String getUiUserName(Map<String, String> customerData)
	{
		if (customerData == null) {
			return "";
		}
		String customerDisplayName;

		// With full names on, firstname "Anna" and no lastname give "Anna ". That value is
		// non-empty, so it still counts as logged in.
		if (shouldShowFullName()) {
			customerDisplayName = getFullName(customerData);
		} else {
			customerDisplayName = getLoginName(customerData);
		}

		return customerDisplayName;
	}

	private Boolean shouldShowFullName()
	{
		FcmsProperties config = FcmsProperties.getInstance();
		return config.getBool("user.menuShowFirstLastname");
	}

	private String getFullName(Map<String, String> customerData)
	{
		return getOrDefault(customerData, "firstname", "") + " " + getOrDefault(customerData, "lastname", "");
	}

	private String getLoginName(Map<String, String> customerData)
	{
		return getOrDefault(customerData, "login", "");
	}

	private String getOrDefault(Map<String, String> customerData, String key, String defaultValue)
	{
		// A key that is present but maps to null returns null, not the default.
		if (customerData.containsKey(key)) {
			return customerData.get(key);
		}
		return defaultValue;
	}

	@Override
	public void loggedIn()
	{
		handler.hide();
	}

	@Override
	public void loggedOut()
	{
		handler.hide();
		String loggedOutText = context.getResources().getString(R.string.login_successfully_loggedOut);
		SystemInterface.showToast(context, loggedOutText, Toast.LENGTH_SHORT);
		handler.informAboutLogState(false);
	}

	@Override
	public void loginError(String aError)
	{
		handler.toogleWaitInfo(false);
		getLogger().error(aError);
	}
}
