/*
 * Sets click handlers on the entries of the XML-defined menu screen. Most entries open a web page
 * through BaseActivity.startActivity with a relative path as the url parameter; the others send
 * feedback mail, open push settings, rate the app or share it. The login entry's title and handler
 * are set inside a login callback that is forwarded to the main thread, and onResume checks the
 * login state again. The version entry gets its title and long-press dialog whenever the window's
 * focus changes.
 */
package de.pelsavia.framework.module.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.widget.ListView;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.core.acitivity.BasePreferenceActivity;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.login.WebLoginHandler;
import de.pelsavia.framework.module.navigation.view.general.AppInformation;
import de.pelsavia.framework.module.settings.util.MailFeedback;
import de.pelsavia.webapp.oon.R;

import java.util.HashMap;
import java.util.Map;

import needle.Needle;

public class MenuActivity extends BasePreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_menu);

        // findPreference's result is used directly, so every key passed here must exist in
        // R.xml.settings_menu.
        callUrlOnPreferenceClick("help", "/newsapp-hilfe/");
        setupLogin();
        callUrlOnPreferenceClick("customer_topic", "/meine-themen/");
        callUrlOnPreferenceClick("personalize", "/newsapp-personalisierung//");
        callUrlOnPreferenceClick("imprint", "/impressum/");
        callUrlOnPreferenceClick("privacy", "/datenschutz/");
        callUrlOnPreferenceClick("terms_and_conditions", "/agb/");

        // Uses a fixed subject and a constant recipient address.
        findPreference("send_feedback").setOnPreferenceClickListener(preference -> {
            new MailFeedback()
                    .setup(preference.getContext())
                    .setSubject("Feedback zur News-App")
                    .setEmailAddress("feedback@publisher.example")
                    .create(preference.getContext());
            return true;
        });

        findPreference("push_service_activity").setOnPreferenceClickListener(preference -> {
            BaseActivity.startActivity(this,
                    2022, 2010, new HashMap<>());
            return true;
        });

        findPreference("rate_app").setOnPreferenceClickListener(preference -> {
            BaseActivity.openGooglePlay(this);
            return true;
        });

        String fcmsAppStoreLink = FcmsProperties.getInstance().getString(
                "navigation.shareAppStoreLinkInSettingsUrl");

        // Without a usable link, the share entry is removed from the "feedback" category rather
        // than left with no handler.
        if (!TextUtils.isEmpty(fcmsAppStoreLink) && !"null".equals(fcmsAppStoreLink)) {
            findPreference("share_app").setOnPreferenceClickListener(preference -> {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, fcmsAppStoreLink);
                startActivity(sendIntent);
                return true;
            });
        } else {
            PreferenceCategory category = (PreferenceCategory) findPreference("feedback");
            if (category != null) {
                category.removePreference(findPreference("share_app"));
            }
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, so the listener is set again and the version title refreshed
        // each time.
        super.onWindowFocusChanged(hasFocus);

        Preference version = findPreference("version");
        getListView().setOnItemLongClickListener((parent, view, position, id) -> {
            // An identity check against the adapter item means only a long press on the version
            // row opens the dialog. Other rows return false and keep the default behaviour.
            if (version == ((ListView) parent).getAdapter().getItem(position)) {
                AppInformation.dialog(this);
                return true;
            }
            return false;
        });

        version.setTitle(AppInformation.version(this));
    }

    private void setupLogin() {

        Preference loginPreference = findPreference("login");
        // Runs for each login-state report. args[0] is expected to be a Boolean login flag, and
        // Needle moves the UI update onto the main thread.
        loginLayerHandler.setLoginCallback(args -> Needle.onMainThread().execute(() -> {

            boolean isLoggedIn = false;
            // A null, missing or non-Boolean args[0] raises an exception, which is logged, and the
            // user is treated as logged out.
            try {
                isLoggedIn = (Boolean) args[0];
            } catch (Exception e) {
                getLogger().error(e);
            }

            loginPreference.setTitle(getString(isLoggedIn ? R.string.logout : R.string.login));

            // Each callback replaces the click handler: either a page at WebLoginHandler.url()
            // through callUrlOnPreferenceClick, or the native login layer.
            if (WebLoginHandler.shouldUseWebview()) {
                callUrlOnPreferenceClick("login", WebLoginHandler.url());
            } else {
                loginPreference.setOnPreferenceClickListener((preference1 -> {
                    loginLayerHandler.show();
                    return true;
                }));
            }

        }));

    }

    private boolean onLogoutClick(Preference preference) {
        loginLayerHandler.doLogout();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so the login state is checked again after
        // returning from another screen.
        loginLayerHandler.checkLoginState();
    }

    /**
     * The path is passed unchanged under "url"; all such entries use the same codes 2022 and 2011
     * and differ only in the url. Calling this again for a key replaces that key's click listener.
     */
    private void callUrlOnPreferenceClick(String key, String url) {
        findPreference(key).setOnPreferenceClickListener(preference -> {
            Map<String, String> params = new HashMap<>();
            params.put("url", url);
            BaseActivity.startActivity(this,
                    2022, 2011, params);
            return true;
        });
    }

    @Override
    public void goBack() {
        finish();
    }
}
