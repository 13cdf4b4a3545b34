package de.pelsavia.framework.utility.web;

import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.ThreadFactory;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;
import de.pelsavia.framework.utility.web.webservice.WebserviceResponse;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hält die Standardabfragen auf den Webservice bereit. Eine Anfrage besteht aus dem Modul, der Id und der
 * Methode und kann zusätzlich über Parameter eingeschränkt werden.
 */
public class FcmsWebservice extends BasicClass{

    /**
     * Receives the answer of an asynchronous call, on the call's own thread. Without an answer (no
     * connection, an error status, no JSON) the response's data is null.
     */
    public interface IWebserviceCallback {
        void webServiceResponse(WebserviceResponse response);
    }

    /**
     * Asynchronous form of call(controller, method, id).
     */
    public void call(IWebserviceCallback callback, String controller, String method, String id) {
        call(callback, controller, method, id, null);
    }

    /**
     * Asynchronous call; the parameters (nested maps allowed) are posted with it.
     */
    public void call(final IWebserviceCallback callback, String controller, String method, String id,
                     final Map<String, Object> params) {
        final String url = buildUrl(controller, method, id);
        new ThreadFactory().trigger(() -> callback.webServiceResponse(
                new WebserviceResponse(new HttpRequest().getJson(url, params))));
    }

    /**
     * Baut zum übergebenen Controller + Method + Parameteranfrage einen vollständigen Request auf, daraus resultierend
     * werden die Daten aus dem WebService abgerufen.
     *
     * @param controller zur Anfrage nach bestimmten Kategorie
     * @param method der im Controller bestimmten Funktion
     * @param id der Identifikation eines bestimmten Eintrags
     * @param paramList null wenn keine weitere Einschränkung erwünscht
     *
     * @return Ein Objekt, das gemäß JSONDecodierung in der Lage ist Daten zurückzugeben.
     */
    public JSONObject call( String controller, String method, String id, ArrayList<String> paramList ){
        JSONObject json = null;

        // A null or empty list gives the same URL as the three-argument call, with no query part.
        if( paramList == null || paramList.isEmpty() ){
            json = call(controller, method, id);
        }else{
            // Path order is controller in lower case, then id, then method, e.g. "Epaper", "12",
            // "list" gives "_fWS/json/epaper/12/list". A null controller throws on toLowerCase.
            // This format must stay in step with buildUrl.
            String url = BaseClass.getInstance().buildBaseUrl("_fWS/json/"+ controller.toLowerCase() +"/"+ id +"/"+ method);
            // The first entry is prefixed with "/?" and the rest with "&", e.g. ["a=1","b=2"]
            // gives ".../list/?a=1&b=2". Entries are appended as given, so each must already be a
            // finished key=value pair.
            for (int i = 0; i < paramList.size(); i++) {
                if ( i == 0 ){
                    url = url + "/?" + paramList.get(i);
                }else{
                    url = url + "&" + paramList.get(i);
                }
            }
            json = new HttpRequest().getJson(url);
        }

        return json;
    }


    /**
     * Ruft die Daten zu einer numerischen Id ab.
     *
     * @param controller der Anfrage
     * @param method die im Controller bestimmte Funktion
     * @param id der Identifikation eines bestimmten Eintrags
     *
     * @return Das Ergebnis des Webservice-Aufrufs
     */

    public JSONObject call( String controller, String method, int id ){
        // The id becomes its decimal string, e.g. 12 gives "12".
        return call( controller, method, String.valueOf(id) );
    }


    /**
     * Ruft die Daten ohne zusätzliche Parameter ab.
     *
     * @param controller der Anfrage
     * @param method die im Controller bestimmte Funktion
     * @param id der Identifikation eines bestimmten Eintrags
     *
     * @return Das Ergebnis des Webservice-Aufrufs
     */
    public JSONObject call( String controller, String method, String id ){
        return new HttpRequest().getJson( this.buildUrl(controller, method, id) );
    }


    /**
     * Baut die Anfrage-URL aus Controller, Id und Methode zusammen.
     *
     * @param controller der Anfrage
     * @param method die der im Controller bestimmten Funktion
     * @param id Identifikation eines bestimmten Eintrags
     *
     * @return Den Anfrage-String, der zur Abrufung dieser speziellen Daten geeignet ist.
     */
    protected String buildUrl( String controller, String method, String id ){
        // Same path layout as the parameterised call, without a query.
        return BaseClass.getInstance().buildBaseUrl("_fWS/json/" + controller.toLowerCase() + "/" + id + "/" + method);
    }


}
