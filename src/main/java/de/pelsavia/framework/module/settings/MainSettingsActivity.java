/*
 * Builds the main settings screen at runtime. On top of the XML base, two optional categories are
 * created and filled with entries according to FcmsProperties flags and whether push services are
 * on. Each init method adds a Preference to one of the two wrapper fields and sets a click handler
 * that opens another screen through BaseActivity.startActivity with fixed codes, sends a share
 * intent, prepares a feedback mail or shows the privacy dialog. The child init methods rely on
 * their wrapper field already being assigned, so they are called only from initCommonWrapper or
 * initKioskAndEpaperWrapper. Entries appear in the order of those calls.
 */
package de.pelsavia.framework.module.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.core.acitivity.BasePreferenceActivity;
import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.ereader.ui.InteractiveLayerManager;
import de.pelsavia.framework.module.push.utils.PushServicesHelper;
import de.pelsavia.framework.module.settings.util.MailFeedback;
import de.pelsavia.framework.module.tracking.szm.SzmDataPrivacyDialog;
import de.pelsavia.framework.utility.ResultCode;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.ui.OfflineUserFeedback;
import de.pelsavia.webapp.oon.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Dieser PreferenceActivity sorgt für das Erstellen/initalisieren der MainSettingsActivity (SettingsActivitys)
 */
public class MainSettingsActivity extends BasePreferenceActivity {

    private boolean stateReminder = false;

    /**
     * Stays null until initCommonWrapper creates the category; the common child init methods add
     * their entries to it.
     */
    private PreferenceCategory commonWrapper = null;
    /**
     * Created only when autodownload or ereader.layers is set; the kiosk and e-paper child entries
     * are added to it.
     */
    private PreferenceCategory kioskAndEpaperWrapper = null;

    /**
     * Beim Erzeugen der Activity vom User-System, wird diese onCreate()-Funktion aufgerufen
     *
     * @param savedInstanceState Enthält den aktuellen Bundle befüllt mit entsprechenden Daten
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_main);

        init();
    }

    /**
     * Die Methode ist der Einstiegspunkt in die MainSettingsActivity und initalisiert die entsprechenden Wrappers, Listener, Layouts
     */
    private void init() {

        // The common category is added first, so it appears above the kiosk and e-paper category.
        initCommonWrapper();
        initKioskAndEpaperWrapper();
    }

    /**
     * Die Methode erstellt ein neuen "caption" Objekt und hängt es an das Wrapper-Objekt im Layout an, wenn z.B. das json den Parameter auf nicht leer gesetzt hat.
     */
    private void initShareApp() {

        String fcmsAppStoreLink = FcmsProperties.getInstance().getString(
                "navigation.shareAppStoreLinkInSettingsUrl");

        // The entry is offered only when the link is non-empty and not the literal "null";
        // MenuActivity applies the same check.
        if (!TextUtils.isEmpty(fcmsAppStoreLink) && !"null".equals(fcmsAppStoreLink)) {
            Preference sharePreference = new Preference(MainSettingsActivity.this);

            sharePreference.setTitle(getString(R.string.share_app));

            commonWrapper.addPreference(sharePreference);

            sharePreference.setOnPreferenceClickListener(preference -> {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The link captured at setup time is sent as plain text through ACTION_SEND, and
                // the system picks the receiving app.
                sendIntent.putExtra(Intent.EXTRA_TEXT, fcmsAppStoreLink);
                startActivity(sendIntent);
                return true;
            });
        }
    }

    private void initRateApp() {
    }

    private boolean openRateApp(Preference item) {
        BaseActivity.openGooglePlay(MainSettingsActivity.this);
        return true;
    }

