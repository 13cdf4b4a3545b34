package de.pelsavia.framework.core;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import de.pelsavia.framework.core.crashlytics.CrashlyticsHelper;

import io.fabric.sdk.android.Fabric;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/**
 * Ein leichtgewichtiger Logger, welcher als Ersatz für Android's Log-Klasse genutzt werden soll.
 * 
 */
public class Logger {

    /**
     * Der allgemeine Debug-Zustand der im Moment laufenden App
     */
    private static boolean isDebug = false;

    /**
     * Der Tag des Log-Eintrages
     */
    private String tag;

    /**
     * Der Constructor wird privat gehalten, um Logger-Instanzen über die getLogger()-Methoden zu erzwingen.
     * 
     * @param tag
     */
    private Logger(String tag) {
        this.tag = tag;
    }

    /**
     * Liefert einen neuen Logger-Objekt, welches sich einem übergebenen Tag zuordnet
     * 
     * @param tag
     * @return
     */
    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    /**
     * Liefert einen neuen Logger-Objekt, welches sich dem übergebenen Objekt (Klasse) zuordnet
     * 
     * @param obj
     * @return
     */
    public static Logger getLogger(Object obj) {
        // The tag is the canonical class name. For anonymous or local classes getCanonicalName()
        // returns null, so the tag is null.
        return new Logger(obj.getClass().getCanonicalName());
    }

    /**
     * Liefert einen neuen Logger-Objekt, welches sich der übergebenen Klasse (statisch) zuordnet
     * 
     * @param staticClass
     * @return
     */
    public static Logger getLogger(Class staticClass) {
        return new Logger(staticClass.getCanonicalName());
    }

    /**
     * Debug-Eintrag nur Loggen, wenn die Debug-Variable auf true gesetzt ist
     * 
     * @param o
     */
    public void debug(Object o) {
        // debug and info entries are dropped unless setLogState(true) was called. error and panic
        // are always written.
        if (isDebug) {
            this.log(Log.DEBUG, o);
        }
    }

    /**
     * Generische Info-Meldung nur Loggen, wenn die Debug-Variable auf true gesetzt ist
     * 
     * @param o
     */
    public void info(Object o) {
        if (isDebug) {
            this.log(Log.INFO, o);
        }
    }

    /**
     * Ein Fehler-Eintrag, welcher immer geloggt wird
     * 
     * @param o
     */
    public void error(Object o) {
        this.log(Log.ERROR, o);
    }

    /**
     * Ein Eintrag, wie bei error(), welcher jedoch ein Throwable übergeben bekommt. Hierbei wird der StackTrace immer
     * komplett (analog dem Android-Feld 'Stacktrace') geloggt. Zudem wird der Name und die Nachricht der Exception
     * ausgegeben.
     * 
     * @param e
     */
    public void error(Throwable e) {
        this.log(Log.ERROR, e);
    }

    /**
     * Ein Logger-Eintrag für sehr schwere Fehler, welche ebenfalls immer geloggt werden
     * 
     * @param o
     */
    public void panic(Object o) {
        this.log(Log.ASSERT, o);
    }

    /**
     * Wie bei panic(), nur wird ein Throwable mitübergeben
     * 
     * @param e
     */
    public void panic(Throwable e) {
        this.log(Log.ASSERT, e);
    }

    public void debug(Throwable e) {
        if (isDebug) {
            this.log(Log.DEBUG, e);
        }
    }

    public void info(Throwable e) {
        if (isDebug) {
            this.log(Log.INFO, e);
        }
    }

    /**
     * Ein Fall, welcher aufgerufen wird, wenn ein Throwable übergeben wurde.
     * 
     * @param level
     * @param e
     */
    private void log(int level, Throwable e) {
        String eMsg = this.getExceptionInfo(e);

        // extended content
        if (level >= Log.ERROR) {
            eMsg += "\n" + this.getExceptionBacktrace(e);
        }

        this.writeLog(level, eMsg, e);
    }

    /**
     * Der eigentliche Log-Fall, welcher vor allem an Log.println() und Crashlytics.log() Nachrichten übergibt.
     * 
     * @param level
     * @param o
     */
    private void log(int level, Object o) {
        String msg;
        if (o == null) {
            msg = "Object ist null";
        } else {
            msg = o.toString();
        }

        // An Exception is built for every level so writeLog always receives a Throwable. It is
        // only reported for ASSERT.
        Throwable e = new Exception(msg);
        if (level == Log.ASSERT) {

            // cut the 4 first elements to remove logger information
            StackTraceElement[] completeStack = Thread.currentThread().getStackTrace();
            // Drops the first four frames so the trace begins at the caller instead of inside the
            // logger. The stack must hold at least four frames.
            e.setStackTrace(Arrays.copyOfRange(completeStack, 4, completeStack.length));
        }

        if (level == Log.ASSERT) {
            msg += "\n" + this.getExceptionBacktrace(e);
        }

        this.writeLog(level, msg, e);
    }

    /**
     * Schreibt einen übergebenen Eintrag als Log.
     * 
     * @param level
     * @param msg
     */
    private void writeLog(int level, String msg, Throwable e) {

        // Only ASSERT (panic) is above ERROR, so only panic entries reach Crashlytics, and only
        // once Fabric is initialized. Errors go to logcat only.
        if (level > Log.ERROR) {
            if (Fabric.isInitialized()) {

                // Keys are refreshed just before sending, so the report carries the state at the
                // moment of logging.
                CrashlyticsHelper.buildKeys();

                Crashlytics.getInstance().core.log(msg);
                Crashlytics.logException(e);
            }
        }

        Log.println(level, this.getTag(), msg);
    }

    /**
     * Liefert einen String, beschreibt eine übergebene Exception
     * 
     * @param e
     * @return
     */
    private String getExceptionInfo(Throwable e) {
        // Uses only the top frame. Example: java.lang.IllegalStateException: "boom", in
        // Foo.bar(Foo.java:12). A null message prints as "null".
        return e.getClass().getCanonicalName() + ": \"" + e.getMessage() + "\", in " + e.getStackTrace()[0].toString();
    }

    /**
     * Provides a string which represends a full backtrace from a given Exception (analog to the
     * Android-'Stacktrace'-Field).
     * 
     * @param e
     * @return
     */

    private String getExceptionBacktrace(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * @return Liefert den Tag des aktuellen Log-Eintrages
     */
    private String getTag() {
        return this.tag;
    }

    /**
     * Sets the application to debug-state. So also all debug-logs are saved.
     */
    public static void setLogState(boolean isInDebug) {
        // Static, so the change applies to every Logger instance, including ones created earlier.
        Logger.isDebug = isInDebug;
    }
}
