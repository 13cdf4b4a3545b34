package de.pelsavia.framework.core;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.MenuItem;

import de.pelsavia.framework.utility.device.Device;

/**
 * Analog zu {@link de.pelsavia.framework.core.BaseActivity} muss diese Activity als Überbau für
 * jegliche Preferences existieren.<br>
 *
 *
 */
public abstract class BasePreferenceActivity extends PreferenceActivity {

    protected ApplicationWrapper application = null;


    @Override
    public void onCreate(Bundle savedBundle){
        super.onCreate(savedBundle);

        // Uses the shared static create steps, which also reset BaseActivity.finished.
        BaseActivity.onCreate(this);

        // hole globale Attribute
        application = (ApplicationWrapper)this.getApplicationContext();
        // "zurück"-Button neben dem Titel anzeigen
        getActionBar().setDisplayShowHomeEnabled(false);
        // The up arrow sends android.R.id.home, which onOptionsItemSelected routes to goBack.
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    protected void onRestart(){
        super.onRestart();
        // Shares the config and advert check, so a preference screen may also be replaced by
        // StartUpActivity.
        BaseActivity.onRestart(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Unlike BaseActivity, the finished flag is not checked, so the resume tasks always run
        // here.
        BaseActivity.onResume(this);
    }

    /**
     * Setzt den neuen Intent und aktualisiert die Orientierung
     *
     * @param intent  neuer Intent
     */
    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        Logger.getLogger(BasePreferenceActivity.class).debug("onNewIntent: " + intent);
        setIntent(intent);
        // The orientation is also refreshed on a new intent, which BaseActivity.onNewIntent does
        // not do.
        Device.getInstance().setOrientation(getResources().getConfiguration().orientation);
    }


    /**
     * Falls es eine Änderung der Orientierung gibt, wird es nochmal an zentraler Stelle geregelt,
     * auch wenn es schon an anderer Stelle übermittelt wurde
     *
     * @param newConfig berechnete Konfiguration
     */
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);

        Device.getInstance().setOrientation(newConfig.orientation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK){
            onBackPressed();
            return true;
        } else {
            // All keys other than back and volume are reported as not handled, as in BaseActivity.
            return BaseActivity.onKeyPressed(keyCode, event);
        }
    }

    /**
     * Das "onBackPressed"-Ereignis wird an "goBack" weitergeleitet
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

    /**
     * Analog zu BaseActivity wird garantiert, dass das logging und die Standard-Stack in den PreferenceActivities gleich sind
     *
     * @return Logger, welches in der Activity genutzt werden sollte
     */
    protected Logger getLogger(){
        return Logger.getLogger(this);
    }

    public abstract void goBack();


}
