/*
 * Opens full screen and loads the site's page for the path in the "galleryBaseData" extra, made
 * absolute by buildBaseUrl, in a web view. Back is passed to goBackInPageOrFinish with that web
 * view.
 */
package de.pelsavia.framework.module.gallery;

import android.os.Bundle;
import android.view.WindowManager;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebView;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.webapp.oon.R;

/**
 * A gallery of the site (fcmsapp://gallery/&lt;path&gt; or fcmsapp://articlepictures/&lt;path&gt;): the site's
 * page at the link's path (the "galleryBaseData" extra), full screen; back goes back in the page, then
 * closes it.
 */
public class GalleryActivity extends BaseActivity {

    private BaseWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // FLAG_FULLSCREEN hides the status bar, and it is set on the window before the content
        // view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gallery_activity);
        super.onCreate(savedInstanceState);
        webView = findViewById(R.id.galleryWebView);
        // The extra holds a path on the site; buildBaseUrl turns it into the full URL that is
        // loaded.
        webView.loadUrl(BaseClass.getInstance().buildBaseUrl(getIntent().getStringExtra("galleryBaseData")));
    }

    @Override
    public void goBack() {
        goBackInPageOrFinish(webView);
    }
}
