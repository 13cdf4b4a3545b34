/*
 * Shows a dialog with the bundled privacy HTML and a checkbox for the DATA_TRACKING preference.
 * Each checkbox change writes the preference and at once starts or terminates IOLTracker, so
 * consent takes effect without a restart.
 */
package de.pelsavia.framework.module.tracking.szm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import de.pelsavia.framework.module.mainbrowser.skeleton.FcmsBrowser;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.ui.AlertDialogHandler;
import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.webapp.oon.R;

public class SzmDataPrivacyDialog {

    public void show(Context context) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the dialog builder attaches the view through setView.
        final View mInflatedContent = inflater.inflate(R.layout.data_privacy,
                null);

        FcmsBrowser webView = mInflatedContent.findViewById(R.id.web_view);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.loadUrl("file:///android_asset/data_privacy_content.html");

        final AppCompatCheckBox trackingEnabledCheckBox = mInflatedContent.findViewById(R.id.data_privacy_checkBox);
        // The initial state is set before the listener is attached, so opening the dialog does not
        // write the preference.
        trackingEnabledCheckBox.setChecked(userAllowsTracking());

        trackingEnabledCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> evalTrackingState(trackingEnabledCheckBox));

        AlertDialog.Builder alertDialogBuilder = new UiHelperClass().getAlertDialogBuilder(context,
                R.style.Theme_MaterialDialog);
        alertDialogBuilder.setView(mInflatedContent);
        alertDialogBuilder.setTitle(context.getResources().getString(
                R.string.data_privacy_dialog_header));

        AlertDialog alertDialog = alertDialogBuilder.create();
        // Done after create and before show, on the dialog instance that is shown.
        AlertDialogHandler.setTextColorOnDialogButtons(alertDialog);
        alertDialog.show();
    }

    private void evalTrackingState(AppCompatCheckBox trackingEnabled) {
        boolean trackingIsEnabled = trackingEnabled.isChecked();
        // The preference is written first because IOLTracker.start reads it through
        // userAllowsTracking; reversing the order would start with the old consent value.
        storeValueOfUser(trackingIsEnabled);
        changeTrackingMode(trackingIsEnabled);
    }



    /**
     * Abfrage, ob der Anwender bereits eine Einwilligungserklärung abgegeben hat.
     *
     * @return true, wenn das Benutzer keinen Opt-Out Datentrackingflag besitzt, oder
     * Datentracking auf <i>true</i> gesetzt hat, <i>false</i> wenn anders.
     */
    protected static boolean userAllowsTracking() {
        String tracking = SharedPrefsController.getInstance().readValue(SharedPrefsController.GlobalePrefs.DATA_TRACKING);
        // Same default as IOLTracker: no stored value means tracking is allowed.
        boolean value = true;
        if (tracking != null) {
            value = Boolean.parseBoolean(tracking);
        }
        return value;
    }

    private void storeValueOfUser(boolean trackingIsEnabled) {
        SharedPrefsController.getInstance()
                .writeValue(SharedPrefsController.GlobalePrefs.DATA_TRACKING, String.valueOf(trackingIsEnabled));
    }

    private void changeTrackingMode(boolean trackingIsEnabled) {
        if (trackingIsEnabled) {
            IOLTracker.getInstance().start();
        } else {
            // terminate leaves IOLTracker's setup flags alone, so turning tracking back on calls
            // startSession directly.
            IOLTracker.getInstance().terminate();
        }
    }

}
