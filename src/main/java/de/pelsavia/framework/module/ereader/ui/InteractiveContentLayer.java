/*
 * Builds a shaded, clickable full-size overlay holding an inset panel with a close button and a
 * framed web view, attaches it to a given parent and loads a URL in it. show() creates the panel,
 * adds the shared close button, anchors the frame below that button by its id, and only then
 * attaches the layer and starts loading, so it is meant to run once per instance. close() detaches
 * the layer from whatever parent holds it. SearchLayer reuses addCloseButton() for its own header.
 */
package de.pelsavia.framework.module.ereader.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.pelsavia.webapp.oon.R;

/**
 * The reading aid over the reader: a panel with a close button and, two levels inside it, a web view
 * with an article's page (links load in place). Tagged R.string.overlay while it is shown.
 */
public class InteractiveContentLayer extends RelativeLayout {

	public InteractiveContentLayer(Context context) {
		super(context);
		setTag(getResources().getString(R.string.overlay));
		setBackgroundColor(getResources().getColor(R.color.layer_shade));
		// A clickable view consumes touches, so taps on the shaded margin stay on the layer and
		// never reach the reader underneath.
		setClickable(true);
	}

	/** Lays the layer over the parent and loads the URL. */
	public void show(ViewGroup parent, String url) {
		RelativeLayout panel = new RelativeLayout(getContext());
		panel.setBackgroundColor(getResources().getColor(R.color.layer_background));
		// The frame's BELOW rule refers to this button's id, so the button has to sit in the same
		// panel as the frame.
		addCloseButton(panel, v -> close());
		int padding = (int) getResources().getDimension(R.dimen.layer_padding);

		FrameLayout frame = new FrameLayout(getContext());
		WebView webView = new WebView(getContext());
		// A plain WebViewClient makes followed links load inside this web view instead of being
		// handed to another app.
		webView.setWebViewClient(new WebViewClient());
		frame.addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LayoutParams frameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Placing the frame below the close button keeps the page from covering it.
		frameParams.addRule(BELOW, R.id.layer_close);
		panel.addView(frame, frameParams);

		LayoutParams panelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The margin leaves a band of the shade colour visible around the panel.
		panelParams.setMargins(padding, padding, padding, padding);
		addView(panel, panelParams);
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		webView.loadUrl(url);
	}

	/** Adds a layer's close button (R.id.layer_close) at the parent's top right. */
	static void addCloseButton(RelativeLayout parent, View.OnClickListener onClose) {
		TextView close = new TextView(parent.getContext());
		// Both this layer and SearchLayer point their BELOW rules at this fixed id, so a parent
		// should hold only one such button.
		close.setId(R.id.layer_close);
		close.setText(R.string.layer_close);
		// getDimension already returns pixels, so the size is passed as COMPLEX_UNIT_PX to avoid
		// scaling it a second time.
		close.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getResources().getDimension(R.dimen.text_small));
		int padding = (int) parent.getResources().getDimension(R.dimen.layer_padding);
		close.setPadding(padding, padding, padding, padding);
		close.setOnClickListener(onClose);
		LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// With only a right-alignment rule and no vertical rule, the button sits at the top right
		// of the parent.
		closeParams.addRule(ALIGN_PARENT_RIGHT);
		parent.addView(close, closeParams);
	}

	public void close() {
		// Removes the layer only while it is attached to a ViewGroup, so calling close() twice, or
		// before show(), does nothing.
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
