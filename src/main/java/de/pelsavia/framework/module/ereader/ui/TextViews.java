/*
 * Styles and places the text views of each slider thumbnail and switches their colours to mark the
 * current page. configureTextViews() and the getLP methods set up a thumbnail's page numbers and
 * section name relative to its image. fillMapOfTextViews() then collects every thumbnail's text
 * views by page number from the scroller's gallery, and the two colour methods work on that map.
 * The map holds the views themselves, so it has to be filled again whenever the gallery's
 * thumbnails are rebuilt.
 */
package de.pelsavia.framework.module.ereader.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.pelsavia.webapp.oon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The texts of the slider's thumbnails: the section's name above the thumbnail, the printed page number
 * (two for a panorama page) at its bottom corners, and their colours for the current page and the others.
 */
public class TextViews {

	private final Context context;
	/**
	 * Keys are page numbers counted from 1; each value holds all TextView children of that
	 * thumbnail, in child order.
	 */
	private final Map<Integer, List<TextView>> textViewsOfPage = new HashMap<Integer, List<TextView>>();

	public TextViews(Context context) {
		this.context = context;
	}

	public void configureTextViews(TextView pageNumber, TextView panoramaPageNumber, TextView ressortName, int showingNumber,
			boolean isPanorama) {
		style(pageNumber);
		// The panorama number view is styled even for a single page; it just gets no text here.
		style(panoramaPageNumber);
		style(ressortName);
		pageNumber.setText(String.valueOf(showingNumber));
		if (isPanorama) {
			// A panorama shows two printed pages, so its right-hand number is one more, for
			// example 12 and 13.
			panoramaPageNumber.setText(String.valueOf(showingNumber + 1));
		}
	}

	public void setRessortString(String ressort, TextView ressortName) {
		// A null section gives an empty label.
		ressortName.setText(ressort == null ? "" : ressort);
		// A single line keeps a long section name from wrapping above the thumbnail.
		ressortName.setSingleLine(true);
	}

	public RelativeLayout.LayoutParams getLPForRessortName(TextView ressortName, boolean isPanorama, int imageId) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ABOVE, imageId);
		// A panorama's name is centred in the thumbnail; otherwise it starts at the image's left
		// edge.
		if (isPanorama) {
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else {
			lp.addRule(RelativeLayout.ALIGN_LEFT, imageId);
		}
		return lp;
	}

	public RelativeLayout.LayoutParams getLPForPageNumber(int imageId) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, imageId);
		// The page number sits under the image at its left edge; a panorama's second number goes
		// under the right edge (getLPForPanoramaPageNumber).
		lp.addRule(RelativeLayout.ALIGN_LEFT, imageId);
		return lp;
	}

	public RelativeLayout.LayoutParams getLPForPanoramaPageNumber(int imageId) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, imageId);
		lp.addRule(RelativeLayout.ALIGN_RIGHT, imageId);
		return lp;
	}

	/** Collects the text views of each thumbnail (page n is the gallery's child n - 1). */
	public void fillMapOfTextViews(int numberOfThumbnails, Scroller scroller) {
		// Cleared first so pages of an earlier gallery do not remain.
		textViewsOfPage.clear();
		for (int i = 0; i < numberOfThumbnails; i++) {
			ViewGroup thumbnail = scroller.getChildOfGallery(i);
			List<TextView> texts = new ArrayList<TextView>();
			for (int j = 0; j < thumbnail.getChildCount(); j++) {
				View child = thumbnail.getChildAt(j);
				if (child instanceof TextView) {
					texts.add((TextView) child);
				}
			}
			// Child i is page i + 1, so the first thumbnail's texts are stored under 1.
			textViewsOfPage.put(i + 1, texts);
		}
	}

	public void setAllTextviewsToInactive() {
		// Every collected text gets the inactive colour; calling this before
		// setCertainTextviewsToActive leaves only one page highlighted.
		for (List<TextView> texts : textViewsOfPage.values()) {
			for (TextView text : texts) {
				text.setTextColor(context.getResources().getColor(R.color.slider_text));
			}
		}
	}

	public void setCertainTextviewsToActive(int page) {
		List<TextView> texts = textViewsOfPage.get(page);
		// A page not in the map, such as 0 or one past the last thumbnail, changes nothing.
		if (texts != null) {
			for (TextView text : texts) {
				text.setTextColor(context.getResources().getColor(R.color.slider_text_aktiv));
			}
		}
	}

	private void style(TextView text) {
		// getDimension returns pixels, hence COMPLEX_UNIT_PX.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.slider_text_size));
		text.setTextColor(context.getResources().getColor(R.color.slider_text));
		text.setGravity(Gravity.CENTER);
	}
}
