/*
 * Extends BaseWebViewClient with the URL of the offline page bundled in the app's assets.
 */
package de.pelsavia.framework.module.mainbrowser.layout;

import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebViewClient;

/**
 * The main screen's web view client; it knows the app's own offline page.
 */
public class MainWebViewClient extends BaseWebViewClient {

    public String getOfflinePageUrl() {
        return "file:///android_asset/offline.html";
    }
}