    /**
     * Die Methode erstellt ein neuen "caption" Objekt für die Datenschutzerklärung und hängt es an das Wrapper-Objekt im Layout an,
     * wenn die URL nicht leer ist.
     */
    private void initPrivacyPolicy() {

        String url = "https://www.publisher.example/datenschutz";

        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Caption erstellen
        Preference privacyPolicyPreference = new Preference(MainSettingsActivity.this);

        String title = getString(R.string.privacy_policy);
        privacyPolicyPreference.setTitle(title);

        commonWrapper.addPreference(privacyPolicyPreference);

        // The title is captured along with the URL, so the opened page gets the same caption as
        // the entry.
        privacyPolicyPreference.setOnPreferenceClickListener(preference -> {

            Map<String, String> params = new HashMap<>();

            params.put("url", url);
            params.put("title", title);

            // Started with the application context. It uses the same codes as the tracking entry;
            // only the url and title params differ.
            BaseActivity.startActivity(getApplicationContext(), 2001, 2020, params);
            return true;
        });
    }

    /**
     * Die Methode erstellt ein neuen "caption" Objekt, wenn das Tracking in den Einstellungen angezeigt werden soll.
     */
    private void initGoogleAnalyticsTracking() {

        // The caption is read once when the entry is built, while the tracking URL is read again
        // on each click, so the click uses the property's current value.
        if (FcmsProperties.getInstance().getBool("navigation.showTrackingInSettings")) {

            final String caption = FcmsProperties.getInstance().getString("navigation.trackingLabel");
            Preference googleAnalyticsPreference = new Preference(MainSettingsActivity.this);
            googleAnalyticsPreference.setTitle(caption);
            commonWrapper.addPreference(googleAnalyticsPreference);

            googleAnalyticsPreference.setOnPreferenceClickListener(preference -> {
                Map<String, String> params = new HashMap<>();

                params.put("url", FcmsProperties.getInstance().getString("navigation.trackingUrl"));
                params.put("title", caption);

                BaseActivity.startActivity(getApplicationContext(), 2001, 2020, params);
                return true;
            });
        }
    }

    /**
     * Die Methode erstellt ein neuen "caption" Objekt und hängt es an das Wrapper-Objekt im Layout an, wenn der Parameter aktiviert ist.
     */
    private void initBookmark() {

        if (FcmsProperties.getInstance().getBool("bookmark")) {
            Preference bookmarkPreference = new Preference(MainSettingsActivity.this);
            String bookmarkCaption = getResources().getString(R.string.bookmark_settings_entry);
            bookmarkPreference.setTitle(bookmarkCaption);
            kioskAndEpaperWrapper.addPreference(bookmarkPreference);

            bookmarkPreference.setOnPreferenceClickListener(preference -> {
                // Unlike the fixed-code entries, the first code here comes from ResultCode for
                // this activity.
                BaseActivity.startActivity(MainSettingsActivity.this, ResultCode.getInstance().getResultCode(MainSettingsActivity.this), 2008, null);
                return true;
            });
        } else {
            getLogger().debug("Kein Lesezeichen-Eintrag gewollt");
        }
    }

    private void initIvwTracking() {

        // Added with no flag check whenever the common category exists.
        Preference ivwSettingsPreference = new Preference(MainSettingsActivity.this);
        ivwSettingsPreference.setTitle(getResources().getString(R.string.settings_ivw_tracking_title));
        commonWrapper.addPreference(ivwSettingsPreference);

        ivwSettingsPreference.setOnPreferenceClickListener(ivwSettingPreferenceItem -> {
            new SzmDataPrivacyDialog().show(MainSettingsActivity.this);
            return true;
        });
    }

    /**
     * Die Methode erstellt ein neuen "caption" Objekt und hängt es an das Wrapper-Objekt im Layout an, wenn der Parameter aktiviert ist.
     */
    private void initBrochures() {

        if (FcmsProperties.getInstance().getBool("epaperAdvertisement")) {
            Preference brochurePreference = new Preference(MainSettingsActivity.this);
            String epaperAdvertisementCaption = getResources().getString(R.string.settings_brochure_title);
            brochurePreference.setTitle(epaperAdvertisementCaption);
            brochurePreference.setKey("downloadSettings_brochure");

            brochurePreference.setOnPreferenceClickListener(preference -> {
                // Also takes its first code from ResultCode; 2007 is what tells it apart from the
                // bookmark entry.
                BaseActivity.startActivity(MainSettingsActivity.this, ResultCode.getInstance().getResultCode(MainSettingsActivity.this), 2007, null);
                return true;
            });

            kioskAndEpaperWrapper.addPreference(brochurePreference);
        } else {
            getLogger().debug("Kein Prospekte-Eintrag gewollt");
        }
    }

