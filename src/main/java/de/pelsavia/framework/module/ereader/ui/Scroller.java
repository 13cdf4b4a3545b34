package de.pelsavia.framework.module.ereader.ui;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.device.Density;
import de.pelsavia.webapp.oon.R;

/**
 * This class provides some simple methods to interact
 * with the scrollview of the {@link EreaderFlipController} to 
 * achieve clickable thumbnails at the bottom of the e-Paper view.
 */
public class Scroller extends BasicClass {

	/**
	 * The scroll view.
	 */
	private HorizontalScrollView scrollView = null;
	
	/**
	 * Flag if the slider height is calculated.
	 */
	private boolean sliderHeightIsCalculated = false;
		
	/**
	 * This is the whole background of the scroll view.
	 */
	private LinearLayout sliderBackgroundLayer = null;
	
	/**
	 * This is the layer which will contain the individual elements.
	 */
	private LinearLayout sliderGallery = null;
	
	/**
	 * We need a scroll view for our scroller.
	 */
	private Scroller() {
		// Private so that a Scroller always gets its scroll view through the public constructor.
		super();		
	}
	
	/**
	 * Configures the scroll view
	 * @param scrollView the scrollView of the scroller. 
	 */
	public Scroller(HorizontalScrollView scrollView) {
		// The gallery and background layouts still have to be set through their setters before
		// show, hide or addView is called.
		super();
		this.scrollView = scrollView;
	}
	
	/**
	 * Adjusts the slider position to the current highlighted thumbnail. 
	 * @param adjustTo The thumbnail to be highlighted.
	 */
	protected void adjustScroller (final RelativeLayout adjustTo) {

		// Posted with a delay so that the thumbnail's position and width are read after layout has
		// had a chance to run.
		scrollView.postDelayed(new Runnable() {					
		public void run() {

				int halfWidthOfParent = scrollView.getWidth() / 2;
				// Centers the thumbnail: with a view width of 1000 and a thumbnail at left 2300
				// and width 200, this scrolls to 2300 - 500 + 100 = 1900.
				scrollView.scrollTo(adjustTo.getLeft() - halfWidthOfParent + (adjustTo.getWidth() / 2), 0);
			}
			}, 100L);	
	}
	
	/**
	 * Shows the whole scroller.
	 */
	protected void show () {
			scrollView.setVisibility(View.VISIBLE);
			if ( !sliderHeightIsCalculated) {
				// The gallery height is only known after layout, so it is read in a delayed task
				// rather than right here.
				sliderBackgroundLayer.postDelayed(new Runnable() {
					@Override
					public void run() {
						int distance = Density.getInstance().getPixelAsIntBasedOnDensity(1);
						// The background is one density-scaled pixel taller than the gallery.
						int sliderHeight = sliderGallery.getHeight() + distance;

						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, sliderHeight);
						lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						sliderBackgroundLayer.setLayoutParams(lp);
						sliderBackgroundLayer
								.setBackgroundResource(R.drawable.epaper_slider_divider);
						sliderBackgroundLayer.setAlpha(0.8f);

						// The flag is only set once a real height was measured, so a zero height
						// is measured again on the next show.
						if (sliderGallery.getHeight() > 0)
							sliderHeightIsCalculated = true;
					}
				}, 50L);
			}
			// Runs before the delayed task, so the background is visible with its old size until
			// the task adjusts it.
			sliderBackgroundLayer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the whole scroller.
	 */
	protected void hide () {
			scrollView.setVisibility(View.GONE);
			sliderBackgroundLayer.setVisibility(View.GONE);
	}

	/**
	 * Adds a view to the scroller.
	 * @param layoutToAdd the view which will be added.
	 */
	protected void addView(RelativeLayout layoutToAdd) {
		sliderGallery.addView(layoutToAdd);		
	}
	
	/**
	 * Recycles the slider and frees some ram.
	 */
	protected void recycle () {
		// Any failure while clearing is logged, and the gallery reference may then stay set.
		try {
		if (sliderGallery != null) {
			for (int i = 0; i <= sliderGallery.getChildCount(); i++) {
				if (sliderGallery.getChildAt(i) instanceof RelativeLayout) {
					RelativeLayout child = (RelativeLayout) sliderGallery.getChildAt(i);
					child.removeAllViews();
				}
			}
			sliderGallery.removeAllViews();
		}
	// After this, the other gallery accessors fail until a new layout is set.
	sliderGallery = null;
		} catch (Exception e) {
			getLogger().error(e);
		}
	}

	/**
	 * Gets the number of subviews of our scroller.
	 * @return the number of subviews of the scroller
	 */
	protected int getChildNumberOfGallery() {
		return sliderGallery.getChildCount();
	}
	
	/**
	 * Gets the a specific child of our gallery.
	 * @param index the position of the child.
	 * @return child the child of our gallery.
	 */
	protected RelativeLayout getChildOfGallery(int index) {
		// The cast holds because addView only accepts RelativeLayouts. Index is zero-based.
		return (RelativeLayout) sliderGallery.getChildAt(index);
	}

	/**
	 * Sets the embedded linear layout, which will contain the smaller thumbnails.
	 * @param sliderGallery The embedded layout.
	 */
	protected void setEmbeddedLayout(LinearLayout sliderGallery) {
		this.sliderGallery = sliderGallery;
	}
	
	/**
	 * Sets the background layout.
	 * @param sliderBackgroundLayer The layout for the background.
	 */
	protected void setBackgroundLayout(LinearLayout sliderBackgroundLayer) {
		this.sliderBackgroundLayer = sliderBackgroundLayer;
		
	}
	
}
