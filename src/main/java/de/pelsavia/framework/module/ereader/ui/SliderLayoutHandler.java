package de.pelsavia.framework.module.ereader.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.pelsavia.framework.module.ereader.data.EpaperDirFactory;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.BitmapUtils;
import de.pelsavia.framework.utility.FileSystemHelper;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.device.Density;
import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.webapp.oon.R;

import java.io.File;
import java.util.Random;

/**
 * This class provides some simple methods to interact
 * with the view of the {@link EreaderFlipController} to 
 * achieve clickable thumbnail at the bottom of the e-Paper view.
 * It creates the whole scroller and it's smaller elements and also the slider button.
 */
public class SliderLayoutHandler extends BasicClass {

	/**
	 * The {@link EreaderFlipController} to interact with.
	 */
	private EreaderFlipController eReaderFlipController = null;

	/**
	 * The {@link Slider} itself.
	 */
	private Slider slider = null;

	/**
	 * The scroller of the slider
	 */
	private Scroller scroller = null;

	/**
	 * The textViews for the small thumbnails.
	 */
	private TextViews textViews = null;

	/**
	 * The button to open the scroller.
	 */
	private RelativeLayout toogleButton = null;

	/**
	 * Color of active background.
	 */
	private int colorBackgroundActive = 0;

	/**
	 * Color of inactive background.
	 */
	private int colorBackgroundInactive = 0;

	/**
	 * Flag if it is the initial load.
	 */
	private boolean initialLoad = true;

	/**
	 * For configuration.
	 */
	private SliderLayoutHandler() {
		// Private so the handler is always created with a controller and a slider.
		super();
	}

	/**
	 * Configures the layout handler for the slider.
	 * 
	 * @param eReaderFlipController
	 *            An {@link EreaderFlipController} to interact with.
	 * @param slider
	 *            The slider which should be handled.
	 */
	public SliderLayoutHandler(
			EreaderFlipController eReaderFlipController, Slider slider) {
		super();
		this.eReaderFlipController = eReaderFlipController;
		this.slider = slider;
	}

	/**
	 * Starts the configuration of slider layout. Calls the needed methods to configure and fill the slider.
	 */
	public void start() {
		// Must run first, because adding thumbnails needs the scroller and the text views created
		// here.
		initLayout();
		File[] content = getSliderContent();
		// A null list means no thumbnails are added; the user only sees a toast.
		if (content == null) {
			SystemInterface.showToast(eReaderFlipController.getContext(), "Fehler bei Erstellung des Klaviers",
					Toast.LENGTH_LONG);
		}
		else {
			addThumbsToLayout(content);
		}
	}

	/**
	 * Initializes the slider and its layout elements.
	 */
	private void initLayout() {

		HorizontalScrollView scrollView = eReaderFlipController
				.findViewById(R.id.scroller);
		LinearLayout sliderGallery = eReaderFlipController
				.findViewById(R.id.slider_gallery);
		LinearLayout sliderBackgroundLayer = eReaderFlipController
				.findViewById(R.id.slider_background_layer);

		scroller = new Scroller(scrollView);
		scroller.setEmbeddedLayout(sliderGallery);
		scroller.setBackgroundLayout(sliderBackgroundLayer);

		textViews = new TextViews(eReaderFlipController.getContext());

		toogleButton = eReaderFlipController
				.findViewById(R.id.closeButton);

		colorBackgroundActive = eReaderFlipController.getContext()
				.getResources().getColor(R.color.slider_background_aktiv);
		colorBackgroundInactive = eReaderFlipController.getContext()
				.getResources().getColor(R.color.slider_background);
		// If the smartphone height cannot be applied, the failure is logged and the gallery keeps
		// its layout height.
		try {
			float myHeight = eReaderFlipController.getContext().getResources()
					.getDimension(R.dimen.slider_height_smartphone);
			new UiHelperClass().setWidthAndHeight(sliderGallery,
					LayoutParams.MATCH_PARENT, (int) myHeight);
		} catch (Exception e) {
			getLogger().panic(
					"Fehler Klaviererstellung - Anpassung an Smartphones ist fehlgeschlagen.");
		}
		setOnClickListenerForToogleButton();
		// The slider starts closed.
		setLayoutForToogleButton(false);
	}
	
