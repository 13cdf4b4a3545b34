/*
 * Handles the browser's UI-level events: it sends page console messages to the logger, answers
 * geolocation prompts and turns requests for new windows into navigation on the opening view. A
 * geolocation prompt is either granted at once, or kept in origin and callback until
 * triggerGeolocationCallback is called after the runtime permission flow. A new window is never
 * shown; its URL is handed to UrlLoader together with the original view.
 */
package de.pelsavia.framework.module.mainbrowser.skeleton;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.utility.ui.AlertDialogHandler;
import de.pelsavia.framework.utility.web.UrlLoader;
import de.pelsavia.webapp.oon.R;

/**
 * Custom WebChromeClient
 */
public class BaseWebChromeClient extends WebChromeClient {

    /**
     * Hold the most recent geolocation prompt so that triggerGeolocationCallback can answer it
     * later. They are never cleared.
     */
    private String origin = null;
    private GeolocationPermissions.Callback callback = null;

    /**
     * Must be an Activity whenever location permission is missing, because
     * onGeolocationPermissionsShowPrompt casts it.
     */
    private Context context;

    public BaseWebChromeClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // DEBUG goes to debug, ERROR and WARNING go to error with the line and source, and every
        // other level goes to info.
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.DEBUG) {
            getLogger().debug("JS.debug: " + consoleMessage.message());
        } else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR || consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.WARNING) {
            getLogger().error("JavaScript-Fehler in Zeile " + consoleMessage.lineNumber() + " von " + consoleMessage.sourceId());
            getLogger().error(consoleMessage.message());
        } else {
            getLogger().info("JS.info: " + consoleMessage.message());
        }
        // Returning true marks the message as handled by this client.
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        this.origin = origin;
        this.callback = callback;

        // Without permission, a dialog explains the request, and only its OK button starts the
        // system request with code 1000. The stored callback is then answered through
        // triggerGeolocationCallback.
        if (!BaseActivity.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            BaseActivity.requestPermission((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION,
                    AlertDialogHandler.getSimpleAlertDialog(context,
                            context.getResources().getString(R.string.label_name) + " informiert:",
                            "Um den Inhalt der App besser auf Sie abstimmen zu können, würden die App im " +
                                    "nächsten Schritt gerne Ihren Standort ermitteln.", "OK", (dialog, which) -> {
                        dialog.dismiss();
                        BaseActivity.doPermissionRequest((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                1000);
                    }), 1000);
        } else {
            getLogger().info("Es ist entweder ein Pre M Gerät oder die Permission wurde vorher erteilt, daher wird kein Request auf die Permissionfreigabe benötigt.");
            // Grants access for this origin without letting WebView remember it, so later requests
            // prompt again.
            callback.invoke(origin, true, false);
        }
    }

    public void triggerGeolocationCallback() {
        getLogger().debug("triggerGeolocationCallback");

        // Does nothing until a prompt has been stored. Because the fields stay set, every further
        // call grants the last origin again.
        if (origin != null && callback != null) {
            this.callback.invoke(origin, true, false);
        }
    }

    @Override
    public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        getLogger().debug("onCreateWindow");
        final WebView originalWebView = view;
        originalWebView.stopLoading();

        // This view never shows content. Its client passes every URL except about:blank to
        // UrlLoader on the opener, and stops its own load in every case.
        FcmsBrowser newWebView = new FcmsBrowser(view.getContext());
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView newView, String url, Bitmap favicon) {
                if (!"about:blank".equals(url)) {
                    new UrlLoader().handleUrl(originalWebView, url);
                }
                newView.stopLoading();
            }
        });

        // On API levels above P, a tapped link is read from the opener's hit test and handled
        // directly, and the new view goes unused. Otherwise WebView receives the new view through
        // the transport, and its first navigation is routed as described above.
        WebView.HitTestResult result = view.getHitTestResult();
        int type = result.getType();
        String data = result.getExtra();

//        Prüfe, ob es sich um einen Link handelt
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            if (!"about:blank".equals(data)) {
                new UrlLoader().handleUrl(originalWebView, data);
            }
        } else {
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
        }
        // Always true, so WebView treats a window as created even in the link branch, where
        // resultMsg is never sent.
        return true;
    }

    /**
     * Hole den Logger
     *
     * @return Der Logger
     */
    protected Logger getLogger() {
        return Logger.getLogger(this);
    }
}
