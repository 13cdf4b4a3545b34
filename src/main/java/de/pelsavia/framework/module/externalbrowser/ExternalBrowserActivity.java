/*
 * Loads the URL from the "url" intent extra in a web view, titles the toolbar with that URL's
 * host, and adds a toolbar action that hands the web view's current URL to ExternalBrowser. Back
 * is passed to goBackInPageOrFinish with this web view.
 */
package de.pelsavia.framework.module.externalbrowser;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebView;
import de.pelsavia.webapp.oon.R;

/**
 * Shows a page of another site (the "url" extra) inside the app, below a toolbar with its host; its
 * links stay here, and the toolbar opens the page in the device's browser.
 */
public class ExternalBrowserActivity extends BaseActivity {

    /**
     * Item id added in onCreateOptionsMenu and checked in onOptionsItemSelected.
     */
    private static final int OPEN_IN_BROWSER = 1;

    private BaseWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.external_browser_activity);
        super.onCreate(savedInstanceState);
        initToolbar();
        webView = findViewById(R.id.externalWebView);
        String url = getIntent().getStringExtra("url");
        // A missing extra leaves the title empty instead of parsing null.
        setTitle(url == null ? "" : Uri.parse(url).getHost());
        webView.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, OPEN_IN_BROWSER, Menu.NONE, R.string.external_browser_open)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == OPEN_IN_BROWSER) {
            // Passes the web view's current URL, so a page reached through a link opens, not only
            // the first one.
            ExternalBrowser.openInExternalBrowser(this, webView.getUrl());
            return true;
        }
        // Other items, such as the toolbar's home button, go to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void goBack() {
        goBackInPageOrFinish(webView);
    }
}
