/*
 * A full screen version of the privacy dialog, built from the same data_privacy layout. The bound
 * web view shows the bundled HTML and gets a JavaScript bridge named "Android". The checkbox reads
 * and writes the DATA_TRACKING preference and starts or terminates IOLTracker the same way the
 * dialog does.
 */
package de.pelsavia.framework.module.tracking.szm;

import android.os.Bundle;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.BindView;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebView;
import de.pelsavia.framework.module.mainbrowser.skeleton.FcmsBrowser;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.web.BaseJavascriptInterface;
import de.pelsavia.webapp.oon.R;

public class TrackingPolicyActivity extends BaseActivity {

    @BindView(R.id.web_view)
    BaseWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate and initWebView, so the web_view the field
        // refers to exists when initWebView uses it.
        setContentView(R.layout.data_privacy);
        super.onCreate(savedInstanceState);
        initToolbar();
        initWebView();
    }

    private void initWebView() {
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.loadUrl("file:///android_asset/data_privacy_content.html");

        final AppCompatCheckBox trackingEnabledCheckBox = findViewById(R.id.data_privacy_checkBox);
        trackingEnabledCheckBox.setChecked(userAllowsTracking());

        // Attached after setChecked, so showing the current state does not trigger a write.
        trackingEnabledCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> evalTrackingState(trackingEnabledCheckBox));
        // Page scripts reach the bridge under the name "Android".
        webView.addJavascriptInterface(new JavascriptInterface(webView), "Android");
    }


    @Override
    public void goBack() {
        // Back navigation closes this screen.
        finish();
    }

    private void evalTrackingState(AppCompatCheckBox trackingEnabled) {
        boolean trackingIsEnabled = trackingEnabled.isChecked();
        // Stored before changeTrackingMode so IOLTracker.start sees the new consent.
        SharedPrefsController.getInstance().writeValue(SharedPrefsController.GlobalePrefs.DATA_TRACKING, String.valueOf(trackingIsEnabled));
        changeTrackingMode(trackingIsEnabled);
    }

    /**
     * Abfrage, ob der Anwender bereits eine Einwilligungserklärung abgegeben hat.
     */
    private boolean userAllowsTracking() {
        String tracking = SharedPrefsController.getInstance().readValue(SharedPrefsController.GlobalePrefs.DATA_TRACKING);
        return tracking == null || Boolean.parseBoolean(tracking);
    }

    private void changeTrackingMode(boolean trackingIsEnabled) {
        if (trackingIsEnabled) {
            IOLTracker.getInstance().start();
        } else {
            IOLTracker.getInstance().terminate();
        }
    }

    /**
     * Adds nothing of its own; all bridge behaviour comes from BaseJavascriptInterface.
     */
    private static class JavascriptInterface extends BaseJavascriptInterface {

        private JavascriptInterface(FcmsBrowser webView) {
            super(webView);
        }


    }
}
