/*
 * Runs the app's startup screen, which loads configuration and hands off to the next activity.
 * When the activity is the root of its task, the Android config is fetched through
 * ConfigWebService, stored in the shared FcmsProperties and written to disk, and then the stored
 * config is loaded; otherwise only the load step runs. Both steps run as work passed to
 * ThreadFactory.trigger, and configLoaded moves the result onto the UI thread. On success,
 * configLoaded updates the e-reader layer state, runs offline caching and then calls exit, which
 * starts the follow-up activity and finishes this one. On failure, an error dialog ends the
 * process.
 */
package de.pelsavia.framework.module.startup;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.core.ApplicationWrapper;
import de.pelsavia.framework.core.config.AndroidConfigDirFactory;
import de.pelsavia.framework.core.AppConfigHandler;
import de.pelsavia.framework.core.config.ConfigWebService;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.billing.Service;
import de.pelsavia.framework.module.ereader.ui.InteractiveLayerManager;
import de.pelsavia.framework.module.mainbrowser.MainBrowserOfflineCache;
import de.pelsavia.framework.module.push.utils.FirebaseHelper;
import de.pelsavia.framework.utility.BuildInfo;
import de.pelsavia.framework.utility.ResultCode;
import de.pelsavia.framework.utility.ThreadFactory;
import de.pelsavia.framework.utility.ui.AlertDialogHandler;
import de.pelsavia.webapp.oon.R;

public class StartUpActivity extends Activity {

    /**
     * Set in onCreate and used later by exit, so it is null until onCreate has run.
     */
    private ApplicationWrapper application = null;

