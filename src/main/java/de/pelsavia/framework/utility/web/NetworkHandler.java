package de.pelsavia.framework.utility.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.utility.BasicClass;

/**
 * Überprüft die Online Verbindung bzw. den Netzwerkstatus.
 *
 */
public class NetworkHandler extends BasicClass{

    /**
     * Überprüft mit konkreten Instanzen die Netzverbindung.
     * <p>
     * Beachte hierbei, dass die Funktion selbst eine Aktualisierung des <strong>Global State</strong> durchführt.
     *
     * @param context benötigt, um Zugriff auf die Netzwerkinformationen zu erhalten.
     *
     * @return false für offline Betrieb, true für online Betrieb.
     */
    public static boolean isOnline( Context context ){
        // Same as isConnected, including the update of GlobalState.
        return isConnected(context);
    }


    /**
     * Überprüft mit konkreten Instanzen die Netzverbindung.
     *
     * Beachte hierbei, dass die Funktion selbst eine Aktualisierung des <strong>Global State</strong> durchführt.
     *
     * @param context benötigt, um Zugriff auf die Netzwerkinformationen zu erhalten. Bei null wird false zurückgegeben.
     *
     * @return false für offline Betrieb, true für online Betrieb.
     */
    public static boolean isConnected( Context context ){
        boolean isConnected = false;
        
        NetworkInfo netInfo = null;
        
        
        // With a null context only a log entry is written, false is returned and GlobalState stays
        // unchanged.
        if( context == null ){
        	Logger.getLogger( NetworkHandler.class ).panic("Keine Verbindungsprüfung möglich: context -> " + context );
        } else {
            netInfo = getNetworkInfo(context);


            // A connection that is still being set up already counts as online.
            if ( netInfo!=null && netInfo.isConnectedOrConnecting() ) {
                GlobalState.getInstance().setConnectionStatus(true);
                // The result is read back from GlobalState after the update rather than taken
                // directly from netInfo.
                isConnected = GlobalState.getInstance().isOnline();
            } else {
                GlobalState.getInstance().setConnectionStatus(false);
                isConnected = GlobalState.getInstance().isOnline();
            }
        	
        }
        
        return isConnected;
    }


    /**
     * Network-Infos zum übergebenen Context abrufen
     *
     * @param context von welchem die Network-Infos gezogen werden sollen.
     *
     * @return die aktive NetworkInfo oder null, wenn kein Netzwerk aktiv ist
     */
    private static NetworkInfo getNetworkInfo( Context context ){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no default network is active, and the callers
        // check for that.
        return connectivityManager.getActiveNetworkInfo();
    }


    /**
     * Wie eine Verbindung gestaltet ist, ob Daten oder WLan, je nach Netzwerkinfo leicht auswertbar.
     *
     * @param context von welchem die Network-Infos gezogen werden sollen.
     *
     * @return Netzwerk-Name oder ein leerer String, wenn keine Netzwerkinfo verfügbar ist
     */
    public static String getNetWorkType( Context context ){
        // Stays empty when the context is null or no network is active. Otherwise it holds the
        // type name, such as "WIFI" or "MOBILE".
        String netWorkType = "";
        NetworkInfo netInfo = null;
        
        if( context == null ){
        	Logger.getLogger( NetworkHandler.class ).panic("Keine Networkinfos abrufbar, da: context -> " + context);
        } else {
            netInfo = getNetworkInfo( context );
            
            if( netInfo == null ){
            	Logger.getLogger( NetworkHandler.class ).error("netinfot -> "+ netInfo );
            }else{
            	netWorkType = netInfo.getTypeName();
            }
        	
        }
        
        return netWorkType;
    }
}
