/*
 * Builds a screen that lists brochure editions as switches, loaded from a web service, and saves
 * each subscription choice in shared preferences. onCreate inflates the XML and shows a progress
 * dialog, then AutoDownloadWebService fetches the editions; its callback moves onto the UI thread,
 * decodes the JSON and adds one CheckBoxPreference per edition to the
 * "settings_brochure_version_wrapper" category. isBrochureSubscribed reads each switch's state and
 * setBrochure writes it back, both under "brochure_" plus the edition id, so the two static
 * methods must keep the same key format. If the response or its data is missing, a toast is shown
 * and the dialog is hidden.
 */
package de.pelsavia.framework.module.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.widget.Toast;

import de.pelsavia.framework.core.acitivity.BasePreferenceActivity;
import de.pelsavia.framework.module.push.autodownload.AutoDownloadWebService;
import de.pelsavia.framework.utility.Json;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.UtilsMap;
import de.pelsavia.webapp.oon.R;

import java.util.Map;

public class BrochureSettingsActivity extends BasePreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before init, because insertVersionValuesIntoList looks up a category that this
        // resource defines.
        addPreferencesFromResource(R.xml.settings_brochure);

        init();
    }

    private void init() {
        showProgressDialog();

        initVersions();
    }

    private void initVersions() {
        // The callback can arrive off the UI thread, so all view work inside it is wrapped in
        // runOnUiThread.
        AutoDownloadWebService versionResponse = new AutoDownloadWebService(response ->
                runOnUiThread(() -> {
                    if (response != null && response.getData() != null) {
                        // Only the success path hides the dialog here; the error path hides it
                        // through handleErrorOnCatchingVersions.
                        hideProgressDialog();

                        Json decoder = new Json();
                        insertVersionValuesIntoList(decoder.decode(response.getData().toString()));
                    } else {
                        // The message checks response for null again, so building the log text
                        // cannot throw when response itself is null.
                        getLogger().error("Fehler beim Auswerten der wählbaren Ausgaben: response -> " + response + ", response.getData() -> " + (response != null ? response.getData() : null));
                        handleErrorOnCatchingVersions();
                    }
                }));

        versionResponse.getVersions();
    }

    private void insertVersionValuesIntoList(Map<String, Object> versionJsonData) {
        // "data" holds the editions as a map keyed by index strings "0", "1" and so on, which is
        // why the loop looks each entry up with String.valueOf(currentIndex).
        Map versionsData = UtilsMap.getMap("data", versionJsonData);
        if (versionsData == null) {
            handleErrorOnCatchingVersions();
            return;
        }
        // The cast assumes the XML declares this key as a PreferenceCategory.
        PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("settings_brochure_version_wrapper");

        // A summary-only info row, added above the edition switches and tinted with the brochure
        // summary color.
        Preference info = new Preference(BrochureSettingsActivity.this);
        info.setSummary(getResources().getString(R.string.settings_brochure_listinfo));
        getUiHelper().setColorOnPreferenceSummary(info,
                getUiHelper().getColor(BrochureSettingsActivity.this,
                        R.color.settings_brochure_download_summary_text_color));

        preferenceCategory.addPreference(info);

        // For example, a size of 3 makes the loop look up the keys "0", "1" and "2".
        int versionsCount = versionsData.size();

        for (int currentIndex = 0; currentIndex < versionsCount; ++currentIndex) {
            Map currentDataItem = UtilsMap.getMap(String.valueOf(currentIndex), versionsData);

            String name = UtilsMap.getString("name", currentDataItem);
            Integer id = UtilsMap.getInt("id", currentDataItem);
            Boolean restricted = UtilsMap.getBoolean("restricted", currentDataItem);

            // An entry without a name or id is skipped and logged, and the loop goes on with the
            // next index.
            if (name != null && id != null) {
                CheckBoxPreference currentBrochurePreferenceItem = new CheckBoxPreference(BrochureSettingsActivity.this);
                currentBrochurePreferenceItem.setWidgetLayoutResource(
                        R.layout.preference_switch_layout);

                currentBrochurePreferenceItem.setTitle(name);
                // The initial state comes from the stored value, so earlier choices show again;
                // with nothing stored the switch starts unchecked.
                currentBrochurePreferenceItem.setChecked(isBrochureSubscribed(id));

                // Only an explicit restricted=false makes the switch editable. A missing or true
                // flag shows the switch with its stored state but disabled.
                if (restricted != null && !restricted) {
                    setSwitchListener(currentBrochurePreferenceItem, id);
                } else {
                    currentBrochurePreferenceItem.setEnabled(false);
                }

                preferenceCategory.addPreference(currentBrochurePreferenceItem);
                continue;
            }

            getLogger().error("Fehler");
        }
    }

    private void setSwitchListener(CheckBoxPreference currentBrochurePreferenceItem,
                                   Integer id) {
        // For a CheckBoxPreference, newValue is a Boolean. Returning true lets the preference take
        // on the new checked state after it has been saved.
        currentBrochurePreferenceItem.setOnPreferenceChangeListener((preference, newValue) -> {
            setBrochure(id, (Boolean) newValue);
            return true;
        });
    }

    /**
     * Saves the flag as the string "true" or "false" under "brochure_<style>"; for example, style
     * 7 checked writes "brochure_7" = "true".
     */
    public static void setBrochure(int style, boolean checked) {
        String key = "brochure_" + style;
        String value = String.valueOf(checked);
        SharedPrefsController.getInstance().writeValue(key, value);
    }

    /**
     * Returns false for a null id or an unset key. Otherwise Boolean.parseBoolean decides, so only
     * "true" (ignoring case) counts as subscribed.
     */
    public static boolean isBrochureSubscribed(Integer id) {

        if (id == null) {
            return false;
        }

        String key = "brochure_" + id;
        String isSubscribedString = SharedPrefsController.getInstance().readValue(key);

        if (isSubscribedString == null) {
            return false;
        }

        return Boolean.parseBoolean(isSubscribedString);
    }

    private void handleErrorOnCatchingVersions() {
        // Shared by the failed request and by a response that has no "data" map.
        SystemInterface.showToast(BrochureSettingsActivity.this,
                getResources().getString(R.string.settings_kiosk_ePaper_brochure_error_fetching_versions), Toast.LENGTH_SHORT);
        hideProgressDialog();
    }

    @Override
    public void goBack() {
        finish();
    }

}
