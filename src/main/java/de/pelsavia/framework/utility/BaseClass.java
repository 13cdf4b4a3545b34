/*
 * Process-wide holder of the app's context and URLs, created by init and read through getInstance,
 * which returns null before init. The home URL starts as the device type's normal start page, and
 * setHomeUrl may switch it to the alternative once the config has loaded. The URL builders all
 * work from the parsed main URL.
 */
package de.pelsavia.framework.utility;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.utility.device.Device;

/**
 * Holds the app's addresses (from the url strings handed to init) and builds absolute URLs on the base
 * domain. One instance per process, made by the Application.
 */
public class BaseClass extends BasicClass {

	/**
	 * Read once, when the class loads.
	 */
	public static int androidVersion = Build.VERSION.SDK_INT;

	private static BaseClass instance = null;

	private final Context context;
	private final String urlSmartphone;
	private final String urlTablet;
	private final String alternativeSmartphoneUrl;
	private final String alternativeTabletUrl;
	private final Uri baseUri;
	private final int versionCode;
	private String homeUrl;

	private BaseClass(Context context, String urlSmartphone, String urlTablet, String alternativeSmartphoneUrl,
			String alternativeTabletUrl, String urlMain, int versionCode) {
		this.context = context;
		this.urlSmartphone = urlSmartphone;
		this.urlTablet = urlTablet;
		this.alternativeSmartphoneUrl = alternativeSmartphoneUrl;
		this.alternativeTabletUrl = alternativeTabletUrl;
		this.baseUri = Uri.parse(urlMain);
		this.versionCode = versionCode;
		// Until setHomeUrl runs, the normal start page for the device type is used.
		this.homeUrl = Device.getInstance().isSmartphone() ? urlSmartphone : urlTablet;
	}

	public static void init(Context context, String urlSmartphone, String urlTablet, String alternativeSmartphoneUrl,
			String alternativeTabletUrl, String urlMain, int versionCode) {
		// Each call replaces the instance; holders of the earlier one keep it.
		instance = new BaseClass(context, urlSmartphone, urlTablet, alternativeSmartphoneUrl, alternativeTabletUrl,
				urlMain, versionCode);
	}

	public static BaseClass getInstance() {
		return instance;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * The start page for this device type; with the config's altStartingUrl the alternative one. Called once
	 * the config is loaded.
	 */
	public void setHomeUrl() {
		boolean smartphone = Device.getInstance().isSmartphone();
		if (FcmsProperties.getInstance().getBool("altStartingUrl")) {
			homeUrl = smartphone ? alternativeSmartphoneUrl : alternativeTabletUrl;
		} else {
			homeUrl = smartphone ? urlSmartphone : urlTablet;
		}
	}

	public String getHomeUrl() {
		return homeUrl;
	}

	public Uri getBaseUri() {
		return baseUri;
	}

	/** The host alone, e.g. "www.newsportal.example". */
	public String getBaseDomain() {
		return baseUri.getHost();
	}

	/** Scheme and host (with a port, if any) and the closing slash, e.g. "https://www.newsportal.example/". */
	public String getBaseDomainWithScheme() {
		return baseUri.getScheme() + "://" + baseUri.getEncodedAuthority() + "/";
	}

	/** "x" and "/x" become absolute on the base domain; an absolute URL stays as it is. */
	public String buildBaseUrl(String url) {
		if (url != null && url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
			return url;
		}
		String path = url == null ? "" : url.replaceFirst("^/+", "");
		return getBaseDomainWithScheme() + path;
	}

	/** As buildBaseUrl, always over https. */
	public String buildBaseUrlHttps(String url) {
		return buildBaseUrl(url).replaceFirst("^http://", "https://");
	}

	/** The app's internal files folder, ending with "/". */
	public String getInternalFilesDir() {
		// The trailing slash lets callers append a file name directly.
		return context.getFilesDir().getAbsolutePath() + "/";
	}
}