	/**
	 * Sets the {@link OnClickListener} for the slider button.
	 */
	private void setOnClickListenerForToogleButton() {
		toogleButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {
					if (slider == null) {
						getLogger()
								.error("Klavier war nicht initialisert, daher wird es nicht geöffnet");
					} else {
						// Opening only shows the slider; closing also restores the browse buttons
						// and the interactive layer.
						if (!slider.isShown()) {
							//open slider
							slider.showSlider();
						} else {
							//close slider
							slider.hideSlider();
							showBrowseButtons();
							eReaderFlipController.enableInteractiveLayer();
						}
					}
				} catch (Exception e) {
					getLogger().error(e);
				}
			}
		});
	}

	/**
	 * Private method for setting layout, class of the slider button.
	 * 
	 * @param isOpen
	 *            of the slider.
	 */
	private void setLayoutForToogleButton(boolean isOpen) {
		// Hidden while its layout params are replaced and shown again at the end.
		toogleButton.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (!isOpen) {
			// Closed: sits at the bottom of the parent. Open: sits directly above the scroller.
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else {
			lp.addRule(RelativeLayout.ABOVE, R.id.scroller);
		}
		setImageViewSrc(isOpen);
		setTextContent(isOpen);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		int marginRight = (int) toogleButton.getContext().getResources()
				.getDimension(R.dimen.slider_closeButton_marginRight);
		lp.setMargins(0, 0, marginRight, 0);
		int backgroundColor = toogleButton.getContext().getResources()
				.getColor(R.color.slider_closebutton_background);
		toogleButton.setBackgroundColor(backgroundColor);
		toogleButton.setClickable(true);
		toogleButton.setLayoutParams(lp);
		toogleButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Gets the content of the slider.
	 * 
	 * @return the pictures which _should_ be shown in the slider.
	 */
	private File[] getSliderContent() {
		// Null is returned for an empty path, a missing file list or any exception; the caller
		// treats null as failure.
		File[] sortedFiles = null;
		try {
			String myPathToThumbs = new EpaperDirFactory()
					.getEpaperThumbnailDir(eReaderFlipController.getEcontroller()
							.getEpaper().getId());
			if (myPathToThumbs == null || myPathToThumbs.isEmpty()) {
				getLogger().panic(
						"Fehler Klaviererstellung - myPathToThumbs");
			} else {
				sortedFiles = FileSystemHelper.getInstance()
						.getSortedThumbFileList(myPathToThumbs);
				if (sortedFiles == null) {
					getLogger().panic(
							"Fehler Klaviererstellung - sortedFiles");
				}
			}
		} catch (Exception e) {
			getLogger().error(
					"Fehler Klaviererstellung - ePaperPreparation.");
			sortedFiles = null;
		}
		return sortedFiles;
	}

	/**
	 * Adds the thumbs to the scroller.
	 * 
	 * @param sortedFiles the content needed for the thumbnail.
	 */
	private void addThumbsToLayout(File[] sortedFiles) {
		// Page numbers start at 1. Highlighting later looks up child number - 1, so this relies on
		// every file adding exactly one child, in order.
		for (int i = 0; i < sortedFiles.length; i++) {
			RelativeLayout layoutToAdd = integrateThumbnail(
					sortedFiles[i].getAbsolutePath(), i + 1);
			if (layoutToAdd == null) {
				getLogger().panic(
						"Fehler Klaviererstellung - ein Layout konnte nicht geadded werden.");
			} else {
				scroller.addView(layoutToAdd);
			}
		}
	}

	/**
	 * Integrates the thumbs inside the slider.
	 * 
	 * @param epaperPathToThumb the path to the thumbnail.
	 * @param number the page number of the thumbnail.
	 * @return a layout with the thumbnail integrated.
	 */
	private RelativeLayout integrateThumbnail(String epaperPathToThumb,
			int number) {
		RelativeLayout wrapperLayout = null;
		if (epaperPathToThumb == null || epaperPathToThumb.isEmpty()) {
			getLogger()
					.error("Fehler Klaviererstellung - kein Pfad zum Thumbnail vorhanden");
		} else {
			Context c = eReaderFlipController.getContext();
			// The one-based number is used both for the panorama check and to look up the shown
			// page number and section title.
			boolean isPanorama = eReaderFlipController
					.panoramaCheck(number);
			int showingNumber = eReaderFlipController.getEcontroller().getEpaper()
					.getEpaperData().getEpaperPage(number);
			Bitmap thumbNail = (new BitmapUtils())
					.getBitmapFromDisk(epaperPathToThumb);
			// A bitmap with a non-positive size yields a width or height of 0.
			int width = getScaledValue(thumbNail.getWidth());
			int height = getScaledValue(thumbNail.getHeight());
			
			wrapperLayout = getThumbnailWrapper(c, number);
			ImageView myImageView = getImageView(c, thumbNail, width, height, number);
			TextView pNumber = new TextView(c);
			TextView pNumberPanorama = new TextView(c);
			TextView ressortName = new TextView(c);
			textViews.configureTextViews(pNumber, pNumberPanorama, ressortName, showingNumber, isPanorama);
			String ressortString = eReaderFlipController.getEcontroller()
					.getEpaper().getEpaperData().getRessortTitle().get(number);	
			textViews.setRessortString(ressortString, ressortName);

			// The text views are positioned relative to the image view's id, so that id must be
			// set before these params are built.
			ressortName.setLayoutParams(
					textViews.getLPForRessortName(ressortName, isPanorama, myImageView.getId()));
			pNumber.setLayoutParams(
					textViews.getLPForPageNumber(myImageView.getId()));
			pNumberPanorama.setLayoutParams(
					textViews.getLPForPanoramaPageNumber(myImageView.getId()));

			
			wrapperLayout.addView(ressortName);
			// A panorama thumbnail gets a second page number view.
			if (isPanorama) {
				wrapperLayout.addView(pNumber);
				wrapperLayout.addView(pNumberPanorama);
			}
			else {
				wrapperLayout.addView(pNumber);
			}
			wrapperLayout.addView(myImageView);
		}
		return wrapperLayout;
	}

	/**
	 * Set the text content of the slider open/close button
	 * 
	 * @param showClicker
	 *            flag if the slider is open.
	 */
	private void setTextContent(boolean showClicker) {
		TextView view = toogleButton
				.findViewById(R.id.closeButton_text);
		view.setText("");
		// Closed slider shows the "open" label, open slider the "close" label.
		if (!showClicker) {
			view.setText(R.string.epaper_slider_closeButton_open);
		} else {
			view.setText(R.string.epaper_slider_closeButton_close);
		}
	}

	/**
	 * Set the image of the slider open/close button
	 * 
	 * @param showClicker
	 *            flag if the slider is open.
	 */
	private void setImageViewSrc(boolean showClicker) {
		ImageView view = toogleButton
				.findViewById(R.id.closeButton_image);
		if (!showClicker) {
			view.setImageResource(R.drawable.ic_slider_arrow_up);
		} else {
			view.setImageResource(R.drawable.ic_slider_arrow_down);
		}
	}

	
	/**
	 * Does some operations on opening the slider.
	 */
	protected void doOpeningOperations() {
		// Highlighting runs before the scroller is shown; its scroll adjustment is posted and runs
		// later.
		int pageNumber = eReaderFlipController.getEcontroller().getMcurrent();
		setHighlighting(pageNumber);
		setLayoutForToogleButton(true);
		scroller.show();
	}
	
	/**
	 * Does some operations on closing the slider.
	 */
	protected void doClosingOperations() {
		setLayoutForToogleButton(false);
		scroller.hide();
	}

	/**
	 * Recycles the scroller.
	 */
	protected void recycle() {
		scroller.recycle();
	}
	
	/**
	 * Sets the background color of the current thumbnail.
	 * @param layout the current thumbnail,
	 * @param numberOfThumbnails the number of _all_ thumbnails.
	 */
	private void setBackGroundColor(RelativeLayout layout, int numberOfThumbnails) {
		// Every thumbnail is reset first so that only the current one ends up with the active
		// color. The count must not exceed the gallery's child count.
		for (int i = 0; i < numberOfThumbnails; i++) {
			RelativeLayout wrapperOfThumbnail = scroller.getChildOfGallery(i);				
			wrapperOfThumbnail.setBackgroundColor(colorBackgroundInactive);				
			wrapperOfThumbnail.setBackgroundResource(R.drawable.epaper_inactive_thumb_border);
			// Alpha 0 makes the inactive border drawable invisible.
			wrapperOfThumbnail.getBackground().setAlpha(0);
		}

		layout.setBackgroundColor(colorBackgroundActive);
	}
	
	/**
	 * This function will manage the highlighting of the different thumbs:
	 * the text views, the scroll position and the background colors.
	 * 
	 * @param number
	 *            of the current page
	 */
	private void setHighlighting(int number) {
			try {
				// Steps, in order: fill the text view map once, reset all text views, activate the
				// current page's ones, scroll to the thumbnail, then set the background colors.
				int numberOfThumbnails = scroller
						.getChildNumberOfGallery();
				/*
				 * 1. Initialise the Maps for the first time 
				 * 2. Set all Text Views to Inactive (initially) / Reset it before setting active text views
				 * 3. Set current Text Vies to active 
				 * 4. Adjust Scroller
				 * 5. Set current Background elements to active 
				 */
				if (initialLoad) {
					// The map is filled only on the first highlight, so all thumbnails must
					// already be added when the slider is first opened.
					textViews.fillMapOfTextViews(numberOfThumbnails, scroller);
					initialLoad = false;
				}
				textViews.setAllTextviewsToInactive();
				textViews.setCertainTextviewsToActive(number);
				RelativeLayout myInnerRelativeLayout = scroller
						.getChildOfGallery(number - 1);
				scroller.adjustScroller(myInnerRelativeLayout);
				setBackGroundColor(myInnerRelativeLayout, numberOfThumbnails );
			}
			catch (Exception e) {
				// An out-of-range page or any other failure is logged and leaves the highlight
				// unchanged.
				getLogger().error(e);
			}
	}
	
	/**
	 * Gets the wrapper for the small thumbnails.
	 * 
	 * @param context the context of the e ePaper view.
	 * @param number position of the thumbnail
	 * @return a wrapper for inserting the thumbnail.
	 */
	private RelativeLayout getThumbnailWrapper(Context context, int number) {
		RelativeLayout wrapperLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams wrapperLayoutLP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		wrapperLayoutLP.gravity = Gravity.CENTER;
		final int margin = Density.getInstance().getPixelAsIntBasedOnDensity(30);
		// Only the first thumbnail gets a leading margin, so every gap between neighbours is a
		// single margin.
		if (number == 1) {
			wrapperLayoutLP.setMargins(margin, 0, margin, 0);
		} else {
			wrapperLayoutLP.setMargins(0, 0, margin, 0);
		}
		wrapperLayout.setLayoutParams(wrapperLayoutLP);
		return wrapperLayout;
	}

	/**
	 * Scales a thumbnail dimension by the thumbnail scale factor.
	 * 
	 * @param baseValue
	 *            of the input
	 * @return the scaled value
	 */
	private int getScaledValue(int baseValue) {
		int scaledValue = 0;
		if (baseValue <= 0) {
			getLogger().error(
					"Input-Value war 0 oder kleiner, gebe 0 zurück");
		} else {
			// The result is truncated: 201 with a factor of 0.5 gives 100.5, stored as 100.
			scaledValue = (int) (baseValue * Density.getInstance()
					.getScaleFactorForThumbnail());
		}
		return scaledValue;
	}

	/**
	 * Creates a new {@link ImageView} showing the thumbnail bitmap. <br> In addition, the
	 * click listener is set by calling the
	 * {@link #setOnClickListener(ImageView, int)} method.
	 * 
	 * @param context the context of the epaper view.
	 * @param thumbNail the bitmap of the thumbnail.
	 * @param width of the file.
	 * @param height of the file.
	 * @param pageNumber the position of the thumbnail.
	 * @return the complete imageView
	 */
	private ImageView getImageView(Context context, Bitmap thumbNail, int width, int height, int pageNumber) {
		ImageView myImageView = new ImageView(context);
		RelativeLayout.LayoutParams myImageViewLP = new RelativeLayout.LayoutParams(width, height);
		myImageViewLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		int marginTop = Density.getInstance().getPixelAsIntBasedOnDensity(40);
		int marginBottom = Density.getInstance().getPixelAsIntBasedOnDensity(5);
		int marginLeftRight = Density.getInstance().getPixelAsIntBasedOnDensity(3);
		myImageViewLP.setMargins(marginLeftRight, marginTop,
				marginLeftRight, marginBottom);
		// The text views in the same wrapper anchor their layout rules to this id.
		int idOfImageView = new Random().nextInt();
		myImageView.setId(idOfImageView);
		myImageView.setLayoutParams(myImageViewLP);
		myImageView.setScaleType(ScaleType.CENTER_CROP);
		myImageView.setImageBitmap(thumbNail);
		myImageView.setBackgroundResource(R.drawable.epaper_slider_border_thumb);
		setOnClickListener(myImageView, pageNumber);
		return myImageView;
	}

	/**
	 * Sets the {@link OnClickListener} for an {@link ImageView} in the viewer.
	 * A click moves to the given page and closes the slider.
	 * @param myImageView
	 *            defines the image to be clicked
	 * @param pageNumber
	 *            the page number of the thumbnail, counted from 1.
	 */
	private void setOnClickListener(
			ImageView myImageView, final int pageNumber) {
		if (myImageView == null) {
			getLogger()
					.error(
							"Konnte für Thumbnail " + pageNumber + " nicht setzen");
		} else {
			myImageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					int currentPageNumber = eReaderFlipController.getEcontroller()
							.getMcurrent();
					// Moves from the current page to the chosen one, then closes the slider and
					// brings back the browse buttons.
					eReaderFlipController.moveToThisPage(currentPageNumber,
							pageNumber);
					slider.hideSlider();
					showBrowseButtons();
				}
			});
		}

	}
	
	/**
	 * Shows the buttons for browsing the epaper.
	 */
	protected void showBrowseButtons () {
		eReaderFlipController.showBrowseButtons();
	}

}
