/*
 * Shows a web view screen whose title and start url come from the launching intent's extras. The
 * web view gets default settings, a client that passes every link to UrlLoader, a JavaScript
 * bridge named Android, and a chrome client that turns page alerts into toasts. The start url is
 * then handed to UrlLoader, and for web addresses the screen closes at once.
 */
package de.pelsavia.framework.module.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Toast;

import butterknife.BindView;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebChromeClient;
import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebView;
import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebViewClient;
import de.pelsavia.framework.module.mainbrowser.skeleton.FcmsBrowser;
import de.pelsavia.framework.utility.web.BaseJavascriptInterface;
import de.pelsavia.framework.utility.web.UrlLoader;
import de.pelsavia.webapp.oon.R;

public class WebViewActivity extends BaseActivity {

    @BindView(R.id.webView)
    BaseWebView webView;

    private String url = "";
    private String title = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and the intent extras are set up before the base class's onCreate runs, so
        // both already exist while it runs. The title is applied only after initToolbar.
        setContentView(R.layout.activity_web_view);

        initData();

        super.onCreate(savedInstanceState);

        initToolbar();

        setTitle(title);
        initWebView();
    }

    private void initData() {
        Intent intent = getIntent();

        if (intent != null) {
            Bundle extras = intent.getExtras();

            if (extras != null) {
                // Bundle.getString gives null for a missing key, which replaces the empty-string
                // defaults.
                url = extras.getString("url");
                title = extras.getString("title");
            }
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        BaseWebView.setDefaultSettings(webView.getSettings(), this);

        webView.setWebViewClient(new BaseWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                getLogger().debug("shouldOverrideUrlLoading(" + url + ")");
                // The loader's boolean goes straight back to the WebView, and true stops the
                // WebView from loading the url itself.
                return new UrlLoader().handleUrl(view, url);
            }
        });

        // Page scripts reach this object under the global name Android.
        webView.addJavascriptInterface(new JavascriptInterface(webView), "Android");

        webView.setWebChromeClient(new BaseWebChromeClient(this) {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
                // Returning true marks the alert as handled, so the WebView shows no dialog of its
                // own; the toast is all the user sees. Confirming lets the page's script go on.
                result.confirm();
                return true;
            }
        });


        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String url = extras.getString("url");

                if (!TextUtils.isEmpty(url)) {

                    new UrlLoader().handleUrl(webView, url);

                    if (url.startsWith("http") || url.startsWith("www.")) {
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void goBack() {
        finish();
    }

    private static class JavascriptInterface extends BaseJavascriptInterface {

        /**
         * The constructor adds nothing: it only hands the FcmsBrowser, here the bound web view, to
         * the base class.
         */
        private JavascriptInterface(FcmsBrowser activity) { super(activity); }
    }

}
