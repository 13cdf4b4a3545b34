/*
 * Bridges the screen's web pages to the app. Page script can call openEpaper and setSectionName.
 * triggerEventOpenEpaper and abortEpaperOpening carry no @JavascriptInterface, so script cannot
 * reach them and only Java callers use them. openEpaper hands this bridge to a BrochureInfoDialog,
 * which thereby gets access to both of those methods. Both script-facing methods post their
 * activity work to the UI thread, because WebView calls interface methods on a thread of its own.
 */
package de.pelsavia.framework.module.mainbrowser.utilities;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.module.brochure.BrochureInfoDialog;
import de.pelsavia.framework.module.ereader.activity.EreaderActivityIntentData;
import de.pelsavia.framework.module.mainbrowser.OverviewPageBrowserActivity;
import de.pelsavia.framework.module.mainbrowser.layout.MainWebView;
import de.pelsavia.framework.utility.ResultCode;
import de.pelsavia.framework.utility.web.BaseJavascriptInterface;

import java.util.List;

/**
 * The main screen's "Android" bridge, which the site's pages call: open an e-paper issue in the reader,
 * name the section an overview page shows.
 */
public class MainBrowserJavaScriptInterface extends BaseJavascriptInterface {

    /**
     * The activity every call acts on. setSectionName and abortEpaperOpening act only when it is
     * of the matching subclass.
     */
    private final Activity activity;

    /** @param webView the screen's web view, null when the bridge is used without one */
    public MainBrowserJavaScriptInterface(Activity activity, MainWebView webView) {
        // The web view goes to the base bridge; this class itself only uses the activity.
        super(webView);
        this.activity = activity;
    }

    /** Opens the issue at the page, through the brochure and auto-download dialogs (an issue on disk at once). */
    @JavascriptInterface
    public void openEpaper(String ePaperId, Integer page) {
        Logger.getLogger(this).debug("openEpaper ( " + ePaperId + ", " + page + " )");
        // A page missing from script becomes 1, so openEpaper(id, null) opens at page 1. The
        // dialog must be built on the UI thread, so its creation is posted there.
        activity.runOnUiThread(() -> new BrochureInfoDialog(activity, this, ePaperId, page == null ? 1 : page).open());
    }

    /** Hands the issue (with the related brochures to download, may be null) to the reader (2003). */
    public void triggerEventOpenEpaper(String ePaperId, List brochureToDownload, int initPage) {
        // The extras come from EreaderActivityIntentData built from the id, the brochure list and
        // the start page, with its fourth argument left null. The activity's code from ResultCode
        // goes along.
        BaseActivity.startActivity(activity, ResultCode.getInstance().getResultCode(activity), 2003,
                new EreaderActivityIntentData().get(ePaperId, brochureToDownload, initPage, null));
    }

    /** The issue is not opened after all: the screen's waiting dialog goes. */
    public void abortEpaperOpening() {
        // Other activities have no progress dialog to hide here, so the call does nothing for
        // them.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideProgressDialog();
        }
    }

    /** An overview page names its section, which its toolbar then shows. */
    @JavascriptInterface
    public void setSectionName(String sectionName) {
        if (activity instanceof OverviewPageBrowserActivity) {
            // Script calls arrive off the UI thread and the toolbar text is a view, so the update
            // is posted. Other screens ignore the name.
            activity.runOnUiThread(() -> ((OverviewPageBrowserActivity) activity).setSectionName(sectionName));
        }
    }
}
