/*
 * Loads a page into a given browser in the background so that the page and every resource it loads
 * are saved to the offline directory. doWork sets up the browser, attaches a client and starts the
 * load. Each resource reported by onLoadResource goes through preparePathAndStartDownload, which
 * picks a file name, to doDownloadAndStore, which fetches it again on its own thread. The callback
 * hears finished when the page has loaded, and error when a cache URL fails.
 */
package de.pelsavia.framework.module.mainbrowser.offlinecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.module.ereader.render.IRenderCallback;
import de.pelsavia.framework.module.mainbrowser.MainBrowserOfflineCache;
import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebChromeClient;
import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebView;
import de.pelsavia.framework.module.mainbrowser.skeleton.FcmsBrowser;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.FileSystemHelper;
import de.pelsavia.framework.utility.web.BaseJavascriptInterface;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;

import needle.CancelableTask;

/**
 * Dieser Task ermöglicht es die Webpage mit ihren Ressourcen im Hintergrund in den Cache zu laden und
 * danach den Callback aufzurufen
 */
public class OfflineCacheTask extends CancelableTask {

    private final Context context;
    /**
     * The browser is loaded in place. doWork overwrites its settings and clients, shows it during
     * the load and hides it again in onPageFinished.
     */
    private final FcmsBrowser cacheWebView;
    /**
     * Relative address that is passed to buildBaseUrl for loading. preparePathAndStartDownload
     * also uses it as the suffix that marks the page itself among the loaded resources.
     */
    private final String url;
    /**
     * May be null, in which case neither finished nor error is reported.
     */
    private final IRenderCallback callback;
    private final Logger logger;

    public OfflineCacheTask(Context context, FcmsBrowser webView, String url, IRenderCallback callback) {
        this.context = context;
        this.cacheWebView = webView;
        this.url = url;
        this.callback = callback;
        this.logger = Logger.getLogger(this);
    }

