package de.pelsavia.framework.core;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.billing.Service;
import de.pelsavia.framework.module.bookmark.BookmarkSyncer;
import de.pelsavia.framework.module.mainbrowser.MainBrowserOfflineCache;
import de.pelsavia.framework.module.push.GoogleApi;
import de.pelsavia.framework.module.reminder.ReminderController;
import de.pelsavia.framework.module.startup.AdvertScreenExpire;
import de.pelsavia.framework.module.tracking.szm.IOLTracker;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.ResultCode;
import de.pelsavia.framework.utility.StringUtilities;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.device.Device;
import de.pelsavia.framework.utility.device.VolumeController;
import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.framework.utility.web.CookieCounter;
import de.pelsavia.framework.utility.web.NetworkHandler;

import java.util.Calendar;
import java.util.Map;

/**
 * Dies ist die wichtigste Klasse für die App überhaupt.<br>
 * Jegliche Activity muss von dieser Klasse erben, um die anderen Funktionen u.a. der Config zu nutzen.<br>
 *<br>
 * Ziele:<br>
 * - Erzeugt eine Oberfläche-Basis für die Activity<br>
 * - Kümmert sich um das Control vor/zurück, sodass die Best-Practise nach dem Modell der Activity-States getreut wird (z.B. onResume ... onPause)<br>
 * - Stellt globaler Informationen bereit<br>
 * - lädt globale states<br>
 *
 */
public abstract class BaseActivity extends Activity {

    /**
     * Enthält Informationen für globalen Zugriff<br>
     */
    protected ApplicationWrapper application = null;


    /**
     * Wird gesetzt, wenn die StartUpActivity gestartet und diese Activity beendet wurde
     */
    public static boolean finished = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared create steps run before the application field is set, so they must not rely
        // on it.
        onCreate(this);

