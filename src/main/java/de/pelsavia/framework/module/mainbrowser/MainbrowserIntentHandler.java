/*
 * Chooses what MainBrowserActivity loads from the extras of its current Intent. onStartUp gives
 * the first url: the "url" extra, or the home url when there is no intent, no extras or no such
 * extra. onResume checks the extras in a fixed order of priority: e-reader url, ePaper push,
 * breaking-news push, url handed over by a login screen, then a plain url. Each handled case
 * replaces the activity's intent with an empty one. ePaper pushes that carry a real id first ask
 * whether to turn off automatic downloads.
 */
package de.pelsavia.framework.module.mainbrowser;

import android.content.Context;
import android.content.Intent;

import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.framework.module.push.autodownload.AutoDownloadDeactivator;
import de.pelsavia.framework.module.push.counting.PushCountingWebService;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.ui.AlertDialogHandler;
import de.pelsavia.webapp.oon.R;

public class MainbrowserIntentHandler {

    public String onStartUp(final Intent intent) {
        // Example: an intent whose extras hold no "url" key falls back to the home url.
        if(intent==null || intent.getExtras() == null || intent.getExtras().getString("url") == null){
           return BaseClass.getInstance().getHomeUrl();
        }else{
            return intent.getExtras().getString("url");
        }
    }

    public void onResume(final MainBrowserActivity screen){
        if(screen != null && screen.getIntent() != null){
            final Intent intent = screen.getIntent();
           if(intent.getExtras() != null) {

               // case it was urlFromEreader
               if (intent.getStringExtra("urlFromEreader") != null) {
                   screen.loadContent("url",intent.getStringExtra("urlFromEreader"));
                   // Swapping in an empty Intent keeps a later onResume from loading the same
                   // content again.
                   screen.setIntent(new Intent());
               }

               // ePaper update or download push
               else if ("epaperUpdate".equalsIgnoreCase(intent.getExtras().getString("type"))
                       || "epaperDownload".equalsIgnoreCase(intent.getExtras().getString("type"))) {

                   // case ePaperId was set and not -1 this means it was an ePaper push
                   if (intent.getExtras().getString("ePaperId") != null && !intent.getExtras().getString("ePaperId").equals(String.valueOf(-1))) {
                       showAutoDownloadDeactivationDialog(intent, screen);
                   } else {
                       // otherwise load the alternative url
                       screen.loadContent("url",BaseClass.getInstance().buildBaseUrl(intent.getExtras().getString("alternativeUrl")));
                   }
                   screen.setIntent(new Intent());
                   // case it was an breaking News push
               } else if ("breakingNews".equalsIgnoreCase(intent.getExtras().getString("type"))) {
                   // The pushed url is loaded as it is, with no base url added, unlike the ePaper
                   // and login cases.
                   screen.loadContent("url",intent.getExtras().getString("pushedUrl"));

                   // mark breaking news push as opened
                   new PushCountingWebService().setOpened(screen.getApplicationContext(), intent.getExtras().getString("pushId"));

                   screen.setIntent(new Intent());

                   // case it was an 'async' load form screen like login/forgotPw/registration etc.
               } else if (intent.getExtras().getString("urlToLoadInMainBrowser") != null) {

                   final String urlToLoad = intent.getExtras().getString("urlToLoadInMainBrowser");
                   screen.loadContent("url",BaseClass.getInstance().buildBaseUrl(urlToLoad));
                   screen.setIntent(new Intent());
               }else if(intent.getExtras().getString("url") != null){
                   screen.loadContent("url",intent.getExtras().getString("url"));
                   screen.setIntent(new Intent());
               }  else{
                   // Extras that match no case are only logged, and the intent is kept as it is.
                   Logger.getLogger(this).error("Keine Zuordnung durch den Intent möglich");
               }
           }
        }else{
            Logger.getLogger(this).error("Konnte in onResume den Intent nicht handeln");
        }
    }

    /**
     * Only called from the ePaper branch of onResume, so the type matches one of the two cases
     * below and the title and message are always filled.
     */
    private void showAutoDownloadDeactivationDialog(final Intent intent, final Context context) {

        final String ePaperId = intent.getExtras().getString("ePaperId");
        String title = "";
        String message = "";

        if("epaperDownload".equalsIgnoreCase(intent.getExtras().getString("type"))){

            title= context.getResources().getString(R.string.auto_download_diaglog_title_unsubscribe);
            message=context.getResources().getString(R.string.auto_download_diaglog_message_unsubscribe);

        } else if("epaperUpdate".equalsIgnoreCase(intent.getExtras().getString("type"))){

            title= context.getResources().getString(R.string.auto_epaperUpdate_diaglog_title_unsubscribe);
            message = context.getResources().getString(R.string.auto_epaperUpdate_success_message_unsubscribe);
        }

        // "OK" turns off automatic download for this ePaper id and closes the dialog. "Nein" just
        // closes it.
        AlertDialogHandler.getExtendedAlertDialog(context,title,message,"OK","Nein", (dialog, which) -> {

            new AutoDownloadDeactivator().deactivate(context,ePaperId);

            dialog.dismiss();
        }, (dialog, which) -> {
            dialog.dismiss();
        }).show();
    }
}
