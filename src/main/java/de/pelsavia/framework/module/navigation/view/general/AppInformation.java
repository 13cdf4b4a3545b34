/*
 * Builds the app information shown in the navigation menus. One part is a modal dialog that lists
 * the release version, version code, device id, base URL and push token. The other is a version
 * label that can carry a backend type prefix. MenuView opens the dialog when the version entry is
 * long-clicked. BaseListEntry uses the label as that entry's title.
 */
package de.pelsavia.framework.module.navigation.view.general;

import android.content.Context;
import android.text.TextUtils;

import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.push.utils.FirebaseHelper;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.BuildInfo;
import de.pelsavia.framework.utility.device.Device;
import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.webapp.oon.R;

import java.util.Locale;

public class AppInformation {

	public static void dialog(Context context) {
		// The arguments must follow the order of the five placeholders in DIALOG_TEXT. The version
		// code is the only %d, so it takes the Integer.
		String text = String.format(
				Locale.getDefault(),
				DIALOG_TEXT,
				BuildInfo.majorVersion(),
				Integer.valueOf(2100009),
				Device.id(context),
				BaseClass.getInstance().getBaseDomainWithScheme(),
				FirebaseHelper.getToken());
		new UiHelperClass().getAlertDialogBuilder(context,  R.style.Theme_MaterialDialog)
				.setTitle(R.string.extended_app_information)
				.setMessage(text)
				.setPositiveButton(R.string.dialog_ok, null)
				.show();
	}

	private static final String DIALOG_TEXT =
			"Release-Version: %n%s%n%n"+
			"Version-Code: %n%d%n%n"+
			"Device Id: %n%s%n%n"+
			"Base-URL: %n%s%n%n"+
			"Push-Token: %n%s";

	// Backendtyp (außer live) wird vor der Versionsnummer eingefügt
	public static String version(Context context) {
		String backendType = FcmsProperties.getInstance().getString("backendType");
		return (isValid(backendType) ? backendType + ": " : "") + BuildInfo.getVersionName(context);
	}

	/**
	 * Returns false for an empty value, for "live" and for the literal text "null". Any other
	 * backend type, e.g. "test", yields a prefix like "test: ".
	 */
	private static boolean isValid(String backendType) {
		return !TextUtils.isEmpty(backendType) && !"live".equals(backendType) && !"null".equals(backendType);
	}
}
