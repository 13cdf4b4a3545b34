/*
 * Lets the presenter work with the screen without knowing the activity; the presenter handles a
 * null getUrl.
 */
package de.pelsavia.framework.module.navigation.view.browser;

/**
 * The screen the menus belong to: it loads an entry's URL, tells the current one and reports the
 * web view's scrolling.
 */
public interface IMainBrowserView {

	void onScrollChanged(int horizontalOffset, int verticalOffset);

	void loadUrl(String url);

	String getUrl();
}