        // hole globale Attribute
        application = (ApplicationWrapper)this.getApplicationContext();
    }

    /**
     * Diese Variante ermöglicht, dass Nicht-Activities die Standard-onCreate-Aktivitäten tätigen können<br>
     * Die Activity wird nur für vereinfachte View-Bezüge benötigt<br>
     *
     * @param act Activity, der das onCreate ausführen soll
     */
    public static void onCreate(Activity act){
        // Reset on every create, so the next created activity runs its onResume tasks again after
        // a StartUpActivity launch set it.
        finished = false;
        setOrientation(act);

        Device.getInstance().setOrientation(act.getResources().getConfiguration().orientation);
    }

    /**
     * Setzt die Orientierung der Activity
     *
     * @param act Activity, dessen Rotation umgestellt werden soll
     */
    private static void setOrientation(Activity act){
        new UiHelperClass().setOrientation(act);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        onRestart(this);
    }

    /**
     * Analog zum onCreate ist auch das onRestart einmal für andere Activities bereitzustellen<br>
     * Bei einem Aufruf durch eine andere Activity wird nichts überprüft
     * @param act Activity, welche die onRestart operationen tätigen soll
     */
    public static void onRestart(Activity act){
        Logger.getLogger(BaseActivity.class).info("onRestart");

        // Only runs on launches not made by another activity, meaning no extras or a startCode of
        // 0. Internal navigation never triggers the check.
        if (act != null && !isOpenedBySubActivity(act.getIntent())) {
            checkConfig(act);
        }
    }

    /**
     * Überprüft, ob die Config abgeholt werden muss oder ob der Werbescreen dargestellt werden muss
     *
     * @param act Activity, welche die onRestart operationen tätigen soll
     */
    private static void checkConfig(Activity act){
        boolean isAdvert = FcmsProperties.getInstance().getBool("advertscreen");
        // Minutes converted to milliseconds. Example: 30 gives 1,800,000 ms.
        int advertExpire = FcmsProperties.getInstance().getInt("advertscreen.boundInactivity") * 1000 * 60;

        // StartUpActivity is shown if any one of three holds: the config interval has expired, the
        // advert screen has expired since the last pause, or offline caching is due.
        if(!new AppConfigHandler().checkConfig() && !new AdvertScreenExpire().check(isAdvert, Calendar.getInstance().getTimeInMillis(), GlobalState.getInstance().getLastOnPauseTime(), advertExpire) && !new MainBrowserOfflineCache().shouldDoCaching()){
            Logger.getLogger(BaseActivity.class).info("Der Expire ist noch nicht vorbei, daher lade keine StartUpActivity anzeigen");
            // wird keine Activity geöffnet, falls beides nicht notwendig ist
        } else {
            Logger.getLogger(BaseActivity.class).info("der Expire für die Config oder den Werbescreen ist vorbei, starte StartUpActivity");
            // startActivity finishes act unless it is a MainActivity. Setting finished makes the
            // following onResume skip its tasks for the activity being replaced.
            startActivity(act, ResultCode.getInstance().getResultCode(act), 2009, null);
            finished = true;
        }
    }



    /**
     * Wird jedesmal etwas regelmäßiges gemacht, dass nach dem "onResume" nötig ist<br>
     * Diese Methode dient zur zentralen Stelle - es soll nur an einer Stelle etwas "onResume" geregelt werden<br>
     * und nicht an mehreren Stellen. Das dient der Ordnung und Wartbarkeit<br>
     * <br>
     *
     * Aufgaben:<br>
     * - nach neuen Erinnerungen suchen
     *
     * @param act  Activity, welche die onResume-Methode implementiert
     */
    public static void makeOnResumeTasks(Activity act){

        Logger.getLogger(BaseActivity.class).debug("makeOnResumeTasks ( " + act + " )");

        if(act == null){
            Logger.getLogger(BaseActivity.class).panic("Fehler in makeOnResumeTasks: activity -> " + act);
        } else {

            // hole den Intent
            Intent intent = act.getIntent();


            // wird geprüft, ob es einen internen Aufruf einer Activity handelt oder den erneuten Aufruf der MainActivity (Normal-Case)
            // Case:
            // Diese Methode soll nicht bei allen Activities ausgeführt werden, sondern nur beim "Erst-Aufruf"
            // daher wird eine Activity, die von einer Activity aufgerufen wurde, ignoriert (z.B. auch bei Back-Button wird kein wiederholter Aufruf tätigt)
            if(isOpenedBySubActivity(intent) && intent.getExtras().getInt("startCode") != 2009){
                // Any nonzero startCode but the start-up's hand-over (2009) counts as internal.
                Logger.getLogger(BaseActivity.class).debug("Interner Aufruf, daher keine onResumeTasks machen");
            } else if(intent.getExtras() != null && (intent instanceof PauseIntent || (intent.getExtras().getInt("startCode") == 2009))){

                // =====================================================
                // immer wichtig: prüfen, ob neue Erinnerungen aufgog
                // =====================================================
                ReminderController.check(act);

                // Like the steps after it, this runs only on the outer, non-internal resume path
                // and never for activities opened by another activity.
                IOLTracker.getInstance().interveneIfNecessary(act);

                // wenn auf dem Endgerät Google Play installiert ist, müssen beim Öffnen nicht konsumierte Einkäufe validiert werden
                if(Service.isGooglePlayInstalled(act)){
                    // Runs asynchronously with the application context, so the work does not hold
                    // on to the activity.
                    Service.asyncWorkUnconsumedPurchases(act.getApplicationContext());
                }

                // es ist möglich, dass die Orientation falsch ist, daher sollte sie gesetzt werden (manchmal wird sie nicht richtig gesetzt)
                Device.getInstance().setOrientation(act.getResources().getConfiguration().orientation);


                // =====================================================
                // Prüfe die Google-Dienste für Push-Benachrichtungen
                // =====================================================
                new GoogleApi().checkServicesForPushNotification(act);


                // =====================================================
                // Cookie-Counter erhöhen
                // =====================================================
                new CookieCounter().increase(act);

                // =====================================================
                // synchronisiere falls notwendig lokale und serverseitige Lesezeichen
                // =====================================================
                new BookmarkSyncer().startUniqueSync(act.getApplicationContext());

            }
        }

    }

    /**
     * Aufruf der generellen onResume-Überprüfungen, sofern die Activity nicht beendet wurde
     */
    @Override
    public void onResume(){
        super.onResume();

        // Skips the tasks while checkConfig has handed over to StartUpActivity and this activity
        // is being finished.
        if(!finished){
            onResume(this);
        }
    }

    /**
     * Wird jedesmal etwas regelmäßiges gemacht, dass nach dem "onResume" nötig ist<br>
     * Diese Methode dient zur zentralen Stelle - es soll nur an einer Stelle etwas "onResume" geregelt werden<br>
     * und nicht an mehreren Stellen. Das dient der Ordnung und Wartbarkeit<br>
     *
     * @param act  Activity, welche die onResume-Methode implementiert
     */
    public static void onResume(Activity act){

        Logger.getLogger(BaseActivity.class).info("onResume");

        // Network info is refreshed on every resume, internal or not, because broadcasts may have
        // been missed while paused.
        makeOnResumeTasks(act);

        // der Verbindungsstatus wird manuell ermittelt und global gesetzt
        ConnectionReceiver.deliverNetworkInfo(NetworkHandler.isOnline(act), StringUtilities.convertAllLettersLower(NetworkHandler.getNetWorkType(act)));
    }


    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back is always consumed here and routed to goBack. All other keys go to onKeyPressed,
        // which reports all but the volume keys as not handled.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            onBackPressed();
            return true;
        } else {
            return onKeyPressed(keyCode, event);
        }
    }

    /**
     * Diese Methode soll bei onKeyPressed-Events immer ausgeführt werden (de facto: volumeControl)<br>
     * Sie wird außerhalb gelagert, um diese Methode auch nutzen zu können<br>
     * z.B. von Nicht-Activities wie Webwrapper
     *
     * @param keyCode siehe
     * @param event siehe
     * @return Aktion wurde nun ausgeführt, daher Rückgabe
     */
    public static boolean onKeyPressed(int keyCode, KeyEvent event){
        // The result comes from VolumeController for the volume keys; every other key returns
        // false, so the window's default handling still gets it.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
            return VolumeController.getInstance().volumeUp();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
            return VolumeController.getInstance().volumeDown();
        } else {
            return false;
        }
    }


    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        getLogger().debug("onNewIntent: " + intent);
        // Replaces the stored intent, so later getIntent calls in onRestart and onResume judge the
        // startCode of the newest launch, not the first one.
        setIntent(intent);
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

    /**
     * Abfrage, falls es zuwürdende Permission-Forms gibt
     * @param requestCode Längenbeschränkte Code
     * @param permissions Permissions-Code, der abgefragt wurde
     * @param grantResults Ergebnis bzw. Rückgabewert, ob dies tatsächlich eingestellt wurde
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        getLogger().debug("onRequestPermissionsResult ( " + requestCode + ", " + permissions + ", " + grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Startet die Activity zum übergebenen targetCode
     * @param act Welche Activity soll die neue Activity öffnen
     * @param startCode Code, welcher Activity die Startet hat
     * @param targetCode Welche Activity soll gestartet werden
     * @param dispatch zu übertragende Extras; übergebene Attribute werden in den Bundle übernommen
     */
    public static void startActivity(Context act, int startCode, int targetCode, Map<String, String> dispatch) {

        Logger.getLogger(BaseActivity.class).debug("startActivity ( " + act + ", " + startCode + ", " + targetCode + ", " + dispatch);

        if(act == null){
            Logger.getLogger(BaseActivity.class).panic("startActivity: act -> " + act);
        } else {
            try {
                Intent intent = new Intent(act, ResultCode.getInstance().getActivity(targetCode));
                // startCode and targetCode are put after the map entries, so dispatch entries
                // under those two keys are overwritten.
                Bundle bundle = getBundle(dispatch);

                // setzen des Start-Codes, um die Herkunft der Activity zu ermitteln
                bundle.putInt("startCode", startCode);
                bundle.putInt("targetCode", targetCode);

                intent.putExtras(bundle);
                // eine bereits laufende Instanz der Activity wird nach vorne geholt
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                act.startActivity(intent);

                // Any context other than a MainActivity is cast to Activity and finished, so
                // callers must pass an Activity here. When starting throws, the caller is not
                // finished.
                if (!(act instanceof MainActivity)) {
                    // beende jeglichen Activity, wobei dabei die "Haupt-Activity" (MainActivity) niemals beendet wird
                    Logger.getLogger(BaseActivity.class).info("Beende Activity: " + act);
                    ((Activity)act).finish();
                }


            } catch (ActivityNotFoundException e) {
                Logger.getLogger(BaseActivity.class).panic(e);
            }
        }

    }

    /**
     * Startet die Activity zum übergebenen targetCode mit einem bestehenden Bundle
     * @param act Welche Activity soll die neue Activity öffnen
     * @param startCode Code, welcher Activity die Startet hat
     * @param targetCode Welche Activity soll gestartet werden
     * @param bundle zu übergebener, bestehender Bundle
     */
    public static void startActivityWithExistingBundle(Context act, int startCode, int targetCode, Bundle bundle) {

        Logger.getLogger(BaseActivity.class).debug("startActivityWithExistingBundle: ( " + act + ", " + startCode + ", " + targetCode + ", " + bundle + " )");

        if(act == null || bundle == null){
            Logger.getLogger(BaseActivity.class).panic("startActivity: context -> " + act + ", bundle -> " + bundle);
        } else {
            try {
                // Unlike startActivity, the caller is not finished, and no start or target code is
                // added. The bundle is passed on exactly as given.
                Intent intent = new Intent(act, ResultCode.getInstance().getActivity(targetCode));
                intent.putExtras(bundle);
                // eine bereits laufende Instanz der Activity wird nach vorne geholt
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                act.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.getLogger(BaseActivity.class).panic(e);
            }
        }

    }

    /**
     * Überträgt die Einträge der Map als Strings in einen Bundle
     *
     * @param dispatch Informationen über jeweiligen Bundle-Inhalt. Wenn es null ist, wird ein leerer Bundle zurückgegeben.
     *
     * @return Bundle mit entsprechend übergebenen Elementen. Wenn kein Eintrag vorliegt, wird daher ein leerer Bundle zurückgegeben.
     */
    private static Bundle getBundle(Map<String, String> dispatch){
        Bundle bundle = new Bundle();

        if(dispatch != null){

            for(Map.Entry<String, String> entry: dispatch.entrySet()){
                // Null keys and values are copied as they are; an empty map gives an empty bundle.
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }

        return bundle;
    }

    /**
     * Öffnet den Home-Screen des Geräts
     * @param context Kontext, aus dem der Home-Screen geöffnet wird
     */
    public static void startHomeScreenActivity(Context context){

        if(context == null){
            Logger.getLogger(BaseActivity.class).panic("startHomeScreenActivity: context -> " + context);
        } else {
            try {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                // NEW_TASK lets a non-Activity context, such as the application context, start the
                // home screen.
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startMain);

            } catch (ActivityNotFoundException e) {
                Logger.getLogger(BaseActivity.class).error(e);
            }
        }
    }

    /**
     * Öffnet die URL in einem externen Browser des Systems
     * @param context Kontext, der es öffnen/loggen soll
     * @param url Url, welche geöffnet werden soll
     * @return true: wenn die Url geöffnet werden konnte
     */
    public static boolean loadUrlInExternalBrowser(Context context, String url){

        boolean open = false;

        // relative Urls werden zur vollständigen Url ergänzt
        try {
            Intent send = new Intent(Intent.ACTION_VIEW);

            // Anything not starting with "http" is completed with the base URL; "https" links also
            // start with "http" and are kept. A null url throws here and ends in the toast below.
            if(!url.startsWith("http")){
                url = BaseClass.getInstance().buildBaseUrl(url);
                send.setData(Uri.parse(url));
            } else {
                send.setData(Uri.parse(url));
            }

            send.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(send);

            open = true;
        } catch (Exception e){
            Logger.getLogger(BaseActivity.class).error(e);

            // The toast is shown for any failure, not only when no browser exists.
            SystemInterface.showToast(context, "Um diesen Link \u00f6ffnen zu k\u00f6nnen, muss ein anderer Browser (z.B. Chrome, Firefox) installiert sein.", Toast.LENGTH_SHORT);
        }


        return open;
    }

    /**
     * Öffnet Google Play mit dem Package-Namen der App<br>
     * Wenn Google Play nicht installiert ist, wird die Url manuell geöffnet
     *
     * @param context  Kontext, aus der die Activity der Play-App aufgerufen wird
     */
    public static void openGooglePlay(Context context){

        if(context == null){
            Logger.getLogger(BaseActivity.class).panic("openGooglePlay: context -> " + context);
        } else {
            final String appPackageName = context.getPackageName();

            try {
                final Uri uri = Uri.parse("market://details?id=" + appPackageName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store page off the back stack once the user leaves it.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                context.startActivity(goToMarket);

            } catch (ActivityNotFoundException e){
                // Used only when no app can handle market links; the result of the browser attempt
                // is not checked.
                loadUrlInExternalBrowser(context, "http://play.google.com/store/apps/details?id=" + appPackageName);
            }
        }
    }

    /**
     * Holt über findViewByID die Root-View
     *
     * @param act Activity, von der die Root-View geholt werden soll
     * @return Root-View
     */
    public static ViewGroup getRoot(Activity act){
        ViewGroup root = null;

        try {
            // android.R.id.content is the container holding the activity's layout. The result is
            // null if act is null or the view is not a ViewGroup.
            root = act.findViewById(android.R.id.content);
        } catch (NullPointerException|ClassCastException e){
            Logger.getLogger(BaseActivity.class).panic(e);
        }

        return root;
    }

    protected Logger getLogger(){
        return Logger.getLogger(this);
    }

    /**
     * Überprüft, ob der Aufruf der Activity von einer anderen Activity aufgerufen wurde
     *
     * @param intent Intent, der geprüft werden soll
     * @return true: wenn der Aufruf von einer Activity kam, sonst false
     */
    public static boolean isOpenedBySubActivity(Intent intent){
        // Bundle.getInt returns 0 for a missing key, so an explicit startCode of 0 counts the same
        // as no startCode.
        return intent != null && intent.getExtras() != null && !(intent.getExtras().getInt("startCode") == 0);
    }

    /**
     * Blendet die Action-Bar ein oder aus
     *
     * @param act Activity, der die Action-Bar besitzt
     * @param show wenn true, wird die ActionBar eingeblendet
     */
    public static void toogleActionBar(Activity act, boolean show){
        if(act != null){
            ActionBar actionBar = act.getActionBar();
            if(show){
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }


    /**
     * Standard-implementation, welche Entscheidung getroffen wird, wenn ein Item der ActionBar gewählt wird<br>
     * Beim Home-Button wird die "goBack"-Methode aufgerufen, welche sich je nach Activity unterscheidet
     *
     * @param item  ausgewähltes Item in der ActionBar
     * @return true: wenn das Event behandelt wurde, sonst false
     */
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
     * Auch das "onBackPressed"-Ereignis wird an "goBack" weitergeleitet
     */
    @Override
    public void onBackPressed() {

        getLogger().debug("onBackPressed");
        goBack();
    }

    /**
     * Sollte in der Activity eine zurück-Navigation möglich sein, hat diese Methode hier den Rahmen hierfür.<br>
     * Sollte dieses Ereignis geändern, kann dies pro Activity geregelt werden
     */
    abstract public void goBack();

    /**
     * Überprüft, ob eine spezielle Berechtigung vorliegt
     * @param permission permission, welche geprüft werden sollte
     * @return true: wenn Permission vorliegt
     */
    public static boolean isPermissionGranted(Context context, String permission){

        // Null or empty input yields false.
        boolean granted = true;

        if(context == null || permission == null || permission.isEmpty()){
            Logger.getLogger(BaseActivity.class).panic("Konnte keine Permission prüfen: act -> " + context + ", permission -> " + permission);
            granted = false;
        } else {
            // checkSelfPermission is called twice; this first result only feeds the log.
            Logger.getLogger(BaseActivity.class).error("Permission " + permission + " is granted: " + (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED));

            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED){
                granted = false;
            }
        }

        return granted;
    }

    /**
     * Überprüft, ob eine Erklärung zur Berechtigung angezeigt werden soll, und fragt sie sonst direkt an.<br>
     *
     * @param act Activity, worüber eventuelle Antworten zurückgelangen.
     * @param permission permission, welche geprüft werden sollte
     * @param informationDialog Dialog, welcher dem Nutzer erklärt, warum der Zugriff benötigt wird
     * @param permissionCode Code, der permission-Methode als referenz übergeben werden soll
     */
    public static void requestPermission(Activity act, String permission, AlertDialog informationDialog, int permissionCode){

        if(act == null || permission == null || informationDialog == null){
            Logger.getLogger(BaseActivity.class).panic("Konnte keine Permission requesten: act -> " + act + ", permission -> " + permission + ", informationDialog -> " + informationDialog);
        } else {

            // Wenn es "true" ist, muss dem Nutzer der Grund erklärt werden, warum es benötigt wird.
            // Wenn es "false" ist, soll der Nutzer direkt gefragt werden
            if(ActivityCompat.shouldShowRequestPermissionRationale(act, permission)){

                // Entsprechenden Dialog anzeigen
                informationDialog.show();
            } else {
                // keine Info-Box erzeugen und direkt zum PermissionRequester springen
                doPermissionRequest(act, new String[]{permission}, permissionCode);
            }
        }
    }

    public static void doPermissionRequest(Activity act, String[] permission, int requestedPermissionCode){
        if(act == null){
            Logger.getLogger(BaseActivity.class).panic("Fehler Permission-Request: act -> " + act);
        } else {
            // The answer arrives in onRequestPermissionsResult of act, carrying
            // requestedPermissionCode.
            ActivityCompat.requestPermissions(act, permission, requestedPermissionCode);
        }
    }


}
