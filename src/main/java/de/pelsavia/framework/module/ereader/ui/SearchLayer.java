/*
 * Shows the site's search results for a text in a web view over the reader and turns taps on
 * article links into a jump inside the reader. The constructor only stores the URL, text and
 * controller. initLayoutToAdd() builds the close button and results view, turns the interactive
 * layer off, attaches itself to the controller and registers with the main reader layer before
 * loading. closeAndResetting() detaches it, unregisters it and turns the interactive layer back
 * on.
 */
package de.pelsavia.framework.module.ereader.ui;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import de.pelsavia.webapp.oon.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The site's full-text search over the reader (ereader.searchUrl with the text as q). A hit links to an
 * article's page (…epa<issue>,<media>…): the reader then shows the page the media is on and marks the
 * text there. Tagged R.string.overlay while it is shown.
 */
public class SearchLayer extends RelativeLayout {

	/**
	 * The whole link must match; group 1 is the number after the comma, for example "…/epa123,456"
	 * gives 456.
	 */
	private static final Pattern ARTICLE = Pattern.compile(".+epa[0-9]+,([0-9]+).*");

	private final String url;
	private final String text;
	private final EreaderFlipController controller;

	public SearchLayer(Context context, String url, String text, EreaderFlipController controller) {
		super(context);
		this.url = url;
		this.text = text;
		this.controller = controller;
		setTag(getResources().getString(R.string.overlay));
		setBackgroundColor(getResources().getColor(R.color.layer_background));
		setClickable(true);
	}

	public void initLayoutToAdd() {
		InteractiveContentLayer.addCloseButton(this, v -> closeAndResetting());

		WebView results = new WebView(getContext());
		results.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				Matcher article = ARTICLE.matcher(link);
				if (!article.matches()) {
					// Any other link loads in the results view as usual.
					return false;
				}
				controller.openSearchLayer(text, Integer.valueOf(article.group(1)));
				// Returning true stops the web view from loading the article page itself.
				return true;
			}
		});
		LayoutParams resultsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		resultsParams.addRule(BELOW, R.id.layer_close);
		addView(results, resultsParams);

		// The interactive layer stays off while the search covers the reader; closeAndResetting()
		// turns it on again.
		controller.disableInteractiveLayer();
		controller.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		controller.getMainEreaderLayer().setSearchLayer(this);
		// appendQueryParameter encodes the text, so spaces and ampersands reach the site intact,
		// and it adds q after any parameters the URL already has.
		results.loadUrl(Uri.parse(url).buildUpon().appendQueryParameter("q", text).build().toString());
	}

	public void closeAndResetting() {
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		// Unregistering clears the main layer's reference, so it no longer treats this layer as
		// shown.
		controller.getMainEreaderLayer().setSearchLayer(null);
		controller.enableInteractiveLayer();
	}
}