    private void initInteractiveLayer() {

        if (FcmsProperties.getInstance().getBool("ereader.layers")) {

            // Declared final so the anonymous listener can read the preference's checked state.
            final CheckBoxPreference interactiveLayerSettingsPreference = new CheckBoxPreference(MainSettingsActivity.this);
            // setDefaultValue only gives the default used when no persisted value exists; it does
            // not force the current state.
            interactiveLayerSettingsPreference.setDefaultValue(InteractiveLayerManager.isLayerOn(this));
            interactiveLayerSettingsPreference.setTitle(getResources().getString(R.string.settings_kiosk_ePaper_interactive_Layer_title));
            interactiveLayerSettingsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // A CheckBoxPreference toggles itself before its click listener runs, so
                    // isChecked() already holds the new state, which is stored as "true" or
                    // "false".
                    SharedPrefsController.getInstance().writeValue(SharedPrefsController.GlobalePrefs.EPAPER_INTERACTIVE_LAYER, String.valueOf(interactiveLayerSettingsPreference.isChecked()));
                    return true;
                }
            });
            kioskAndEpaperWrapper.addPreference(interactiveLayerSettingsPreference);
        } else
            getLogger().debug("Kein InteractiveLayer-Eintrag gewollt");
    }

    private void initHelp() {

        if (FcmsProperties.getInstance().getBool("help")) {
            Preference helpPreference = new Preference(MainSettingsActivity.this);
            helpPreference.setTitle(getResources().getString(R.string.settings_kiosk_ePaper_help_title));
            helpPreference.setKey("kiosk_epaper_help");
            kioskAndEpaperWrapper.addPreference(helpPreference);
            helpPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The online check happens at click time, so the entry stays visible while
                    // offline and shows feedback instead of opening help.
                    if (!GlobalState.getInstance().isOnline()) {
                        OfflineUserFeedback.show(MainSettingsActivity.this);
                    } else {
                        BaseActivity.startActivity(MainSettingsActivity.this, 2001, 2006, null);
                    }
                    return true;
                }
            });
        } else
            getLogger().debug("Kein Hilfe-Eintrag gewollt");
    }

    private void initSpaceSettings() {
        // Unlike the other flags, this one defaults to true, so the entry appears unless the
        // property turns it off explicitly.
        if (FcmsProperties.getInstance().getBool("ereader.spaceSettings", true)) {
            Preference spaceSettingsPref = new Preference(MainSettingsActivity.this);
            spaceSettingsPref.setTitle(getResources().getString(R.string.settings_kiosk_ePaper_space_title));
            spaceSettingsPref.setKey("kiosk_epaper_issues");

            kioskAndEpaperWrapper.addPreference(spaceSettingsPref);
            spaceSettingsPref.setOnPreferenceClickListener(preference -> {
                BaseActivity.startActivity(MainSettingsActivity.this, 2001, 2019, null);
                return true;
            });
        }
    }

    private void initAutoDownload() {

        if (FcmsProperties.getInstance().getBool("autodownload")) {
            Preference downloadPreference = new Preference(MainSettingsActivity.this);
            String downloadCaption = getResources().getString(R.string.settings_kiosk_ePaper_aut_down_title);
            downloadPreference.setTitle(downloadCaption);
            downloadPreference.setKey("kiosk_epaper_download");

            kioskAndEpaperWrapper.addPreference(downloadPreference);

            downloadPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    BaseActivity.startActivity(MainSettingsActivity.this, 2001, 2005, null);
                    return true;
                }
            });
        } else
            getLogger().debug("Kein AutoDL-Eintrag gewollt");
    }

    private void initCommonWrapper() {
        // Either condition creates the category, and each child method checks its own flag again.
        // For example, feedback=true with push disabled gives a category with no push entry.
        if (new PushServicesHelper().arePushServicesEnabled() || FcmsProperties.getInstance().getBool("feedback")) {
            commonWrapper = new FcmsPreferenceCategory(MainSettingsActivity.this);
            commonWrapper.setTitle(getResources().getString(R.string.settings_common_things_title));
            commonWrapper.setKey("common_things_wrapper");
            getPreferenceScreen().addPreference(commonWrapper);

            //hängt in den "Wrapper" die möglichen "gewollten" Einstellungen an
            initPushServices();
            initShareApp();
            initRateApp();
            initFeedback();
            initIvwTracking();
            initGoogleAnalyticsTracking();
            initPrivacyPolicy();

        } else
            getLogger().debug("Kein CommonWrapper-Eintrag gewollt");
    }

    private void initKioskAndEpaperWrapper() {
        // The bookmark, brochure, space, help and other kiosk entries can only appear when one of
        // these two flags is set, since all of them are added inside this branch.
        if (FcmsProperties.getInstance().getBool("autodownload") || FcmsProperties.getInstance().getBool("ereader.layers")) {
            kioskAndEpaperWrapper = new FcmsPreferenceCategory(MainSettingsActivity.this);

            kioskAndEpaperWrapper.setTitle(getResources().getString(R.string.settings_kiosk_ePaper));
            kioskAndEpaperWrapper.setKey("kiosk_epaper_wrapper");
            getPreferenceScreen().addPreference(kioskAndEpaperWrapper);

            //hängt in den "Wrapper" die möglichen "gewollten" Einstellungen an
            initAutoDownload();
            initSpaceSettings();
            initInteractiveLayer();
            initBookmark();
            initBrochures();
            initHelp();
        } else
            getLogger().debug("Kein KioskAndEpaperWrapper-Eintrag gewollt");
    }

    private void initPushServices() {
        if (new PushServicesHelper().arePushServicesEnabled()) {
            Preference pushNotificationPreference = new Preference(MainSettingsActivity.this);
            pushNotificationPreference.setTitle(getResources().getString(R.string.settings_common_things_pushnotification_title));
            pushNotificationPreference.setKey("setting_common_things_pushnotification");

            pushNotificationPreference.setOnPreferenceClickListener(item -> {
                // Fixed codes, with no params passed.
                BaseActivity.startActivity(MainSettingsActivity.this, 2001, 2010, null);
                return true;
            });

            commonWrapper.addPreference(pushNotificationPreference);
        } else
            getLogger().debug("Kein PushServices-Eintrag gewollt");
    }

    private void initFeedback() {
        if (FcmsProperties.getInstance().getBool("feedback")) {
            Preference feedbackPreference = new Preference(MainSettingsActivity.this);
            feedbackPreference.setTitle(getResources().getString(R.string.settings_common_things_feedback_title));
            feedbackPreference.setKey("setting_common_things_feedback");
            commonWrapper.addPreference(feedbackPreference);

            feedbackPreference.setOnPreferenceClickListener(clickedItem -> {
                // The recipient is taken from the feedback.mailingAddress property through
                // SettingsHelper.getMailingAddress, and the mail is set up with the clicked
                // preference's context.
                new MailFeedback()
                        .setup(clickedItem.getContext())
                        .setEmailAddress(new SettingsHelper()
                                .getMailingAddress(FcmsProperties.getInstance().getString("feedback.mailingAddress")))
                        .create(clickedItem.getContext());
                return true;
            });
        } else
            getLogger().debug("Kein Feedback-Eintrag gewollt");
    }

    @Override
    public void goBack() {
        finish();
    }
}
