/*
 * Drives the app's main web view. It binds the web view and its pull-to-refresh container from the
 * activity, loads URLs, shows an offline dialog once, and reacts to framework events and to back
 * navigation. initUi must run first, because loadContent, onEvent, onRefresh and the back handling
 * all work on the webView and pull fields it fills. View changes caused by events are posted to
 * the main looper, and the refresh spinner is cleared shortly after each pull-triggered reload.
 */
package de.pelsavia.framework.module.mainbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;

import de.pelsavia.framework.bootstrap.IEventDistributor;
import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.core.MainActivity;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.mainbrowser.layout.MainWebChromeClient;
import de.pelsavia.framework.module.mainbrowser.layout.MainWebView;
import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebView;
import de.pelsavia.framework.module.mainbrowser.utilities.MainBrowserJavaScriptInterface;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.StringUtilities;
import de.pelsavia.framework.utility.device.Device;
import de.pelsavia.framework.utility.ui.AlertDialogHandler;
import de.pelsavia.framework.utility.ui.OfflineUserFeedback;
import de.pelsavia.framework.utility.web.JavaScriptInvoke;
import de.pelsavia.framework.utility.web.UrlLoader;
import de.pelsavia.webapp.oon.R;

public class MainBrowser extends BasicClass implements SwipeRefreshLayout.OnRefreshListener {
   
   private Activity act = null;
   /**
    * Set once the offline dialog has been shown, so later loadContent calls on this object skip
    * it.
    */
   private boolean offlineDialogShown = false;
   ViewGroup pull = null;
   MainWebView webView = null;   
   
   public MainBrowser(Activity a){
      this.act = a;
   }
   
   /**
    * Looks up both views by id. The web view gets a JavaScript bridge registered under the name
    * Android, which page scripts reach through that global object, and then receives the shared
    * default settings.
    */
   public void initUi(){
      webView = (MainWebView) act.findViewById(R.id.mainWebView);
      pull = (ViewGroup) act.findViewById(R.id.webView_pull);
      
      webView.addJavascriptInterface(
            new MainBrowserJavaScriptInterface((MainActivity) act, webView),
            "Android");

      BaseWebView.setDefaultSettings(webView.getSettings(), act);
   }
   
   public void skipEpaperPage() {
      BaseWebView.skipEpaperPage(webView);
   }

   /**
    * Returns false only for an unsupported type; the type passes when the string "url" contains
    * it, so "url" is accepted and "html" is rejected. A supported call then takes exactly one of
    * three paths. The first call made while offline shows the dialog and loads nothing. The value
    * "reload" reloads the current page. Any other value is loaded as a URL through UrlLoader.
    */
   public boolean loadContent(String type, final String value){
      boolean supported = true;
      
      if (!"url".contains(type)) {
         getLogger().error("Der Type '" + type + "' wird nicht unterstützt");
         supported = false;
      } else {
         // Only a SwipeRefreshLayout container gets this object as its refresh listener;
         // configureSwipe then decides whether pulling is enabled.
         if(pull instanceof SwipeRefreshLayout){
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) pull;
            swipe.setOnRefreshListener(this);
            configureSwipe(swipe);
         }         
         
         if (!GlobalState.getInstance().isOnline() && !offlineDialogShown) {
            AlertDialog dialog2 = AlertDialogHandler.getSimpleAlertDialog(act, act.getString(R.string.app_start_offline_titel_dialog),
                  StringUtilities.replaceStringPattern(act.getString(R.string.message_offline_start_dialog), "bibliothek_reg", act.getString(R.string.final_name_bibliothek)),
                  act.getString(R.string.app_start_apply_dialog), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Confirming ends the process when offline caching is off. Otherwise the
                        // web view loads the cached epaper URL from the properties.
                        if (!FcmsProperties.getInstance().getBool(
                              "offlineCache")) {
                           System.exit(0);
                        } else {
                           webView.loadUrl(FcmsProperties.getInstance()
                                 .getString("offlineCache.urls.epaper"));
                        }
                     }
                  });
            dialog2.show();
            