    /**
     * Left empty so the back key does nothing while startup runs; Activity's default would finish
     * the screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        BaseActivity.hideActionbar(this);
        BaseActivity.onCreate(this);

        application = (ApplicationWrapper) getApplicationContext();
        setContentView(R.layout.startup_activity);

        // A task-root start gets freshly fetched config; any other start only reloads what is
        // stored.
        if (BaseActivity.isTaskRoot(this)) {
            loadConfigOnAppStart();
        }
        else {
            loadConfig();
        }

        BaseActivity.setAzmStatusBarColor(this);
        super.onCreate(savedInstanceState);
    }

    private boolean isStarting(){
        getLogger().debug("isStarting");

        // getInt returns 0 for a missing key, so an absent startCode counts as a start, just like
        // a missing intent or missing extras; startCode 3 gives false.
        return this.getIntent() == null || this.getIntent().getExtras() == null || this.getIntent().getExtras().getInt("startCode") == 0;
    }

    private void loadConfigOnAppStart() {
        new ThreadFactory().trigger(() -> {
            AndroidConfigDirFactory androidConfigDirFactory = new AndroidConfigDirFactory();
            FcmsProperties fcp = FcmsProperties.getInstance();
            AppConfigHandler configHandler = new AppConfigHandler();
            // The fetched config goes into the FcmsProperties singleton first, and
            // syncPropertiesToDisk then writes that same object to the properties path.
            androidConfigDirFactory.storeConfigToProperties(fcp, configHandler.getAndroidConfig(new ConfigWebService()));
            androidConfigDirFactory.syncPropertiesToDisk(fcp, androidConfigDirFactory.getPathToProperties());

            // loadConfig is called only after storing and syncing, so it follows the fetch.
            loadConfig();
        });
    }

    private void loadConfig() {
        new ThreadFactory().trigger(() -> {
            AppConfigHandler configHandler = new AppConfigHandler();

            // A null result from load is the only case treated as failure.
            if (configHandler.load() == null) {
                getLogger().error("Es ist beim Laden der neuen Config-Werte etwas schiefgegangen");
                configLoaded(false);
            }
            else
                configLoaded(true);

            // Runs whether or not loading succeeded; configLoaded only posts to the UI thread, so
            // this can run before that posted work.
            FirebaseHelper.init(getApplicationContext());
        });
    }

    public void configLoaded(boolean success) {
        getLogger().info("configLoaded ( " + success + " )");

        runOnUiThread(() -> {
            if (!success) {
                showErrorDialog();
            }
            else {
                InteractiveLayerManager interactiveLayerManager = new InteractiveLayerManager();

                // getAppVersionCode still returns the previously saved code here, because
                // saveAppVersionCode overwrites it only afterwards; swapping these steps would
                // stop an update from being detected.
                interactiveLayerManager.setDeactivationResult(
                        FcmsProperties.getInstance().getBool("ereader.defaultShowLayers"),
                        interactiveLayerManager.shouldLayerBeDeactivatedOnAppInstallationAndOnUpdate(
                                FcmsProperties.getInstance().getBool("ereader.resetShowLayersOnUpdate"),
                                BuildInfo.isAppUpdated(this, interactiveLayerManager.getAppVersionCode()),
                                interactiveLayerManager.getAppVersionCode()
                        ),
                        interactiveLayerManager.getAppVersionCode()
                );

                interactiveLayerManager.saveAppVersionCode(BuildInfo.getVersionCode(this));

                MainBrowserOfflineCache offlineCache = new MainBrowserOfflineCache(
                        resultCode -> exit()
                );

                offlineCache.doOfflineCaching(this, this.findViewById(R.id.cacheWebView));
            }
        });
    }

    private void exit(){
        this.application.setHomeUrl();

        // An intent carrying a non-zero startCode only initialises the bookmark database; a real
        // start sets up domains and the session refresher instead.
        if(!isStarting()){
            getLogger().info("Es war kein Startvorgang");
            application.initBookmarkDb();
        } else {
            getLogger().info("Es war ein Startvorgang, führe daher initiale configabhängige Starts durch");
            application.initInAppDomains();
            application.initExternalDomains();
            application.startSessionRefresher();
        }

        BaseActivity.setFinished(false);

        int resultCode = 2000;

        // As task root the code stays 2000; otherwise the last paused activity's code is taken
        // unless it is 2009, for example 2005 is passed on while 2009 falls back to 2000.
        if (!isTaskRoot()) {
            int lastResultCode = ResultCode.getInstance().getResultCode(application.getActivityLifeCycleHandler()
                    .getLastPausedActivity());
            if (lastResultCode != 2009) {
                resultCode = lastResultCode;
            }
        }

        BaseActivity.startActivityWithExistingBundle(this, 2009, resultCode, getBundleData());
        finish();
    }

    private Bundle getBundleData() {
        if (this.getIntent().getExtras() == null){
            return null;
        }

        // The literal is the receiver, so a missing type gives false rather than throwing; the
        // match ignores case, so "BreakingNews" also forwards the extras.
        if ("breakingNews".equalsIgnoreCase(this.getIntent().getExtras().getString("type")) ||
                "epaperUpdate".equalsIgnoreCase(this.getIntent().getExtras().getString("type")) ||
                "epaperDownload".equalsIgnoreCase(this.getIntent().getExtras().getString("type"))) {

            getLogger().info("Es war ein Type " + this.getIntent().getExtras().getString("type") + " daher das Bundle für den Intent weiterreichen");
            return this.getIntent().getExtras();
        }

        return null;

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every onStart, not just once per launch.
        Service.asyncWorkUnconsumedPurchases(getApplicationContext());
    }

    private void showErrorDialog() {
        AlertDialog dialog = AlertDialogHandler.getSimpleAlertDialog(this,
                "Kritischer Fehler",
                "Beim Downloadversuch von wichtigen App-Daten ist ein Fehler aufgetreten. " +
                        "Bitte starten Sie die App neu. " +
                        "Achten Sie darauf, dass das Gerät über eine Internetverbindung verfügt.",
                "OK",
                (dialog1, which) -> {
                    dialog1.dismiss();
                    stopApplication();
                });

        // Together with the OK handler, this makes every way of closing the dialog call
        // stopApplication.
        dialog.setOnDismissListener(dialogInterface -> stopApplication());
        dialog.show();
    }

    private void stopApplication() {
        // System.exit ends the whole process, not just this activity.
        System.exit(0);
    }

    private Logger getLogger(){
        return Logger.getLogger(StartUpActivity.class);
    }
}
