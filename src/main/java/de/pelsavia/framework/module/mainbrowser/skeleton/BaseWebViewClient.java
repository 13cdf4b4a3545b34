package de.pelsavia.framework.module.mainbrowser.skeleton;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.bootstrap.IEventDistributor;
import de.pelsavia.framework.module.mainbrowser.MainBrowserOfflineCache;
import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.framework.module.session.CookieStateInspector;
import de.pelsavia.framework.module.session.FcmsCookieManager;
import de.pelsavia.framework.module.tracking.szm.IOLTracker;
import de.pelsavia.framework.utility.web.UrlLoader;
import de.pelsavia.webapp.oon.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Basis-Klasse von unserem {@link WebViewClient}.
 */
public class BaseWebViewClient extends WebViewClient {

    /**
     * Wird getriggert, wenn die Seite gestartet wurde
     *
     * @param view    Die WebView, von welcher ausgegangen wird
     * @param url     Die aktuelle URL
     * @param favicon Das Favicon der Seite
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Needs R.id.layout_progressBar in the activity; if it is missing, only an error is
        // logged.
        BaseWebView.showLoadingAnim(view.getContext(), R.id.layout_progressBar);
        getLogger().debug("onPageStarted(" + url + ")");
        super.onPageStarted(view, url, favicon);
    }

    /**
     * Wird getriggert, wenn die Seite geladen wurde
     *
     * @param view Die WebView, von welcher ausgegangen wird
     * @param url  Die geladene URL
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        BaseWebView.hideLoadingAnim(view.getContext(), R.id.layout_progressBar);
        getLogger().debug("onPageFinished(" + url + ")");
        super.onPageFinished(view, url);

        // SZM-Tracking Übergabe
        IOLTracker.getInstance().requestMultiIdentifier(view);

        // Wir prüfen jetzt, ob denn die domainübergrefenden Cookies überhaupt übertragen wurden
        try {
            // Only a MainBrowserActivity receives the events, in this order. Any other context
            // falls back to inspecting the base domain cookie directly.
            MainBrowserActivity activity = (MainBrowserActivity) view.getContext();

            // Jetzt starten wir den Handler zur Abarbeitung des Events
            activity.triggerEvent(IEventDistributor.Event.InspectCookieState);

            // Meldet, dass der Inhalt geladen wurde
            activity.triggerEvent(IEventDistributor.Event.ContentLoaded);
        } catch (ClassCastException ex) {
            // Keine MainBrowserActivity: Cookie-Status direkt prüfen
            new CookieStateInspector().inspect(null, FcmsCookieManager.getBaseDomainCookie());
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Nur offline werden die Ressourcen aus dem Cache geliefert
        if (GlobalState.getInstance().isOnline()) return null;
        else return constructResponse(view, url);
    }

    /**
     * Konstruiert die WebResourceResponse
     *
     * @param view Die WebView
     * @param url  Die URL
     * @return Die {@link WebResourceResponse}
     */
    private WebResourceResponse constructResponse(WebView view, String url) {
        if (url == null || view == null) return null;

        String filePlaceHoldername = null;
        // URLs containing "index" are used as file paths as they are. All others are mapped
        // through encodePath below the HTML directory.
        if (url.contains("index")) {
            filePlaceHoldername = url;
        } else {
            filePlaceHoldername = MainBrowserOfflineCache.encodePath(url);
        }

        String htmlDirPath = MainBrowserOfflineCache.getHtmlDirPath(view.getContext());
        File file = null;
        if (url.contains("index")) {
            file = new File(url);
        } else {
            file = new File(htmlDirPath + filePlaceHoldername);
        }

        // Compared on canonical paths, so ".." segments or links cannot point outside the offline
        // directory.
        if (!isInsideDir(file, htmlDirPath)) {
            getLogger().error("Die File liegt nicht im Offline-Verzeichnis: " + filePlaceHoldername + ", Url: " + url);
            return null;
        }

        if (!file.exists()) {
            getLogger().error("Die File, welche aufgerufen wird, gibt es nicht: " + filePlaceHoldername + ", Url: " + url);
            return null;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            getLogger().error("Fehler: " + e + "Die File, welche aufgerufen wird, gibt es nicht: " + filePlaceHoldername + ", Url: " + url);
            return null;
        }

        // The MIME type is guessed from the URL and the encoding is left unset.
        return new WebResourceResponse(getMimeTyp(url), null, fis);
    }

    /**
     * Prüft, ob die File innerhalb des angegebenen Verzeichnisses liegt
     *
     * @param file    Die File
     * @param baseDir Das Verzeichnis
     * @return Liegt die File im Verzeichnis?
     */
    private boolean isInsideDir(File file, String baseDir) {
        try {
            String base = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            // The separator is appended so that a sibling such as "/html2" does not pass as inside
            // "/html".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    /**
     * Die Methode versucht anhand der URL-Endung den MIME-Typ zu bestimmen. Dieser wird
     * in {@link #constructResponse(WebView, String)} genutzt.
     *
     * @param url Die Url
     * @return Der MimeTyp
     */
    private String getMimeTyp(String url) {
        String mimeTyp = "";

        // The first match wins, and matching is by substring. "data.json" contains ".js" and is
        // served as text/javascript, while ".ico" falls through to octet-stream.
        if (url.contains(".css")) {
            mimeTyp = "text/css";
        } else if (url.contains(".js")) {
            mimeTyp = "text/javascript";
        } else if (url.contains(".html")) {
            mimeTyp = "text/html";
        } else if (url.contains(".png")) {
            mimeTyp = "image/png";
        } else if (url.contains(".jpg") || url.contains(".jpeg")) {
            mimeTyp = "image/jpeg";
        } else if (url.contains(".gif")) {
            mimeTyp = "image/gif";
        } else {
            // Das hier ist der Standard-Mime-Type
            mimeTyp = "application/octet-stream";
        }

        return mimeTyp;
    }

    /**
     * Hole den Logger
     *
     * @return Der Logger
     */
    protected Logger getLogger() {
        return Logger.getLogger(this);
    }

    /**
     * Diese wird getriggert, wenn eine URL aufgerufen wird
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The result of UrlLoader decides whether the WebView keeps loading the URL itself.
        return new UrlLoader().handleUrl(view, url);
    }

}
