package de.pelsavia.framework.core;

import de.pelsavia.framework.core.config.AndroidConfigDirFactory;
import de.pelsavia.framework.core.config.ConfigWebService;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.web.webservice.WebserviceResponse;

import java.util.Calendar;

/**
 * Prüft, ob eine neue Config geladen werden sollte, damit die FcmsProperties auf dem neusten Stand sind<br>
 * Wenn eine neue Config geladen wurde, wird sie gespeichert<br>
 * <br>
 * Nachdem die entsprechenden Schritte gemacht wurden, werden zudem die aktuell gespeicherten FcmsProperties übergeben<br>
 */
public class AppConfigHandler extends BasicClass {

    /**
     * Auf Basis der FcmsProperties wird entsprechend eine neue Config geladen oder die vorhandenen Properties genommen<br>
     * Die Config der FcmsProperties wird lokal gespeichert.<br>
     * <br>
     * Wenn die Zeitdauer für eine neue Config erreicht wird, wird diese tatsächlich geholt.<br>
     * Wenn diese Zeitdauer nicht erreicht wird und somit auf dem lokalen System eine alte Config ist, wird diese genutzt.<br>
     * <br>
     * Wenn eine neue Config geladen wurde, wird diese umgehend lokal gespeichert
     *
     * @return aktuell gültige FcmsProperties
     */
    public FcmsProperties load() {

        // The returned properties always come from the file system, on both paths, never straight
        // from the web response.
        FcmsProperties prop= null;

        // Prüft, ob neue Android-Config geholt werden sollte
        if(new AppConfigHandler().checkConfig()){
            getLogger().debug("Hole Config...da die Zeit verstrichen war.");
            // A null response, null data or a failed save is only logged; the load below then
            // reads whatever config is already stored.
            WebserviceResponse response = new ConfigWebService().getAndroidConfig();
            if(response == null || response.getData() == null || !new AndroidConfigDirFactory().saveConfig(response.getData().toString())){
                getLogger().error("Konnte keine Config laden: response -> " + response);
            }
        } else {
            getLogger().debug("Noch keine Config laden...da die Zeit nicht verstrichen war");
        }

        // The result may be null when nothing readable is stored, and callers get that null.
        prop = new AndroidConfigDirFactory().loadPropertiesFromFileSystem();
        if(prop == null){
            prop = null;
        }

        return prop;
    }

    /**
     * Prüft, ob eine neue Android- config geholt werden sollte.
     *
     * @return true: wenn eine neue Config geholt werden sollte, sonst false
     */
    public boolean checkConfig() {
        return checkConfig(FcmsProperties.getInstance(), new AndroidConfigDirFactory(), Calendar.getInstance());
    }

    /**
     * As checkConfig(), with the caller's properties, config store and current time.
     */
    public boolean checkConfig(FcmsProperties properties, AndroidConfigDirFactory configDir, Calendar now) {

        getLogger().debug("checkConfig");

        // Abfrage der letzten Speicherzeit
        long lastStoreTime = configDir.getLastTime();

        // Wenn die Zeit 0 ist, war noch nie eine Abfrage gewesen
        if(lastStoreTime == 0L){
            return true;
        }


        // hole aktuelle Zeit
        long currentTime = now.getTimeInMillis();

        // Ablaufzeit: Wert der Config in Minuten, umgerechnet in Millisekunden
        long expire = (properties.getInt("config.expire") * 1000L * 60);

        // wenn bereits länger als "expire" vorbei ist, wird ein neuer Sync ausgeführt
        if((currentTime - lastStoreTime) > expire){
            // Example: config.expire 60 gives 3,600,000 ms. A config stored 61 minutes ago
            // (3,660,000 ms) is due; exactly 60 minutes is not.
            return true;
        }


        // Also reached when the clock is earlier than the stored time, because the difference is
        // then negative.
        return false;
    }

    /**
     * Fetches the Android config through the given web service.
     */
    public WebserviceResponse getAndroidConfig(ConfigWebService configWebService) {
        return configWebService.getAndroidConfig();
    }
}
