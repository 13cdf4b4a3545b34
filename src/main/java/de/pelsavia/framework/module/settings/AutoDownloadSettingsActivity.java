/*
 * Builds the auto-download settings screen. The WLAN-only switch comes from AutoDownloadHelper,
 * and one switch per edition is added once two chained web-service calls have answered. The
 * editions' answer starts the subscriptions' lookup, and only the second answer moves to the UI
 * thread, hides the progress dialog and fills the edition category. Each edition switch asks
 * AutoDownloadInfoDialog or AutoDownloadDeactivator to act and hands them an undo that flips the
 * switch back.
 */
package de.pelsavia.framework.module.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.widget.Toast;

import de.pelsavia.framework.core.acitivity.BasePreferenceActivity;
import de.pelsavia.framework.module.push.autodownload.AutoDownloadDeactivator;
import de.pelsavia.framework.module.push.autodownload.AutoDownloadHelper;
import de.pelsavia.framework.module.push.autodownload.AutoDownloadInfoDialog;
import de.pelsavia.framework.module.push.autodownload.AutoDownloadWebService;
import de.pelsavia.framework.utility.Json;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.UtilsMap;
import de.pelsavia.framework.utility.web.webservice.WebserviceResponse;
import de.pelsavia.webapp.oon.R;

import java.util.Map;

/**
 * Screen of the automatic download: one switch per edition fetched from the server, on where the server
 * holds this device's subscription of it, and the WLAN-only switch. Switching subscribes or ends the
 * edition's automatic download as the auto-download dialog does; when that fails, the switch goes back.
 */
public class AutoDownloadSettingsActivity extends BasePreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_autodownload);

        CheckBoxPreference wlan = (CheckBoxPreference) findPreference("settings_autodownload_wlan");
        wlan.setChecked(new AutoDownloadHelper().isWlan());
        // Returning true lets the checkbox take the new state as well.
        wlan.setOnPreferenceChangeListener((preference, newValue) -> {
            new AutoDownloadHelper().setWlan((Boolean) newValue);
            return true;
        });

        // The dialog stays up until both the editions and the device's subscriptions have answered.
        showProgressDialog();
        // The subscriptions are fetched only after the editions have answered, so insertEditions
        // always gets both answers; runOnUiThread is needed because preferences may only be
        // changed on the UI thread.
        new AutoDownloadWebService(editions -> new AutoDownloadWebService(abos -> runOnUiThread(() -> {
            hideProgressDialog();
            insertEditions(editions, abos);
        })).searchAndFetch(this)).getVersions();
    }

    private void insertEditions(WebserviceResponse editions, WebserviceResponse abos) {
        // Either answer without data means no connection: a toast is shown and no edition switches
        // are added.
        if (editions.getData() == null || abos.getData() == null) {
            SystemInterface.showToast(this, getString(R.string.auto_download_error_message_connection), Toast.LENGTH_LONG);
            return;
        }
        // Editions sit under "data", keyed by their index as text.
        Map editionsData = UtilsMap.getMap("data", new Json().decode(editions.getData().toString()));
        Map<String, Object> subscriptions = new Json().decode(abos.getData().toString());
        PreferenceCategory category = (PreferenceCategory) findPreference("settings_autodownload_editions");

        // Numbered "0" to size-1, as BrochureSettingsActivity reads them.
        for (int i = 0; editionsData != null && i < editionsData.size(); ++i) {
            String name = UtilsMap.getString(String.valueOf(i), "name", editionsData);
            Integer id = UtilsMap.getInt(String.valueOf(i), "id", editionsData);
            // An entry without a name or id is skipped but still counts towards size, e.g. three
            // entries with one broken give two switches.
            if (name == null || id == null) {
                continue;
            }
            CheckBoxPreference edition = new CheckBoxPreference(this);
            edition.setWidgetLayoutResource(R.layout.preference_switch_layout);
            edition.setTitle(name);
            // A subscription id found for this edition means the switch starts on.
            edition.setChecked(new AutoDownloadWebService(null).getAboId(subscriptions, id) != null);
            edition.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean on = (Boolean) newValue;
                // undo restores the old state if the subscription change fails; setChecked doesn't
                // call this listener again.
                Runnable undo = () -> edition.setChecked(!on);
                if (on) {
                    AutoDownloadInfoDialog.subscribe(this, id, undo);
                } else {
                    new AutoDownloadDeactivator().deactivate(this, id, undo);
                }
                // The switch flips at once, before the server has answered.
                return true;
            });
            category.addPreference(edition);
        }
    }

    @Override
    public void goBack() {
        finish();
    }
}
