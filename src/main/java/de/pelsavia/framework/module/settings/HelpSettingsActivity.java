/*
 * Displays help content in a web view whose field is filled by the ButterKnife binding. The URL is
 * resolved by getHelpUrl and expanded by BaseClass.buildBaseUrl before loading, and links clicked
 * in the page go through UrlLoader first. A JavaScript bridge is exposed to the page under the
 * name "Android".
 */
package de.pelsavia.framework.module.settings;

import android.os.Bundle;
import android.webkit.WebView;

import butterknife.BindView;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebView;
import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebViewClient;
import de.pelsavia.framework.module.mainbrowser.skeleton.FcmsBrowser;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.web.BaseJavascriptInterface;
import de.pelsavia.framework.utility.web.UrlLoader;
import de.pelsavia.webapp.oon.R;

/**
 * Die Seite für die Anzeige des Hilfe-Dialoges
 * Aufgerufen wird die URL, die in den Properties unter 'helpUrl' hinterlegt ist oder
 * die Standard-URL aus den Ressourcen
 */
public class HelpSettingsActivity extends BaseActivity {

    @BindView(R.id.helpWebView)
    BaseWebView wv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.settings_help);
        super.onCreate(savedInstanceState);

        initToolbar();
        initWebView();
    }

    /**
     * Die Methode setzt die Standard-Einstellungen vom Webview und lädt die Hilfe-URL
     */
    private void initWebView() {

        BaseWebView.setDefaultSettings(wv.getSettings(), this);

        wv.setWebViewClient(new BaseWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                getLogger().debug("shouldOverrideUrlLoading(" + url + ")");
                // Returning true tells the WebView the app has handled the URL and it must not
                // load it; false lets the WebView load it itself.
                if (new UrlLoader().handleUrl(view, url)) {
                    return true;
                }
                return false;
            }
        });

        // The bridge receives wv as its FcmsBrowser, so BaseWebView has to be usable as an
        // FcmsBrowser for this to compile.
        wv.addJavascriptInterface(new HelpSettingsJavascriptInterface(wv), "Android");

        String fcmsHelpUrl = FcmsProperties.getInstance().getString("helpUrl");
        fcmsHelpUrl = getHelpUrl(fcmsHelpUrl, getResources().getString(R.string.settings_kiosk_ePaper_help_url));

        wv.loadUrl(BaseClass.getInstance().buildBaseUrl(fcmsHelpUrl));
    }

    private String getHelpUrl(String urlFromProperties, String defaultUrl) {

        // The literal "null" is treated like a missing value, so a property stored as the text
        // null also falls back to the resource URL.
        if (urlFromProperties == null || "null".equals(urlFromProperties) || urlFromProperties.isEmpty()) {
            return defaultUrl;
        }

        return urlFromProperties;
    }

    /**
     * Beendet die Activity
     */
    @Override
    public void goBack() {
        finish();
    }

    /**
     * Die Klasse für die Implementierung des JavascriptInterface
     */
    private static class HelpSettingsJavascriptInterface extends BaseJavascriptInterface {
        private HelpSettingsJavascriptInterface(FcmsBrowser browser) {
            super(browser);
        }
    }
}