    @Override
    public void doWork() {
        try {
            if (context != null && cacheWebView != null) {
                // The cache mode is set after setDefaultSettings because that method sets
                // LOAD_DEFAULT. Swapping the two would let the page and its resources be served
                // from the WebView cache instead of the network.
                BaseWebView.setDefaultSettings(this.cacheWebView.getSettings(), this.context);
                this.cacheWebView.getSettings().setJavaScriptEnabled(true);
                this.cacheWebView.setVisibility(View.VISIBLE);
                this.cacheWebView.setWebChromeClient(new BaseWebChromeClient(context));
                this.cacheWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                // Every resource the page pulls in passes through onLoadResource and is downloaded
                // a second time by this task into the offline directory.
                this.cacheWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        logger.debug("caching(" + url + ") ...");
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        logger.debug("caching(" + url + ") ... abgeschlossen");
                        super.onPageFinished(view, url);
                        // finished is reported once the page itself has loaded. The download
                        // threads started from onLoadResource keep running and are not waited for.
                        cacheWebView.setVisibility(View.GONE);
                        if (callback != null) callback.finished(OfflineCacheTask.this);
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {
                        try {
                            // The url passed here is the callback parameter, which hides the
                            // task's url field inside this client.
                            preparePathAndStartDownload(context, url);
                        } catch (MalformedURLException e) {
                            logger.error("Fehler onLoadRessoruce: " + url);
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        Logger.getLogger(OfflineCacheTask.class).error(
                                "Fehler beim Laden einer Seite: " + failingUrl + " FehlerCode: "
                                        + errorCode + " Fehlerbeschreibung: " + description);

                        // Hole Cache-Url
                        for (String cacheUrl : MainBrowserOfflineCache.getCacheUrls("epaper", "epaperAdvertisement")) {
                            // error is reported only when the failing address equals the built
                            // base URL of a cache URL for the two named keys; failures on other
                            // resources are only logged. If several cache URLs match, error is
                            // called once per match.
                            if (BaseClass.getInstance().buildBaseUrl(cacheUrl).equals(failingUrl)) {
                                if (callback != null) {
                                    Logger.getLogger(OfflineCacheTask.class)
                                            .error("Letzte Cache-Url erreicht, beenden des Prozesses einleiten.");
                                    callback.error(OfflineCacheTask.this);
                                }
                            }
                        }
                    }
                });
                // Page scripts see the interface under the name Android. It is added before
                // loadUrl so that the loaded page has it.
                this.cacheWebView.addJavascriptInterface(new OfflineCacheJavascriptInterface(this.cacheWebView), "Android");
                this.cacheWebView.loadUrl(BaseClass.getInstance().buildBaseUrl(url));
            } else {
                logger.panic("Konnte das Caching der Bib nicht anstoßen, da context -> " + context + ", parent -> " + this.cacheWebView);
            }
        } catch (Exception e) {
            // An exception during setup is only logged, so the callback hears nothing in that
            // case.
            logger.error(e);
        }
    }

    private void preparePathAndStartDownload(Context context, String ressourceUrl) throws MalformedURLException {
        String filePath;
        // A resource whose address ends with the task's url counts as the page itself and is
        // stored as the index file. For example, with url "epaper", a resource ending in "/epaper"
        // is saved under getIndexFile("epaper"), and anything else is saved under its encoded
        // path.
        if (ressourceUrl.endsWith(url)) {
            filePath = new OfflineCacheUrl().getIndexFile(url);
        } else {
            filePath = MainBrowserOfflineCache.encodePath(ressourceUrl);
        }
        doDownloadAndStore(context, filePath, ressourceUrl);
    }

    /**
     * Erledigt das Downloaden und Speichern der Files
     *
     * @param context  Der Context
     * @param filePath Der Name des Files
     * @param url      Die Url des Files
     */
    private void doDownloadAndStore(Context context, String filePath, String url) {
        // Each resource gets its own unpooled thread, so downloads run at the same time and finish
        // in no fixed order. Failures are logged and never reach the callback.
        new Thread(() -> {
            HttpRequest httpRequest = new HttpRequest();
            httpRequest.setRequestMethod("GET");

            // Images are written by getFile straight into the offline directory. Every other type
            // is read as a stream and written to the directory path joined with filePath by plain
            // string concatenation.
            if (isImageRessource(filePath)) {
                try {
                    httpRequest.getFile(url, MainBrowserOfflineCache.getHtmlDirPath(context), filePath, null, null);
                } catch (Exception e) {
                    logger.error(e);
                }
            } else {
                try {
                    InputStream result = httpRequest.getInputStream(url, null);
                    if (result != null) {
                        FileSystemHelper fileSystemHelper = new FileSystemHelper();
                        fileSystemHelper.writeStringToFile(result, new File(MainBrowserOfflineCache.getHtmlDirPath(context) + filePath));
                    } else {
                        logger.error("Fehler InputStream für url -> " + url);
                    }
                } catch (Exception e) {
                    Logger.getLogger(OfflineCacheTask.class).error("Beim Speichern der Offline-Files trat ein Fehler auf: " +
                            e + ". Für diese File: " + filePath);
                }
            }
        }).start();
    }

    /**
     * Prüft ob ein File ein Image ist
     *
     * @param path Der Name des Files bzw. der Pfad der File
     * @return Ist es ein Image?
     */
    private boolean isImageRessource(String path) {
        // The check uses contains rather than the file ending, so "a.png?v=2" also counts as an
        // image. Null or empty gives false.
        return path != null && !path.isEmpty() && (path.contains(".png") || path.contains(".jpg") || path.
                contains(".gif") || path.contains(".ico"));
    }

    /**
     * Adds nothing to its base class apart from being bound to the cache browser.
     */
    private static class OfflineCacheJavascriptInterface extends BaseJavascriptInterface {

        public OfflineCacheJavascriptInterface(FcmsBrowser webView) {
            super(webView);
        }
    }
}
