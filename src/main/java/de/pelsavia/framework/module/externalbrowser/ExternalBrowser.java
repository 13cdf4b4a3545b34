package de.pelsavia.framework.module.externalbrowser;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.ResultCode;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.webapp.oon.R;

import java.util.HashMap;
import java.util.Map;

public class ExternalBrowser extends BasicClass {

   private Context context = null;

   public ExternalBrowser(Context context) {
      this.context = context;
   }

   /**
    * Returns true once the activity start has been issued without an exception escaping. It
    * returns false for a null context, a null URL or an empty URL.
    */
   public boolean openInExternalWebView(Context context, String url) {
      boolean successful = false;

      getLogger().debug("openInExternalWebView ( " + context + ", " + url + " )");

      if (context != null && url != null) {
         if (url.isEmpty()) {
            getLogger().error("Die angegebene Url ist leer");
         } else {
            if (url.startsWith("extern://")) {
               url = url.replace("extern://", "http://");
            }

            Map<String, String> data = new HashMap<>();
            data.put("url", url);

            // The cast to Activity or the ResultCode lookup can throw, for example when the
            // context is not an Activity. The catch then starts the same activity with the fixed
            // first code 2000 instead of the looked-up one.
            try {
               BaseActivity.startActivity(context, ResultCode.getInstance()
                     .getResultCode((Activity) context), 2002,
                     data);
            } catch (Exception e) {
               getLogger().error(e);

               BaseActivity.startActivity(context, 2000,
                     2002, data);
            }

            successful = true;
         }
      } else {
         getLogger().panic(
               "Konnte Url nicht in externe Webview laden: context -> " + context
                     + ", url -> " + url);
      }

      return successful;
   }

   protected static void openInExternalBrowser(Context context, String url) {
      Logger.getLogger(ExternalBrowser.class).info(
            "openInExternalBrowser ( " + context + ", " + url);

      // A null context does nothing, and the toast appears only when loadUrlInExternalBrowser
      // reports false.
      if (context != null) {
         if (!BaseActivity.loadUrlInExternalBrowser(context, url)) {
            SystemInterface.showToast(context,
                  context.getResources()
                        .getString(
                              R.string.error_message_intent_gohome_externalWebView),
                  Toast.LENGTH_SHORT);
         }
      }
   }
}
