package de.pelsavia.framework.module.navigation.view.browser;

/**
 * Marks the app's web views, the ones the menus load their entries into.
 */
public interface IWebView {
}
