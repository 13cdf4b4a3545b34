package de.pelsavia.framework.utility;

import de.pelsavia.framework.module.ereader.data.EpaperDirFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility zum Rotieren der gespeicherten ePaper-Daten. Ruft sich selbstständig so lange auf, bis die maximale Zahl
 * erreicht ist.
 */
public class ExpireHandler extends BasicClass {
	
	private static ExpireHandler instance = null;

    // Anzahl der maximal zu speichernden ePaper-Ausgaben
    private final int max = 10;

    private ExpireHandler() {
    }

    public static ExpireHandler getInstance() {
        if (instance == null) {
            instance = new ExpireHandler();
        }
        return instance;
    }

    /**
     * Deletes the oldest saved ePaper, one per round, until at most max (10) remain. With 13
     * stored paths, three rounds delete the three oldest.
     */
    public synchronized void checkSavedEpapers() {
        getLogger().debug("checkSavedEpapers()");
        // Hole die in den SharedPreferences gespeicherten Pfade
        HashMap<Integer, String> paths = SharedPrefsController.getInstance().getSavedEpaperPaths();

        // Exactly max entries counts as within the limit, so nothing is deleted.
        if (paths.size() <= max) {
            getLogger().debug("Maximale Anzahl von ePaper-Ausagben sind noch nicht erreicht.");
            return;
        } else {
            getLogger().debug("Das Limit ist erreicht - Löschen.");
            // Nur erneut prüfen, wenn tatsächlich ein ePaper gelöscht wurde
            if (startProcess(paths)) {
                checkSavedEpapers();
            }
        }
    }

    /**
     * Returns true only when an ePaper was actually deleted in this round.
     */
    private synchronized boolean startProcess(HashMap<Integer, String> paths) {
//		Bekomme Timestamps zugeordnet zu einer jeden Epaper-ID
        getLogger().debug("startProcess()");
        HashMap<Integer, Long> timeStamps = getTimestamps(paths);
        // null means reading failed. Then nothing is deleted in this round.
        if (timeStamps == null) {
            getLogger().info("Keine TimeStamps gefunden");
            return false;
        }

//		Wähle Epaper mit geringsten Timestamp
        return getOldestEpaper(timeStamps, paths);
    }

    /**
     * Maps each ePaper ID to the timestamp from its timestamp.txt. IDs without that file are
     * skipped and so can never be picked as the oldest.
     */
    private synchronized HashMap<Integer, Long> getTimestamps(HashMap<Integer, String> paths) {
        getLogger().debug("getTimestamps()");
        HashMap<Integer, Long> result = new HashMap<Integer, Long>();
        try {
//			suche timestamp.txt in den vorhandenen Epaperpfaden & Speichere je den Timestamp zur Epaper-ID
            for (Map.Entry<Integer, String> entry : paths.entrySet()) {
//				Lese in Verzeichnis "timestamp.txt ein"
                File file = new EpaperDirFactory().getEpaperTimestamp(entry.getKey());
                if (file.exists()) {
                    BufferedReader reader = new BufferedReader(new FileReader(file));
                    String inhalt = "";

                    String inhaltZeile = "empty";
                    // Lines are joined without a separator, so lines "12" and "34" become 1234.
                    while (inhaltZeile != null) {
                        inhaltZeile = reader.readLine();
                        if (inhaltZeile != null) {
                            inhalt += inhaltZeile;
                        }
                    }
                    reader.close();
//					Gehe davon aus, dass inhalt nur die Zahl-String enthält, füge zur Map hinzu
                    try {
                        result.put(entry.getKey(), Long.valueOf(inhalt));
                    } catch (NumberFormatException e) {
                        // An empty or broken timestamp skips only this ID, as a missing file does.
                        getLogger().error(e);
                    }
                }
            }
        } catch (Exception e) {
        	getLogger().panic(e);
            return null;
        }
        return result;
    }

    /**
     * Picks the entry with the smallest timestamp. On a tie, the first one in HashMap iteration
     * order stays.
     */
    private synchronized boolean getOldestEpaper(HashMap<Integer, Long> timestamps, HashMap<Integer, String> paths) {
        getLogger().debug("getOldestEpaper()");
        // An ID of 0 stands for "nothing chosen yet". If the map is empty, no deletion happens and
        // false is returned.
        int id = 0;
        long time = 0;

        for (Map.Entry<Integer, Long> entry : timestamps.entrySet()) {
            if (id == 0) {
                id = entry.getKey();
                time = entry.getValue();
            } else {
//				entry ist älter, update
                if (time > entry.getValue()) {
                    id = entry.getKey();
                    time = entry.getValue();
                }
            }
        }
//		lösche nun das Epaper zu "id"
        if (id == 0) {
            getLogger().info("Es konnte kein ältestes Epaper ermittelt werden");
            return false;
        } else {
            return deleteEpaper(paths.get(id), id);
        }
    }

    /**
     * The folder is removed first, then the stored path. Dropping the path lets the next
     * checkSavedEpapers round see one fewer entry.
     */
    public synchronized boolean deleteEpaper(String pathOfDir, int ePaperID) {
        instance.getLogger().debug("deleteEpaper(" + pathOfDir + ", " + ePaperID + ")");
        FileSystemHelper.getInstance().deleteFolder(new File(pathOfDir));
        SharedPrefsController.getInstance().removeEpaperPath(ePaperID);
        // Always returns true, whatever the folder deletion did.
        return true;
    }
    
}
