/*
 * Decides where a URL requested from a WebView goes. inspect rejects null input, turns the string
 * into a Uri with parseUrl and passes it to handleUrl, which tries one rule after another and
 * stops at the first that applies. A rule either loads the URL in the same WebView or starts
 * another activity through BaseActivity.startActivity, with a numeric code and the URL in an
 * extras map. For fcmsapp URLs it instead runs a native action such as a gallery, sharing, the
 * login layer or a purchase. The branch taken depends on both the URL and the type of activity
 * that owns the WebView.
 */
package de.pelsavia.framework.module.mainbrowser;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.billing.ServiceConnection;
import de.pelsavia.framework.module.billing.InAppCallbackData;
import de.pelsavia.framework.module.billing.PurchaseInitialisationListener;
import de.pelsavia.framework.module.billing.Service;
import de.pelsavia.framework.module.ereader.ui.InteractiveContentLayer;
import de.pelsavia.framework.module.externalbrowser.ExternalBrowserActivity;
import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.ResultCode;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.web.FcmsUri;

import java.util.HashMap;
import java.util.Map;

public class UrlRouter extends BasicClass
{
    /**
     * A null url or webView is logged and ignored, and so is a string that getUri could not turn
     * into a Uri.
     */
    public void inspect(final String url, final WebView webView)
    {
        if(url == null || webView == null) {
            getLogger().panic("Fehler beim Inspizieren der Url: url -> " + url + ", webView -> " + webView);
            return;
        }

        final Uri parsedUri = parseUrl(url, BaseClass.getInstance().getBaseDomainWithScheme(), BaseClass.getInstance().buildBaseUrl(url));
        if(parsedUri == null) {
            getLogger().panic("Fehler beim Inspizieren der Url: parsedUri == null");
            return;
        }

        handleUrl(parsedUri, webView);
    }

    private void handleUrl(final Uri parsedUri, final WebView webView)
    {
        getLogger().debug("handleUrl ( " + parsedUri + ", " + webView + " )");
        // The owning activity type steers several branches; the casts of this context to Activity
        // below assume the WebView lives in an activity.
        Context context = webView.getContext();

        // Branch order matters. fcmsapp URLs are caught first. Any URL with a scheme whose host
        // is not the base domain is taken by the external check. Only the
        // remaining URLs reach the base-domain, epa and overview rules.
        if(checkFcmsAppUrl(parsedUri))
        {
            getLogger().debug("Es handelt sich um eine fcmsapp-Url, daher wird ein native Aktion ausgelöst.");
            handleFcmsAppUrl(parsedUri, context);
        }
        else if(context instanceof ExternalBrowserActivity && parsedUri.isHierarchical()) {
            webView.loadUrl(parsedUri.toString());
        }
        else if(handleAbsoluteExternalUrl(parsedUri, webView)) {
            getLogger().debug("Es handelt sich um eine externe Url, also lade Sie im externen Browser");
        }
        else if(handleBaseDomainUrl(parsedUri, webView)) {
            getLogger().debug("Es handelt sich um die Base-Url, also lade Sie im MainBrowserActivity");
        }
        else if(isEpaPage(parsedUri.toString()))
        {
            getLogger().debug("Es handelt sich um eine epa-Seite...");
            // Loads in place when already in EpaPageBrowserActivity or inside an
            // InteractiveContentLayer; otherwise the current load is stopped and the URL goes to a
            // new activity with code 2012.
            if (context instanceof EpaPageBrowserActivity || isEpaPageRequestedInInteractiveLayer(webView))
            {
                getLogger().debug("..., da wir bereits in der EpaPageBrowserActivitiy sind oder das eine Urlder Lesehilfe ist, einfach laden");
                webView.loadUrl(parsedUri.toString());
            }
            else {
                getLogger().debug("...noch keine EpaPageActivitiy offen, lade sie in der EpaPageBrowserActivity");
                webView.stopLoading();
                Map<String, String> extras = new HashMap<>();
                extras.put("url", parsedUri.toString());
                BaseActivity.startActivity(context, ResultCode.getInstance().getResultCode((Activity)context), 2012, extras);
            }
        }
        else
        {
            getLogger().debug("Es handelt sich nicht um die Startseite, also lade Sie in der OverviewBrowserActivity");
            handleOverViewPageUrl(parsedUri, webView);
        }
    }

    // Prüft, ob die WebView (drei Ebenen tiefer) in einer InteractiveContentLayer (Lesehilfe) liegt
    private boolean isEpaPageRequestedInInteractiveLayer(WebView webView) {
        boolean isEpaPageRequestedInInteractiveLayer = false;
        try
        {
            // Exactly three parents up; a missing parent throws a NullPointerException, caught
            // below, and the answer is then false.
            if(webView.getParent().getParent().getParent() instanceof InteractiveContentLayer) {
                isEpaPageRequestedInInteractiveLayer = true;
            }
        }
        catch (Exception e) {
            getLogger().error(e);
            isEpaPageRequestedInInteractiveLayer = false;
        }

        return isEpaPageRequestedInInteractiveLayer;
    }

