/*
 * Fills the storage settings screen loaded from R.xml.settings_space with the number of saved
 * downloads, their total size in megabytes, and a storage section whose shape depends on how many
 * storage directories FileSystemHelper reports. With more than one directory, the single-storage
 * entries are removed and the first two directories get radio entries that show free space.
 * Otherwise the selection entries are removed and the free space of the one directory is shown.
 * All removals happen inside the category keyed settings_space_storage.
 */
package de.pelsavia.framework.module.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.annimon.stream.Stream;

import de.pelsavia.framework.core.acitivity.BasePreferenceActivity;
import de.pelsavia.framework.utility.FileSystemHelper;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.ui.RadioButtonPreference;
import de.pelsavia.webapp.oon.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SpaceSettingsActivity extends BasePreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences must be inflated before init, because every later step looks them up by
        // key.
        addPreferencesFromResource(R.xml.settings_space);

        init();
    }

    private void init() {
        setInformationData();
        initStoragePreferences();
    }

    private void setInformationData() {

        Preference downloadCount = findPreference("settings_space_download_count");
        // Both summaries come from this one map: its size is the download count, and its values
        // are the paths whose sizes are summed.
        HashMap<Integer, String> downloaded = SharedPrefsController.getInstance().getSavedEpaperPaths();

        if (downloadCount != null) {
            downloadCount.setSummary(Integer.toString(downloaded.size()));
        }

        Preference downloadSize = findPreference("settings_space_current_size");
        if (downloadSize != null) {
            long byteSizes = new FileSystemHelper().getPathsSize(downloaded.values());
            // Integer division truncates: 5,242,880 bytes gives 5, but 1,572,864 bytes gives 1,
            // and anything under 1,048,576 bytes shows as 0 MB.
            long megaBytes = byteSizes / (1024 * 1024);
            downloadSize.setSummary(megaBytes + " MB");
        }

        setSummaryColorToBlack("settings_space_auto_delete");
    }

    private void initStoragePreferences() {
        try {
            List<File> availStorageDirs = new FileSystemHelper().availableStorageDirectories(this);
            // More than one directory switches to the selection layout, and a single directory
            // shows information only. A null list leaves the section as inflated. Any exception,
            // from the helper or from either branch, is printed and otherwise ignored.
            if (availStorageDirs != null) {
                if (availStorageDirs.size() > 1) {
                    initStorageSelection(availStorageDirs);
                } else {
                    initStorageInformation(availStorageDirs.get(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initStorageInformation(File file) {
        String internalOnlyTitleKey = "settings_space_storage_internal_only_title";
        removeSpaceStoragePreferences("settings_space_storage_internal", "settings_space_storage_external",
                "settings_space_storage_fallback");
        setSummaryColorToBlack(internalOnlyTitleKey);

        String internalOnlyKey = "settings_space_storage_internal_only";
        showFreeSpaceSummary(internalOnlyKey, file);
    }

    private void initStorageSelection(List<File> paths) {
        removeSpaceStoragePreferences("settings_space_storage_internal_only", "settings_space_storage_internal_only_title");

        ArrayList<CheckBoxPreference> radioButtonPreferenceList = new ArrayList<>();

        // Only the clicked storage stays checked
        Preference.OnPreferenceClickListener clickListener = preference -> {
            for (CheckBoxPreference radioButtonPreference : radioButtonPreferenceList)
                radioButtonPreference.setChecked(radioButtonPreference.getKey().equals(preference.getKey()));
            // Returning false reports the click as not consumed, so the framework's normal click
            // handling still runs.
            return false;
        };

        // Only the first two directories are used. Since init calls this method only with more
        // than one directory, both files are set on that path, and a third directory gets no
        // entry.
        File internalFile = paths != null && paths.size() > 0 ? paths.get(0) : null;
        File externalFile = paths != null && paths.size() > 1 ? paths.get(1) : null;

        radioButtonPreferenceList.add(initStorageSelectionPreference(clickListener, "settings_space_storage_internal", internalFile));
        radioButtonPreferenceList.add(initStorageSelectionPreference(clickListener, "settings_space_storage_external", externalFile));

        String storageFallbackKey = "settings_space_storage_fallback";
        setSummaryColorToBlack(storageFallbackKey);
    }

    private void showFreeSpaceSummary(String key, File file) {
        try {
            Preference preference = findPreference(key);
            FileSystemHelper helper = new FileSystemHelper();

            String path = "";

            if(file != null)
                path = file.getPath();

            long availableMemory = helper.availableMemory(path);
            long totalMemory = helper.totalMemory(path);

            // If the key matches no preference, this call throws on null, and the catch leaves the
            // summary as inflated and skips the color step.
            preference.setSummary(String.format(Locale.GERMAN, "%s von %s frei.", helper.humanize(availableMemory,
                    true), helper.humanize(totalMemory, true)));

            setSummaryColorToBlack(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSummaryColorToBlack(String key) {
        // The color applied is the one R.color.secondaryColor resolves to, and it is passed to the
        // UI helper together with the preference found by key.
        int color = getUiHelper().getColor(this, R.color.secondaryColor);
        Preference blackPreference = findPreference(key);
        getUiHelper().setColorOnPreferenceSummary(blackPreference, color);
    }

    private void removeSpaceStoragePreferences(String... keys) {
        try {
            PreferenceCategory spaceStoragePreference = (PreferenceCategory) findPreference("settings_space_storage");
            // Keys are removed in order. A missing category or any other exception stops the loop,
            // so the keys after the failing one stay in place.
            Stream.of(keys).forEach(key -> spaceStoragePreference.removePreference(findPreference(key)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void goBack() {
        finish();
    }

    private RadioButtonPreference initStorageSelectionPreference(Preference.OnPreferenceClickListener clickListener,
                                                                 String key, File path)
    {
        // This gives null when no preference has the key, and then neither the listener nor the
        // summary is set.
        RadioButtonPreference preference = (RadioButtonPreference) findPreference(key);
        if (preference != null) {
            preference.setOnPreferenceClickListener(clickListener);
            showFreeSpaceSummary(key, path);
        }

        return preference;
    }
}
