/*
 * Builds one alert from string resources. The caller supplies the web view, the page to fall back
 * to and the retry action, and nothing is kept between calls.
 */
package de.pelsavia.framework.module.mainbrowser.view;

import android.app.Activity;

import de.pelsavia.framework.module.mainbrowser.layout.MainWebView;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.StringUtilities;
import de.pelsavia.framework.utility.ui.AlertDialogHandler;
import de.pelsavia.webapp.oon.R;

/**
 * Offline with the offline cache: the page can't be had; the dialog offers the cached e-paper page or
 * another try.
 */
public class OfflineDialog {

    public void show(final Activity activity, final MainWebView webView, final String offlineUrl, final Runnable retry) {
        // A dialog on a finishing activity would have no usable window, so nothing is shown then
        // and retry never runs.
        if (activity.isFinishing()) {
            return;
        }
        // The message text has its bibliothek_reg placeholder replaced by the
        // final_name_bibliothek string.
        AlertDialogHandler.getExtendedAlertDialog(activity,
                activity.getString(R.string.app_start_offline_titel_dialog),
                StringUtilities.replaceStringPattern(activity.getString(R.string.message_offline_start_dialog), "bibliothek_reg",
                        activity.getString(R.string.final_name_bibliothek)),
                activity.getString(R.string.app_start_apply_dialog),
                activity.getString(R.string.app_start_retry_dialog),
                (dialog, which) -> {
                    // The dialog is dismissed first. The offline URL is then made absolute through
                    // buildBaseUrl and loaded into the given web view.
                    dialog.dismiss();
                    webView.loadUrl(BaseClass.getInstance().buildBaseUrl(offlineUrl));
                },
                (dialog, which) -> {
                    // Retry runs only after the dialog is gone.
                    dialog.dismiss();
                    retry.run();
                }).show();
    }
}