    private boolean isEpaPage(String url) {
        return url.matches(".+epa[0-9]+,[0-9]+(.*)*");
    }

    private boolean checkFcmsAppUrl(final Uri parsedUri)
    {
        if(parsedUri.toString().startsWith("fcmsapp://") == true)
        {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Dispatches on the host: gallery and articlepictures compare case-sensitively, settings,
     * login and google.play ignore case. A login URL outside MainBrowserActivity matches no later
     * rule and ends in the panic log.
     */
    private void handleFcmsAppUrl(final Uri parsedUri, final Context context)
    {
        Map<String, String> extras = new HashMap<>();
        if("gallery".equals(parsedUri.getHost()) || "articlepictures".equals(parsedUri.getHost()))
        {
            extras.put("galleryType", parsedUri.getHost());
            extras.put("galleryBaseData", parsedUri.getPath());
            BaseActivity.startActivity(context, ResultCode.getInstance().getResultCode((Activity)context), 2013, extras);
        }
        else if("settings".equalsIgnoreCase(parsedUri.getHost()))
        {
            BaseActivity.startActivity(context, ResultCode.getInstance().getResultCode((Activity)context), 2010, extras);
        }
        else if("login".equalsIgnoreCase(parsedUri.getHost()) && context instanceof MainBrowserActivity)
        {
            MainBrowserActivity mainBrowserActivity = (MainBrowserActivity)context;
            mainBrowserActivity.showLoginLayer();
        }
        else if (isPaymentApi(parsedUri)) {
            triggerPayment(parsedUri, context);
        }
        else if ("shareUrl".equals(parsedUri.getHost()))
        {
            String url = parsedUri.toString();
            int index = url.indexOf('#') + 1;
            String sharedUrl = index > 0 ? url.substring(index) : ""; // The fragment
            if(!TextUtils.isEmpty(sharedUrl)) {
                BaseActivity.shareUrl(context, sharedUrl);
            }
            else {
                getLogger().error("::shareUrl: Kann Url nicht teilen: " + parsedUri.toString());
            }
        }
        else if ("shareText".equals(parsedUri.getHost()))
        {
            // getQueryParameter returns the decoded value, so text=Hallo%20Welt shares Hallo Welt;
            // a missing or empty text is only logged.
            String text = parsedUri.getQueryParameter("text");
            if(!TextUtils.isEmpty(text)) {
                BaseActivity.shareText(context, text);
            }
            else {
                getLogger().error("::shareText: Kann Text nicht teilen: " + parsedUri.toString());
            }
        }
        else
        {
            getLogger().panic("Die Url mit dem fcmsapp-Schema: " + parsedUri + " konnte nicht zugeordnet werden.");
        }
    }

    /**
     * Only a BaseActivity can start a purchase; other contexts, and a type that
     * Service.getItemType maps to null, end with an error toast. callbackUrl is null when absent;
     * the listener gets the activity, the full URI and the callback data.
     */
    private void triggerPayment(Uri uri, Context context)
    {
        getLogger().info("triggerPayment: " + uri.toString());

        if(!(context instanceof BaseActivity))
        {
            SystemInterface.showToast(context, "Fehler Anlegen eines Kaufprozesses.", Toast.LENGTH_LONG);
            return;
        }

        BaseActivity appActivity = (BaseActivity)context;
        final String type = Service.getItemType(uri.getQueryParameter("type"));
        if(type == null)
        {
            getLogger().panic("Konnte keinen Kauf starten, da kein Typ angegeben war, mit der Uri: " + uri);
            SystemInterface.showToast(context, "Fehler Anlegen eines Kaufprozesses.", Toast.LENGTH_LONG);
            return;
        }

        InAppCallbackData callbackData = new InAppCallbackData()
                .setCallbackUrl(uri.getQueryParameter("callbackUrl"))
                .setItemType(type);

        ServiceConnection.runListener(appActivity.getApplicationContext(),
                new PurchaseInitialisationListener(appActivity, uri, callbackData));
    }

    private boolean isPaymentApi(final Uri parsedUri) {
        final String hostString = parsedUri.getHost();
        if (hostString == null) {
            return false;
        }

        return "google.play".equalsIgnoreCase(hostString);
    }

    /**
     * Loads in place in OverviewPageBrowserActivity and in any activity other than
     * MainBrowserActivity; only MainBrowserActivity starts a new activity, with code 2011.
     */
    private void handleOverViewPageUrl(final Uri parsedUri, final WebView webView)
    {
        if(webView.getContext() instanceof OverviewPageBrowserActivity)
        {
            webView.loadUrl(parsedUri.toString());
        }
        else if(webView.getContext() instanceof MainBrowserActivity)
        {
            Map<String, String> extras = new HashMap<>();
            extras.put("url", parsedUri.toString());
            BaseActivity.startActivity(webView.getContext(), ResultCode.getInstance().getResultCode((Activity)webView.getContext()), 2011, extras);
        }
        else
        {
            webView.loadUrl(parsedUri.toString());
        }
    }

    /**
     * Returns true for every base-domain or alternative start URL whatever activity owns the
     * WebView, but only the two activity types below act on it; elsewhere the URL is consumed
     * without loading. From an overview page a new activity is started with code 2000 and the
     * overview activity is finished.
     */
    private boolean handleBaseDomainUrl(final Uri parsedUri, WebView webView)
    {
        final boolean wasHandled = isBaseDomainUrl(parsedUri) || isAltStartingUrl(parsedUri);

        final Activity mainBrowserActivity = (Activity)webView.getContext();
        if(wasHandled)
        {
            if(mainBrowserActivity instanceof OverviewPageBrowserActivity)
            {
                Map<String, String> extras = new HashMap<>();
                extras.put("url", parsedUri.toString());
                BaseActivity.startActivity(mainBrowserActivity, ResultCode.getInstance().getResultCode(mainBrowserActivity), 2000, extras);
                mainBrowserActivity.finish();
            }
            else if(mainBrowserActivity instanceof MainBrowserActivity)
            {
                webView.loadUrl(parsedUri.toString());
            }
        }
        return wasHandled;
    }

    private boolean isBaseDomainUrl(final Uri parsedUri)
    {
        final String schemeSpecificPart = BaseClass.getInstance().getBaseUri().getSchemeSpecificPart();

        final String baseDomain = FcmsUri.removeTrailingSlash(schemeSpecificPart);

        final String parsedDomain = FcmsUri.removeTrailingSlash(parsedUri.getSchemeSpecificPart());

        if(baseDomain.equals(parsedDomain))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Unlike isBaseDomainUrl this compares whole strings, scheme included, and only when the
     * altStartingUrl property is true.
     */
    private boolean isAltStartingUrl(final Uri parsedUri) {

        final String homeUrl = FcmsUri.removeTrailingSlash(BaseClass.getInstance().getHomeUrl());
        final String trimmedUri = FcmsUri.removeTrailingSlash(parsedUri.toString());

        return FcmsProperties.getInstance().getBool("altStartingUrl") && homeUrl.equals(trimmedUri);
    }

    /**
     * An empty string becomes baseDomain, one starting with / becomes urlStartingWithSlash, and
     * anything else is parsed as given, so news/1 stays a Uri without scheme.
     */
    private Uri parseUrl(String urlString, String baseDomain, String urlStartingWithSlash)
    {
        Uri uri = null;
        if(urlString.isEmpty()) {
            uri = getUri(baseDomain);
        } else if(urlString.startsWith("/")) {
            uri = getUri(urlStartingWithSlash);
        } else {
            uri = getUri(urlString);
        }
        return uri;
    }

    /**
     * An exception from Uri.parse is logged and becomes null, which inspect treats as an unusable
     * URL.
     */
    private Uri getUri(final String uriString) {
        try {
            return Uri.parse(uriString);
        } catch (Exception e) {
            getLogger().error(e);
            return null;
        }
    }

    /**
     * A URI without scheme is never external. Any other whose host differs from getBaseDomain is,
     * including hostless ones like mailto:x, whose getHost is null.
     */
    private boolean handleAbsoluteExternalUrl(final Uri parsedUri, final WebView webView)
    {
        boolean handled = false;
        if(parsedUri.getScheme() == null) {
            return handled;
        }
        if(BaseClass.getInstance().getBaseDomain().equals(parsedUri.getHost()) == false)
        {
            handled = true;
            if(webView.getContext() instanceof ExternalBrowserActivity && parsedUri.isHierarchical())
            {
                webView.loadUrl(parsedUri.toString());
            }
            else {
                Map<String, String> extras = new HashMap<>();
                extras.put("url", parsedUri.toString());
                // Without an activity ResultCode cannot be asked, so the fixed value 2000 is
                // passed in its place.
                if(webView.getContext() instanceof Activity)
                {
                    BaseActivity.startActivity(webView.getContext(), ResultCode.getInstance().getResultCode((Activity)webView.getContext()), 2002, extras);
                }
                else
                {
                    BaseActivity.startActivity(webView.getContext(), 2000, 2002, extras);
                }
            }
        }
        return handled;
    }
}