            offlineDialogShown = true;
         }

         else if ("reload".equals(value)) {
            // While offline, the reload is replaced by user feedback and the current page stays as
            // it is.
            if (!GlobalState.getInstance().isOnline()) {
               OfflineUserFeedback.show(webView.getContext());
            } else {
               new UrlLoader().handleUrl(webView, webView.getUrl());
            }
         }
                
         else {
            new UrlLoader().handleUrl(webView, value);
         }
      }
      
      return supported;
   }

   private void configureSwipe(SwipeRefreshLayout swipe) {
      getLogger().info("configureSwipe");
      
      // Pull-to-refresh is enabled only on smartphones that have the mainbrowser.pullToRefresh
      // property set. In every other case it is disabled, so a tablet never refreshes by pulling.
      if(Device.getInstance().isSmartphone() && FcmsProperties.getInstance().getBool("mainbrowser.pullToRefresh")){
         swipe.setEnabled(true);      
         swipe.setColorSchemeResources(
               R.color.mainColor,
               R.color.color_actionbar,
               R.color.mainColor,
               R.color.color_actionbar);
      } else {
         swipe.setEnabled(false);
      }
   }

   /**
    * Ignores every event until initUi has set the web view. The two pull-to-refresh events toggle
    * the container on the main looper, and they are skipped while pull is null.
    */
   public void onEvent(final IEventDistributor.Event event) {
      if (webView == null) {
         getLogger().debug(
               "Es ist keine WebView innerhalb der MainBrowser-View vorhanden");
      } else {
         if (event == IEventDistributor.Event.OpenLocateSelector) {
            webView.loadUrl(JavaScriptInvoke.locate());
         } else if (event == IEventDistributor.Event.PullToRefreshEnable) {
            if (pull != null) {
               new Handler(Looper.getMainLooper()).post(new Runnable() {
                  public void run() {
                     getLogger().debug("Enable Pull-To-Refresh");
                     ((SwipeRefreshLayout) pull).setEnabled(true);
                  }
               });
            }
         } else if (event == IEventDistributor.Event.PullToRefreshDisable) {
            if (pull != null) {
               new Handler(Looper.getMainLooper()).post(new Runnable() {
                  public void run() {
                     getLogger().debug("Disable Pull-To-Refresh");
                     ((SwipeRefreshLayout) pull).setEnabled(false);
                  }
               });
            }
         } else if (event == IEventDistributor.Event.TriggerHtmlNavigation) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
               public void run() {
                  webView.loadUrl(JavaScriptInvoke.triggerHtmlNavigation());
               }
            });
         } else if(event == IEventDistributor.Event.LocationPermissionGranted){
            getLogger().debug("LocationPermissionGranted");
            
            // Forwards the granted location permission to the chrome client so that it runs its
            // geolocation callback. Nothing happens when the client is null.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
               public void run() {
                  MainWebView mainWebView = webView;
                  MainWebChromeClient webChromeClient_2 = mainWebView.getWebChromeClient_2();
                  if(webChromeClient_2 != null){
                     webChromeClient_2.triggerGeolocationCallback();
                  }
               }
            });
         }
      }
   }

   /**
    * Reloads the web view and clears the refresh spinner 300 ms later on the main looper. A
    * missing container is logged as a panic, while a missing web view is logged only at debug
    * level.
    */
   @Override
   public void onRefresh() {
      if(pull == null){
         getLogger().panic("Es ist keine Pull-to-Refresh-View vorhanden");
      } else if(webView == null){
         getLogger().debug("Es ist keine WebView innerhalb der MainBrowser-View vorhanden");
      } else {
         webView.reload();
         
         new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            public void run() {
               ((SwipeRefreshLayout) pull).setRefreshing(false);
            }
         }, 300L);
      }
   }

   /**
    * Returns true when the web view had history and went back, which tells the caller that the
    * back press was consumed. When it returns false, the caller handles the back press.
    */
   public boolean mainBrowserGoBack() {
      boolean webViewHasHistory = false;

      if (webView != null && webView.canGoBack()) {
         webView.goBack();
         webViewHasHistory = true;
      }
      return webViewHasHistory;
   }

   /**
    * Returns null before initUi has run, or when the web view has no second chrome client.
    */
   public MainWebChromeClient getWebChromeClient() {
      return webView == null ? null : webView.getWebChromeClient_2();
   }

}
