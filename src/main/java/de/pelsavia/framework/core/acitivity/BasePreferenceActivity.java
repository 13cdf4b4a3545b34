package de.pelsavia.framework.core.acitivity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.core.ApplicationWrapper;
import de.pelsavia.framework.core.mvp.FcmsMvp;
import de.pelsavia.framework.module.login.LoginLayerHandler;
import de.pelsavia.framework.module.reminder.ReminderController;
import de.pelsavia.framework.module.settings.AppCompatPreferenceActivity;
import de.pelsavia.framework.utility.ICallback;
import de.pelsavia.framework.utility.ResultCode;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.device.Device;
import de.pelsavia.framework.utility.ui.BaseProgressDialog;
import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.webapp.oon.R;

import java.util.Map;

/**
 * Basisklasse für alle Einstellungs-Activities. Verwaltet die Verwendung des
 * {@link LoginLayerHandler}s u.ä.
 *
 */
public abstract class BasePreferenceActivity extends AppCompatPreferenceActivity implements ICallback,
        FcmsMvp.View, ReminderController.Callback {

    protected ApplicationWrapper application = null;
    protected LoginLayerHandler loginLayerHandler = null;
    protected BaseProgressDialog waitingDialog;
    private UiHelperClass helper = new UiHelperClass();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createToolbar replaces the content with toolbar_settings. It therefore runs before the
        // ButterKnife binding and before the login layer takes the content root, so both see that
        // layout.
        BaseActivity.createToolbar(BasePreferenceActivity.this, R.layout.toolbar_settings);
        BaseActivity.onCreate(this);
        this.application = (ApplicationWrapper) getApplicationContext();

        this.loginLayerHandler = new LoginLayerHandler(this, findViewById(android.R.id.content));
        this.loginLayerHandler.initUI();
        this.loginLayerHandler.setLoginCallback(this);


        this.waitingDialog = new BaseProgressDialog(this, "Loading", "Bitte warten");

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        BaseActivity.onRestart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike BaseActivity.onResume, this runs the resume tasks without checking
        // BaseActivity.isFinished().
        BaseActivity.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Suppresses the transition animation on pause, as in BaseActivity.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.getLogger(BasePreferenceActivity.class).debug("onNewIntent: " + intent);
        // Without this, getIntent() keeps the old intent, and the restart and resume checks in
        // BaseActivity read stale extras.
        setIntent(intent);

        // Keeps Device's orientation current when the running activity is reused for a new intent.
        Device.getInstance().setOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Device.getInstance().setOrientation(newConfig.orientation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to onBackPressed. All other keys go through BaseActivity.onKeyPressed,
        // which reports non-volume keys as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();

            return true;
        }
        return BaseActivity.onKeyPressed(keyCode, event);
    }

    /**
     * Leitet die Zurück-Navigation an {@link #goBack()} weiter.
     */
    @Override
    public void onBackPressed() {
        getLogger().debug("onBackPressed");
        goBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        getLogger().info("onOptionsItemSelected");
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public abstract void goBack();

    protected Logger getLogger() {
        return Logger.getLogger(this);
    }

    @Override
    public void notify(Object... param) {
        // Kann von erbenden Klassen überschrieben werden
    }

    public LoginLayerHandler getLoginLayerHandler() {
        return this.loginLayerHandler;
    }


    protected UiHelperClass getUiHelper() {
        return this.helper;
    }

    public void showProgressDialog() {
        doOnUiThread(() -> BasePreferenceActivity.this.waitingDialog.showProgressDialog());

    }

    public void hideProgressDialog() {
        doOnUiThread(() -> BasePreferenceActivity.this.waitingDialog.hideProgressDialog());
    }

    @Override
    public void showToast(String msg) {
        SystemInterface.showToast(this, msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void doOnUiThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    @Override
    public void startActivity(final int targetCode, final Map<String, String> params) {
        // Posted to the UI thread. This activity's own result code becomes the startCode of the
        // next one.
        doOnUiThread(() -> BaseActivity.startActivity(
                BasePreferenceActivity.this, ResultCode.getInstance().getResultCode(BasePreferenceActivity.this), targetCode, params));
    }

    @Override
    public void finishSelf() {
        finish();
    }

    @Override
    public void onShowAppRatePrompt() {
        // No rating prompt is shown on an activity that is already finishing.
        if (this.isFinishing()) {
            return;
        }
        ReminderController.showAppRatePrompt(BasePreferenceActivity.this);
    }
}
