/*
 * Hosts the app's main screen: onCreate sets the HTTP user agent, inflates the layout, builds the
 * NavigationController with its two tab value sets and starts the push-notification start dialog.
 * onStart, onPause, onStop and onDestroy each call super first and, when the inherited finished
 * flag is set, only log. Otherwise onStart shows the offline menu on the first start of the
 * process while offline, onPause hides the navigation, onStop persists WebView cookies and
 * onDestroy releases billing and clears notifications. onResume opens an ePaper page named in
 * intent extras, and onActivityResult hands purchase results to the billing Service.
 */
package de.pelsavia.framework.core;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.CookieSyncManager;

import de.pelsavia.framework.module.billing.Service;
import de.pelsavia.framework.module.mainbrowser.navigation.NavigationController;
import de.pelsavia.framework.module.mainbrowser.navigation.ValueContainerNavigation;
import de.pelsavia.framework.module.mainbrowser.navigation.ValuesFirstTab;
import de.pelsavia.framework.module.mainbrowser.navigation.ValuesSecondTab;
import de.pelsavia.framework.module.mainbrowser.utilities.MainBrowserJavaScriptInterface;
import de.pelsavia.framework.module.push.breakingnews.PushNotification;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.web.UserAgent;
import de.pelsavia.webapp.oon.R;

/**
 * Die Haupt-Activity der App
 */
public class MainActivity extends BaseActivity {

    private NavigationController navigationController = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.getLogger().debug("onCreate called - " + this.getClass().getSimpleName());

        // After super.onCreate, the JVM-wide http.agent property is set, which java.net HTTP
        // connections use as their default User-Agent header.
        super.onCreate(savedInstanceState);

        // set the user agent
        System.setProperty("http.agent", UserAgent.getInstance().getUserAgent());

        setContentView(R.layout.activity_main);

        // Fills navigationController, which stays null until here; onStart, onPause and
        // onConfigurationChanged skip their navigation work while it is null.
        initNavi();

        // Abfrage ob Push soll, nur zu letzte
        new PushNotification().showStartDialog(this);

    }

    /**
     * Neither calls super nor writes to outState, so no instance state, including the base
     * class's, is saved for a recreated activity.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        this.getLogger().debug("onSaveInstanceState called");
    }

    /**
     * Initializes the navigation
     */
    protected void initNavi() {
        // The value container is built around the controller first and only then handed to it, so
        // each ends up referring to the other.
        this.navigationController = new NavigationController(this);

        // create and initilaize value-container
        ValueContainerNavigation valueContainerNavi = new ValueContainerNavigation(this.navigationController);
        ValuesFirstTab listKategorien = new ValuesFirstTab();
        valueContainerNavi.setValuesFirstTab(listKategorien);
        ValuesSecondTab listMehr = new ValuesSecondTab();
        valueContainerNavi.setValuesSecondTab(listMehr);
        this.navigationController.setValueContainerNavigation(valueContainerNavi);
    }

    @Override
    protected void onStart() {
        this.getLogger().debug("onStart called - " + this.getClass().getSimpleName());

        super.onStart();

        if (finished) {
            this.getLogger().debug("Steige in onStart aus da finished");
        } else {
            // Only the first onStart since process start makes this check, and only while offline;
            // clearing the flag below makes later starts, such as a return from background, skip
            // it. When finished is set the flag stays untouched.
            if (GlobalState.getInstance().isFirstLoad()) {
                if (!GlobalState.getInstance().isOnline()) {
                    if (this.navigationController != null) {
                        this.navigationController.createOfflineMenu();
                    }
                }
            }

            GlobalState.getInstance().setFirstLoad(false);
        }
    }

    /**
     * Does not call setIntent, so an intent delivered here is not what getIntent returns in
     * onResume.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both extras must be present; the page is parsed as a decimal int, so "3" opens page 3
        // and a non-numeric value throws NumberFormatException. Replacing the intent with an empty
        // one keeps the next onResume from opening the ePaper again.
        Intent intent = this.getIntent();

        // check if we have a intent from the extras
        if (intent.getStringExtra("ePaperId") != null && intent.getStringExtra("ePaperPage") != null) {

            // intent url for the epaper
            MainBrowserJavaScriptInterface mainScript = new MainBrowserJavaScriptInterface(this, null);
            mainScript.openEpaper(intent.getStringExtra("ePaperId"),
                    Integer.parseInt(intent.getStringExtra("ePaperPage")));

            // remove intent
            this.setIntent(new Intent());
        }
    }

    @Override
    public void onPause() {
        this.getLogger().debug("onPause called - " + this.getClass().getSimpleName());

        super.onPause();

        if (finished) {
            this.getLogger().debug("Steige in onPause aus da finished");
        } else {

            if (this.navigationController != null) {
                this.navigationController.hide();
            }
        }
    }

    @Override
    public void onStop() {
        this.getLogger().debug("onStop called - " + this.getClass().getSimpleName());

        super.onStop();

        if (finished) {
            this.getLogger().debug("Steige in onStop aus da finished");
        } else {

            // manually save all cookies from the webview
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    public void onDestroy() {
        this.getLogger().debug("onDestroy called - " + this.getClass().getSimpleName());

        super.onDestroy();

        if (finished) {
            this.getLogger().debug("Steige in onDestroy aus da finished");
        } else {

            // remove billing service binding (if the service is not loaded yet no exception is thrown there)
            if (Service.isGooglePlayInstalled(this)) {
                Service.destroy();
            }

            // delete all user notifications
            SystemInterface.deleteAllNotifications(this);
        }
    }

    /**
     * Received results from another activity which were launched before by this one
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without data nothing is routed, neither to billing nor to super.onActivityResult; only
        // the log entry remains.
        if (data == null) {
            this.getLogger().debug("onActivityResult: data -> " + data);
            return;
        } else {
            this.getLogger().debug("onActivityResult(" + requestCode + ", " + resultCode + ", " + data.toString() + ")");
        }

        // Purchase results are finalized only when Google Play is installed; every other result
        // goes to the base class.
        if (Service.isGooglePlayInstalled(this) && Service.isPurchaseActivityResult(requestCode)) {
            Service.finalizePurchase(requestCode, resultCode, data, this);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Left empty, so a call does nothing in this activity.
     */
    @Override
    public void goBack() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        this.getLogger().debug("onConfigurationChanged()");

        super.onConfigurationChanged(newConfig);

        if (this.navigationController != null) {
            this.navigationController.onOrientationChange(newConfig);
        }
    }

    /**
     * Null until onCreate has run initNavi.
     */
    public NavigationController getNavigationController() {
        return navigationController;
    }

}
