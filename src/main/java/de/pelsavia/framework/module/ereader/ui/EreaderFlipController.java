/*
 * Hosts the flip-style ePaper reader inside this RelativeLayout and handles opening, closing and
 * page changes. setActivity and setEpaperController must be called before openEreader. openEreader
 * builds one PageDescriptor per page from the stored page sizes and file paths, puts a
 * MainEreaderLayer into the PDF wrapper, starts rendering and the download of missing PDFs, and
 * then jumps to the start page. The current page number lives in the EpaperController, and
 * moveToThisPage is the only place here that changes it. Render, navigation, search and brochure
 * callbacks arrive here and use the isMoving and isScrolling flags to decide when to redraw
 * interactive layers. closeEreader releases the views, stops downloads and clears the render
 * queues so that the next open starts fresh.
 */
package de.pelsavia.framework.module.ereader.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.brochure.Brochure;
import de.pelsavia.framework.module.brochure.BrochurePreviewMaker;
import de.pelsavia.framework.module.ereader.activity.EreaderActivity;
import de.pelsavia.framework.module.ereader.data.EpaperController;
import de.pelsavia.framework.module.ereader.data.EpaperDirFactory;
import de.pelsavia.framework.module.ereader.nativeApi.MuPDFSettings;
import de.pelsavia.framework.module.ereader.nativeApi.PageDescriptor;
import de.pelsavia.framework.module.ereader.nativeApi.PageNavigationListener;
import de.pelsavia.framework.module.ereader.nativeApi.PageView;
import de.pelsavia.framework.module.ereader.nativeApi.RenderListener;
import de.pelsavia.framework.module.ereader.nativeApi.SearchTask;
import de.pelsavia.framework.module.ereader.nativeApi.SearchTaskListener;
import de.pelsavia.framework.module.ereader.nativeApi.SearchTaskResult;
import de.pelsavia.framework.module.ereader.render.CacheQueue;
import de.pelsavia.framework.module.ereader.render.ICallable;
import de.pelsavia.framework.module.ereader.render.RenderTask;
import de.pelsavia.framework.module.ereader.render.ZoomQueue;
import de.pelsavia.framework.module.push.epaperupdate.CurrentEpaper;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.FileSystemHelper;
import de.pelsavia.framework.utility.ICallback;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.StringUtilities;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.device.Device;
import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.webapp.oon.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Steuerklasse für die Flip-Darstellung des ePapers. Hier wird das Öffnen und
 * Schließen verwaltet, sowie das Vor- bzw. Zurückblättern.
 * 
 */
public class EreaderFlipController extends RelativeLayout implements SearchTaskListener, RenderListener, PageNavigationListener , BrochurePreviewMaker.IBrochurePreviewCallback{

	/**
	 * Container for the MainEreaderLayer. It stays invisible from opening until background
	 * rendering of the current page starts.
	 */
	private RelativeLayout pdfWrapper = null;
	/**
	 * Last visible page area reported by onPageVisibilityChange. It is reset to null on open and
	 * on refresh so getVisibleRect does not return an area from an old layout.
	 */
	private RectF visibleRect = null;

	/**
	 * Maps a page number to its height as text. ensureAllPDFFiles fills it, and ensurePDFFile
	 * parses the value with Float.valueOf; widthPdfs holds the widths the same way.
	 */
	private TreeMap<Integer, String> heightPdfs = null;
	private TreeMap<Integer, String> widthPdfs = null;

	// Zoom Einstellungen
	private float maxZoomOnPortraitTablet = 3f;
	/**
	 * These values are passed by setZoomOnOrientation to MuPDFSettings as the additional zoom
	 * multiplier, chosen by device type and orientation.
	 */
	private float maxZoomOnLandscapeTablet = 1.8f;
	private float maxZoomOnPortraitSmartphone = 1.25f;
	private float maxZoomOnLandscapeSmartphone = 0.7f;

	/**
	 * Set by moveToThisPage. It is cleared by onBackgroundRenderEnd for the current page, or by
	 * the first onScrolled after the move, which then skips redrawing the layers.
	 */
	private boolean isMoving = false;

	private EpaperController eController = null;
	private EreaderActivity activity = null;
	/**
	 * Bound to the main looper, so the Runnables posted through it may touch views.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private MainEreaderLayer mainEreaderLayer = null;
	private Slider slider = null;
	private Loader loader = null;
	private FlipButtonConfigurator configurator = null;

	private List<String> brochures = null;

	/**
	 * Requested start page. getInitPage falls back to 1 when this value is outside 1 to the last
	 * page.
	 */
	private Integer initPage = 1;
	private boolean fadeOut = false;

	// TODO das geht bestimmt "schöner"
	private boolean isLayer = false;

	/**
	 * Set by onScroll and cleared in onScrolled, except when that call is used up by a pending
	 * page move.
	 */
	private boolean isScrolling = false;

	/**
	 * Holds one descriptor per page number, filled by ensurePDFFile. The same map is passed to
	 * startRendering and returned by getDescriptorMap, so the render code and this class share
	 * these instances.
	 */
	private Map<Integer, PageDescriptor> descriptorMap = new HashMap<Integer, PageDescriptor>();

	public EreaderFlipController(final Context context) {
		super(context);
		init();
	}

	public EreaderFlipController(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EreaderFlipController(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Inflating with attachToRoot true makes this layout the parent of the inflated views, which
	 * lets findViewById find pdf_wrapper. The Slider is created once here and reused across every
	 * open and close.
	 */
	private void init() {
		final LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(
				R.layout.epaper_flip_controller,this, true);

		pdfWrapper = findViewById(R.id.pdf_wrapper);

		slider = new Slider(this);
	}

	/** Öffnet den ePaper-Viewer. */
	public void openEreader() {
		getLogger().debug("openEreader()");
		// Marks this ePaper ID as the current one; closeEreader clears it again.
		new CurrentEpaper().set(String.valueOf(eController.getEpaper()
				.getId()));
		
		// The layer is set to null before the posted block runs, so callbacks arriving in between
		// hit the null checks in refreshEreader, enableInteractiveLayer and closeLayers.
		mainEreaderLayer = null;
		loader = new Loader();
		
		visibleRect = null;

		setZoomOnOrientation();

		// The rest of the setup runs on the main thread because it creates views and attaches
		// them.
		handler.post(new Runnable() {
			@Override
			public void run() {
				setVisibility(View.VISIBLE);
				try {
					// If the slider cannot be built, the user only sees a toast and opening
					// continues.
					slider.create();
				} catch (Exception e) {
					SystemInterface.showToast(activity,
							activity.getResources().getString(
									R.string.slider_error), Toast.LENGTH_SHORT);
				}

				configurator = new FlipButtonConfigurator(
						EreaderFlipController.this);
				showBrowseButtons();

				// The wrapper stays hidden until onBackgroundRenderStart shows it, so the empty
				// layer is not shown while the first page renders.
				changeViewVisibility(pdfWrapper, false);

				mainEreaderLayer = new MainEreaderLayer(activity);
				mainEreaderLayer.setListener(EreaderFlipController.this);

				// Closes the reader when the descriptors cannot be built because the width or
				// height map is missing.
				if (!ensureAllPDFFiles()) {
					closeEreader();
				} else {
					initPdfWrapper();

					hideLoadingDialog(activity);

					// Rendering only starts when checkPdfs returns true. Pages not yet on disk are
					// requested through getOtherPdfs and reported back through pdfIsDownloaded.
					if (getEcontroller().checkPdfs()) {
						eController.startRendering(descriptorMap);
					}

					eController.getOtherPdfs(EreaderFlipController.this,
							new EpaperDirFactory().getEpaperPdfDir(eController
									.getEpaper().getId()), getInitPage(),
							getLastPageNumber());

					// moveToThisPage only logs the first argument. The jump target is the start
					// page after range checking.
					moveToThisPage(getCurrentPage(), getInitPage());
				}
			}
		});
	}

	private void initPdfWrapper() {
		// Runs only when the reader is opened again; the layer from the previous open is removed
		// before the new one is added.
		if (pdfWrapper.getChildCount() > 0) {
			// wichtig: Ansicht löschen, wenn ePaper erneut geöffnet wird
			UiHelperClass helper = new UiHelperClass();
			helper.removeViews(pdfWrapper);
		}
		pdfWrapper.addView(mainEreaderLayer, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}


	/** @return TRUE, wenn wir auf der ersten Seite sind, ansonsten FALSE . */
	public boolean isFirstPage() {
		return getCurrentPage() == 1;
	}

	/** @return TRUE, wenn wir auf der letzten Seite sind, ansonsten FALSE . */
	public boolean isLastPage() {
		return getCurrentPage() == getLastPageNumber();
	}

	/**
	 * Posts through its own main-looper handler, so it may be called from any thread. It sets the
	 * dialog wrapper to GONE and does nothing when the activity or the wrapper view is missing.
	 */
	public void hideLoadingDialog(final Activity act) {
		if (act != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					final View wrapper = act
							.findViewById(R.id.fragment_dialog_wrapper);
					if (wrapper != null) {
						wrapper.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * MuPDFSettings is a singleton, so the multiplier applies to every page rendered after this
	 * call.
	 */
	private void setMultiplierForZoom(final float multiplier) {
		getLogger()
				.debug("set MultiplierForZoom - rufe  MuPDFSettings.getInstance().setAdditionalZoomMultiplier mit Wert "
						+ multiplier + " auf.");
		MuPDFSettings.getInstance().setAdditionalZoomMultiplier(multiplier);
	}

	private void setZoomForLandscape() {

		if (!Device.getInstance().isSmartphone()) {
			setMultiplierForZoom(maxZoomOnLandscapeTablet);
		} else {
			setMultiplierForZoom(maxZoomOnLandscapeSmartphone);
		}
	}

	private void setZoomForPortrait() {
		if (!Device.getInstance().isSmartphone()) {
			// Nimmt den Wert für einen Tablet-PC.
			setMultiplierForZoom(maxZoomOnPortraitTablet);

		} else {
			// Nimmt den Wert für ein Smartphone.
			setMultiplierForZoom(maxZoomOnPortraitSmartphone);
		}
	}

	/** Stellt den korrekten maximalen Zoom für Hoch- oder Querformat ein. */
	private void setZoomOnOrientation() {
		// Uses the orientation reported by Device, not this view's size. For example, a smartphone
		// in landscape gets 0.7 and a tablet in portrait gets 3.
		if (Device.getInstance().isLandscape()) {
			// das Gerät ist im Querformat.
			getLogger().debug("das Gerät ist landscape, setze maxZoom");
			setZoomForLandscape();
		} else {
			// das Gerät ist im Hochformat.
			getLogger().debug("das Gerät ist portrait, setze maxZoom");
			setZoomForPortrait();
		}
	}

	/** Stellt sicher, dass alle PDFs vorhanden sind. */
	private boolean ensureAllPDFFiles() {
		try {
			heightPdfs = eController.getEpaper()
					.getEpaperData().getPdfHeight();
			widthPdfs = eController.getEpaper()
					.getEpaperData().getPdfWidth();

			if (heightPdfs == null || widthPdfs == null) {
				// Breite oder Höhe ist nicht vorhanden.
				return false;
			} else {
				// Covers pages 1 through the last page number inclusive. With a last page of 24,
				// this builds 24 descriptors.
				for (int i = 1; i <= getLastPageNumber(); i++) {
					ensurePDFFile(i);
				}
			}

		} catch (Exception e) {
			// Any exception is logged here and the method still returns true. Only a missing width
			// or height map leads to false.
			Logger.getLogger(UiHelperClass.class).panic(e);
		}
		return true;
	}

	/**
	 * Stellt sicher, dass das nötige PDF vorhanden ist.
	 * 
	 * @param pageNumber
	 *            Nummer der PDF-Seite.
	 */
	private void ensurePDFFile(final int pageNumber) {
		// For a page not downloaded yet, the URI stays empty; pdfIsDownloaded fills it in later.
		final File pdf = new EpaperDirFactory().getEpaperPdf(
				eController.getEpaper().getId(), pageNumber);

		// The path is the thumbnail directory followed by the page number and ".jpg", so page 7
		// becomes "7.jpg" in that directory.
		final String pathToPreview = new EpaperDirFactory()
				.getEpaperThumbnailDir(eController
						.getEpaper().getId())
				+ pageNumber + ".jpg";

		final BitmapHolder thumbnailBitmap = new BitmapHolder(pathToPreview);
		thumbnailBitmap.setPage(pageNumber);

		// A page with no width or height entry throws here. ensureAllPDFFiles catches that, and
		// the pages after it get no descriptor.
		final PointF size = new PointF(Float.valueOf(widthPdfs.get(pageNumber)),
				Float.valueOf(heightPdfs.get(pageNumber)));

		String uri = "";
		if (pdf.exists()) {
			uri = pdf.getAbsolutePath();
		}

		PageDescriptor page = new PageDescriptor(uri, pageNumber,
				thumbnailBitmap, size);
		// The final rendered bitmap goes into the cache directory under the same name as the
		// thumbnail, for example "7.jpg".
		page.getPreviewImage()
				.setPathToFinalBitmap(
						new EpaperDirFactory()
								.getEpaperCacheDir(eController
										.getEpaper().getId())
								+ pageNumber + ".jpg");
		// Replaces any descriptor already stored for this page number, so a repeated open rebuilds
		// all pages.
		descriptorMap.put(pageNumber, page);
	}

	/** Schließt den ePaper-Viewer. */
	public void closeEreader() {

		new CurrentEpaper().clear();

		// WICHTIG!
		if (mainEreaderLayer != null) {
			// The current page view's resources are released before the layers are closed.
			mainEreaderLayer
					.releasePageViewRessources(mainEreaderLayer.getCurrentPageView());

			mainEreaderLayer.closeAllLayers();
		}
		slider.recycleBitmaps();

		if (pdfWrapper != null) {
			changeViewVisibility(pdfWrapper, false);
			// All views are removed, so initPdfWrapper adds a fresh layer on the next open.
			pdfWrapper.removeAllViews();
		}

		if (eController != null && eController.getEpaper() != null) {
			final int epaperId = eController.getEpaper().getId();
			// wir schauen, ob hier ein Verzeichnis liegt, obwohl in den
			// dazugehörigen Prefs kein Eintrag existiert. Wenn dort keine Daten
			// stehen,
			// sollte das Verzeichnis besser gelöscht werden, ansonsten wird es
			// später nicht gelöscht.
			if (epaperId <= 0) {
				getLogger().panic(
						"Hier fehlt die ePaperId");
			}
			final String ePaperPath = SharedPrefsController.getInstance()
					.readEpaperPath(epaperId);
			final File ePaperDir = new File(new EpaperDirFactory()
					.getEpaperBasePath(epaperId));
			// The directory is deleted only when the prefs have no path for this ePaper but the
			// base directory exists on disk.
			if (TextUtils.isEmpty(ePaperPath) && ePaperDir.isDirectory()) {
				getLogger()
						.error("Das Epaper ("
								+ epaperId
								+ ") war nicht in den Prefs vorhanden, das Verzeichnis wurde aber angelegt. Daher löschen");
				FileSystemHelper.getInstance().deleteFolder(ePaperDir);
			}
		}

		if (eController != null) {
			// der Downloader für die zusätzlichen, noch nicht vorhanden Seiten,
			// muss immer gestoppt werden.
			getLogger().debug("Downloader für die restlichen Pdfs stoppen");
			eController.stopPdfDownloader();
		}

		if (eController != null && eController.getEpaper() != null
				&& eController.getEpaper().getDownloadTask() != null) {
			// Also interrupts the ePaper's download task, separately from the PDF downloader
			// stopped above.
			eController.getEpaper().getDownloadTask().interrupt();
		}

		SystemInterface.deleteAllNotifications(getContext());

		// Ladeanzeige wieder verstecken
		changeViewVisibility(findViewById(R.id.loader), false);

		// Sicherstellen, dass beim erneuten Start des Ereaders alles
		// neugeladen wird
		CacheQueue.getInstance().clear();
		// Clearing both queues stops pages queued for this ePaper from being rendered after
		// closing.
		ZoomQueue.getInstance().clear();
	}

	public void refreshEreader() {
		// Applies the zoom multiplier for the current orientation, resets the layer zoom to 1.0,
		// forces a new layout and hides the slider.
		setZoomOnOrientation();

		visibleRect = null;

		getLogger().debug("refresh ereader für die Seite: " + getCurrentPage());
		if (mainEreaderLayer == null) {
			getLogger()
					.error("Konnte nicht refreshen, da mainEreaderLayer -> "
							+ mainEreaderLayer
							+ ". Das kann schon mal passieren, wenn der Ereader gerade geöffnet wird.");
		} else {
			this.requestLayout();
			mainEreaderLayer.setZoom(1.0f);
			mainEreaderLayer.requestLayout();
			slider.hideSlider();

			// wir warten ein bisschen, bis alles passt, dann ein Update
			postDelayed(new Runnable() {
				@Override
				public void run() {
					boolean noOverlay = true;
					if (findViewWithTag(getResources().getString(
							R.string.overlay)) != null) {
						noOverlay = false;
					}

					boolean noIndex = true;
					if (findViewWithTag(getResources().getString(
							R.string.index)) != null) {
						noIndex = false;
					}
					boolean noSlider = !slider.isShown();

					if (noOverlay && noIndex && noSlider) {
						Logger.getLogger(this).debug("in refreshEreader");

						final PageView v = mainEreaderLayer
								.getCurrentPageView();

						if (v != null) {
							// Clears the current page view's patch queue before the layers are
							// redrawn.
							v.clearPatchQueue();
						}
						enableInteractiveLayer();
					}
				}
			}, 200);
		}
	}

	public int getCurrentPage() {
		// Returns -1 when no controller has been set.
		int currentPage = -1;
		if (eController == null) {
			getLogger().error(
					"Kann aktuelle Seite nicht bestimmen: eController ist null!");
		} else {
			currentPage = eController.getMcurrent();
		}
		return currentPage;
	}

	/** @return Seitenzahl der letzten Seite. */
	private int getLastPageNumber() {
		int lastPage = -1;
		if (eController == null || eController.getEpaper() == null) {
			getLogger()
					.error("Kann keine letzte Seite bestimmen: entweder eController oder das ePaper sind null!");
		} else {
			// The page list index is used as the last page number; the method returns -1 when the
			// controller or the ePaper is missing.
			lastPage = eController.getEpaper()
					.getEpaperData().getPageListIndex();
		}
		return lastPage;
	}

	// RenderCallback.......................................................................
	@Override
	public void onBackgroundRenderStart(final PageDescriptor descriptor) {
		if (activity != null && mainEreaderLayer != null && eController != null
				&& eController.getEpaper() != null && descriptor != null) {
			Logger.getLogger(this).debug(
							"in onBackgroundRenderStart " + descriptor.getUri());
			// The wrapper becomes visible as soon as any page starts rendering in the background.
			changeViewVisibility(pdfWrapper, true);
			final File pdf = new EpaperDirFactory().getEpaperPdf(eController
					.getEpaper().getId(), getCurrentPage());
			// Interactive layers are enabled 20 ms later when the page being rendered is the
			// current page's PDF, or when that PDF is not on disk yet.
			if (pdf.getAbsolutePath().equals(descriptor.getUri())
					|| !pdf.exists()) {
				// wir warten ein bisschen, bis alles passt
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (eController == null) {
							getLogger().panic("EpaperController null");
						}
						else{
							enableInteractiveLayer();
						}
					}
				}, 20);
			}
		} else {
			Logger.getLogger(this)
					.panic("Fehler onBackgroundRenderStart: activity -> "
							+ activity + " mainEreaderLayer -> "
							+ mainEreaderLayer + " eController ->  "
							+ eController + " eController.getEpaper() -> "
							+ (eController != null ? eController.getEpaper() : null)
							+ " descriptor -> "
							+ descriptor);
		}
	}

	@Override
	public void onBackgroundRenderEnd(final PageDescriptor descriptor) {
		getLogger().debug("in onBackgroundRenderEnd " + descriptor.getUri());
		if (eController.getEpaper() == null) {
			getLogger().panic("ePaper ist null: wir haben ein Problem ... ");
		} else {
			final File pdf = new EpaperDirFactory().getEpaperPdf(eController
					.getEpaper().getId(), getCurrentPage());
			// Only the end of rendering for the current page's PDF shows the wrapper and ends the
			// page move.
			if (pdf.getAbsolutePath().equals(descriptor.getUri())) {
				changeViewVisibility(pdfWrapper, true);
				isMoving = false;
			}
		}
	}

	@Override
	public void onHQRenderStart(final PageDescriptor descriptor) {
	}

	// PageNavigationCallback.......................................................................
	@Override
	public void onZoom(final PageDescriptor page, final float zoom) {
		getLogger().debug("onZoom(" + page.getPage() + ", " + zoom + ")");
		// After a zoom, the layers are redrawn and the search highlights are removed.
		enableInteractiveLayer();
		mainEreaderLayer.deleteSearchResults();
	}

	@Override
	public void onZoomStart() {
		Logger.getLogger(this).debug("in onZoomStart ");
		if (mainEreaderLayer == null) {
			getLogger().error(
					"Fehler in onZoomStart:  mainEreaderLayer -> "
							+ mainEreaderLayer + " )");
		} else {
			// Tells the layer that the current page view is about to change before the zoom
			// starts.
			mainEreaderLayer.onUnsettle(mainEreaderLayer.getCurrentPageView());
		}
	}

	/**
	 * Wird beim Scrollen einer Seite aufgerufen.
	 */
	@Override
	public void onScroll(final PageDescriptor page) {
		isScrolling = true;
	}

	/**
	 * Wird nach dem Scrollen einer Seite aufgerufen.
	 */
	@Override
	public void onScrolled(final PageDescriptor page) {
		Logger.getLogger(this).debug("in onScrolled");
		// The first onScrolled after moveToThisPage only clears isMoving and leaves isScrolling as
		// it is.
		if (isMoving) {
			getLogger().info(
					"onScrolled - isMoving: " + isMoving
							+ " daher keine Layers neu zeichnen.");
			isMoving = false;
		} else {
			isScrolling = false;

			// Layers are redrawn only at zoom 1 or once the layer reports that it is stable.
			if (mainEreaderLayer.getZoom() == 1f || mainEreaderLayer.isStable()) {
				enableInteractiveLayer();
			}
		}
	}

	@Override
	public void onPageVisibilityChange(final RectF visibleRect,
			final float aspectRatio) {
		// Stores a copy, so later changes to the caller's rectangle do not change the stored area.
		this.visibleRect = new RectF(visibleRect);
	}

	@Override
	public void onPageClick(final PageDescriptor page, final PointF clickPoint,
			final MotionEvent e) {
		// Clicks are passed to the current page view only while InteractiveLayerManager reports
		// the layers as switched on.
		if (!InteractiveLayerManager.isLayerOn(this.getContext())) {
			getLogger()
					.info("Es sind keine interaktiven Layer an, daher werden die Klicks nicht weitergereicht.");
		} else {
			mainEreaderLayer.getCurrentPageView().onPageClick(clickPoint);

		}
	}

	/** @return TRUE, wenn die Seitenzahl existiert. */
	private boolean canChangePage(int destinationPageNumber) {
		final int lowerBound = 1;
		final int upperBound = eController.getEpaper()
				.getEpaperData().getPageListIndex();

		// The allowed range is 1 to the page list index, both included. With 24 pages, 0 and 25
		// return false while 1 and 24 return true.
		if (destinationPageNumber > upperBound
				|| destinationPageNumber < lowerBound) {
			return false;
		}
		return true;
	}

	public PageDescriptor getPageDescriptor(final int page) {
		return descriptorMap.get(page);
	}

	public PageDescriptor getCurrentPageDescriptor() {
		return getPageDescriptor(getCurrentPage());
	}

	/**
	 * @return true, wenn sich der Ereader im Querformat befindet, ansonsten
	 *         false.
	 */
	public boolean isLandscape() {
		// Uses this view's size, not the device's orientation. A 1280x800 view gives 1.6 and
		// returns true; a square view returns false.
		return (float) getWidth() / (float) getHeight() > 1.0f;
	}

	public void showIndex() {
		mainEreaderLayer.showIndex(this, eController.getEpaper()
				.getEpaperData().getRessortIndexMap());
	}

	public void openSearchLayer(final String searchText, final Integer mediaID) {
		// A media ID of -1 opens the free search layer. Any other ID is mapped to its PDF page,
		// and the reader jumps there before searching.
		if (mediaID == -1) {
			mainEreaderLayer.showSearchLayer(searchText, this);
		} else {
			final HashMap<Integer, Integer> mapper = eController.getEpaper()
					.getEpaperData().getMediaToPdfMap();
			final int pdfToOpen = mapper.get(mediaID);

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mainEreaderLayer.closeAllLayers();
					moveToThisPage(eController.getMcurrent(), pdfToOpen);

					// Runs 500 ms after the jump and searches only that page's PDF; the results
					// arrive in onResult.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							final ArrayList<String> list = new ArrayList<String>();
							final File pdf = new EpaperDirFactory()
									.getEpaperPdf(
											eController.getEpaper().getId(),
											pdfToOpen);

							list.add(pdf.getAbsolutePath());
							new SearchTask(list, EreaderFlipController.this)
									.go(activity, searchText);
						}
					}, 500);
				}
			});
		}
	}

	public void openCloseSlider() {
		if (mainEreaderLayer != null && slider != null
				&& configurator != null) {
			// The slider and the browse buttons are never shown together. The method does nothing
			// until the layer, slider and configurator all exist.
			if (!slider.isShown()) {
				slider.showSlider();
				hideBrowseButtons();
			}
			else {
				slider.hideSlider();
				showBrowseButtons();
			}
		}
	}

	/**
	 * Wechselt auf die jeweilige Seite. Der Benutzer erhält das Gefühl, sich
	 * zwischen zwei Seiten weiter zubewegen.
	 * 
	 * @param currentPageNumber
	 *            Seitennummer der aktuellen Seite.
	 * @param destinationPageNumber
	 *            Seitennummer der neu zu öffnenden Seite.
	 */
	public void moveToThisPage(final int currentPageNumber,
			final int destinationPageNumber) {
		getLogger().debug(
				"moveToThisPage(" + currentPageNumber + ", "
						+ destinationPageNumber + ")");

		// fadeOut is reset even when the requested page is rejected.
		fadeOut = false;

		if (canChangePage(destinationPageNumber) == false) {
			getLogger()
					.error("Konnte nicht auf diese Seite wechseln: destinationPageNumber -> "
							+ destinationPageNumber);
		} else {
			isMoving = true;
			// The controller's page is updated before the layer moves, so getCurrentPage already
			// returns the destination in render callbacks.
			eController.setMcurrent(destinationPageNumber);
			slider.hideSlider();
			mainEreaderLayer.nextPage(destinationPageNumber);
			showBrowseButtons();
		}
	}

	/** Callback für das Suchergebnis. */
	@Override
	public void onResult(final ArrayList<SearchTaskResult> results,
			final boolean isMultiple) {
		// Color and margin are static fields on PageView, so setting them affects every page view
		// that draws highlights afterwards.
		PageView.highlightColor = getResources().getString(
				R.color.highlightingColor);
		PageView.highlightMargin = (int) getResources().getDimension(
				R.dimen.margin_search_result);

		mainEreaderLayer.drawSearchResults(results, null, -1);
	}

	public void pdfIsDownloaded(final String page) {
		Logger.getLogger(EreaderFlipController.class).info(
				"pdfIsDownloaded ( " + page + " )");
		// A page string that cannot be parsed leaves 0. No descriptor exists for 0, so only an
		// error is logged.
		int pageNum = 0;
		try {
			pageNum = Integer.valueOf(page);
		} catch (final NumberFormatException e) {
			getLogger().error(e);
		}

		final PageDescriptor pageDescriptor = descriptorMap.get(pageNum);
		if (pageDescriptor == null) {
			getLogger().error(
					"Fehler in pdfIsDownloaded: pageDescriptor -> "
							+ pageDescriptor);
		} else {
			// Points the descriptor at the downloaded file, then queues a render task for it with
			// no callback.
			pageDescriptor.setUri(new EpaperDirFactory().getEpaperPdf(
					eController.getEpaper().getId(), pageNum)
					.getAbsolutePath());

			CacheQueue.getInstance().add(
					new RenderTask(this.getContext(),
							new EpaperDirFactory().getEpaperPdf(
									eController.getEpaper().getId(), pageNum)
									.getAbsolutePath(), pageNum, eController
									.getEpaper().getId(), null, CacheQueue
									.getInstance(), pageDescriptor));
		}
	}

	/**
	 * Alle Layer schliessen
	 */
	public void closeLayers() {
		if (mainEreaderLayer == null) {
			getLogger()
					.panic("konnte Layers nicht schließen, da mainEreaderLayer == null");
		} else {
			mainEreaderLayer.closeAllLayers();
		}
	}

	protected void showBrowseButtons() {
		if (configurator == null) {
			getLogger().error("Konnte Blätterbuttons nicht anzeigen.");
		} else {
			configurator.show();
		}
	}

	protected void hideBrowseButtons() {
		if (configurator == null) {
			getLogger().error("Konnte Blätterbuttons nicht ausblenden.");
		} else {
			configurator.hide();
		}
	}

	public void changeViewVisibility(final View view, final boolean visible) {
		if (view != null) {
			// Posted through the activity, so setActivity must have been called. INVISIBLE keeps
			// the view's space in the layout.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
				}
			});
		}
	}

	public void enableInteractiveLayer() {
		try {
			if (mainEreaderLayer == null) {
				getLogger()
						.error("Fehler beim Einschalten der interaktiven Bereich, da mainEreaderLayer == null");
			} else {
				// Layers are not drawn while the slider is showing. Any exception is logged and
				// not passed on.
				if (!slider.isShown()) {
					mainEreaderLayer.drawInteractiveLayers();
				}
			}
		} catch (Exception e) {
			getLogger().error(e);
		}
	}

	public void disableInteractiveLayer() {
		try {
			if (mainEreaderLayer == null) {
				getLogger()
						.error("Fehler beim Ausschalten der interaktiven Bereich, da mainEreaderLayer == null");
			} else {
				mainEreaderLayer.hideInteractiveLayers();

			}
		} catch (Exception e) {
			getLogger().error(e);
		}
	}

	public void goToLastPageUrl() {
		// The return URL is built from the "ereader.gotoLastPageUrl" property and passed to the
		// activity.
		activity.getBackToParentActivity(BaseClass.getInstance().buildBaseUrl(
				FcmsProperties.getInstance().getString(
						"ereader.gotoLastPageUrl")));
	}

	public void reloadPdfPage() {
		getLogger().debug("reloadPdfPage");
		new PageReloader().doReload(this);
	}

	public void setActivity(final EreaderActivity act) {
		activity = act;
	}

	public MainEreaderLayer getMainEreaderLayer() {
		return mainEreaderLayer;
	}

	public void setEpaperController(final EpaperController ePaperController) {
		eController = ePaperController;
	}

	public EpaperController getEcontroller() {
		return eController;
	}

	public Slider getSlider() {
		return slider;
	}

	public EreaderActivity getActivity() {
		return activity;
	}

	public Loader getLoader() {
		return loader;
	}

	public void setBrochures(final List<String> brochures) {
		this.brochures = brochures;
	}

	public List<String> getBrochures() {
		return brochures;
	}

	@Override
	public void finished(final Brochure brochures) {
	}

	@Override
	public void notifyUser() {
		// The placeholder "bibliothek_reg" in the toast text is replaced with the configured
		// library name.
		SystemInterface.showToast(this.getContext(), StringUtilities
				.replaceStringPattern(getResources().getString(
						R.string.brochure_notify_toast), "bibliothek_reg",
						getResources().getString(
								R.string.final_name_bibliothek)),
				Toast.LENGTH_LONG);

	}

	public RectF getVisibleRect() {
		return visibleRect;
	}

	private Logger getLogger() {
		return Logger.getLogger(this);
	}

	public void setInitPage(final Integer initPage) {
		this.initPage = initPage;
	}

	private Integer getInitPage() {
		return (canChangePage(initPage)) ? initPage : 1;
	}

	public Map<Integer, PageDescriptor> getDescriptorMap() {
		return descriptorMap;
	}

	public boolean isFadeOut() {
		return fadeOut;
	}

	public void setFadeOut(final boolean fadeOut) {
		this.fadeOut = fadeOut;
	}

	public boolean isLayer() {
		return isLayer;
	}

	public void setIsLayer(final boolean isLayer) {
		this.isLayer = isLayer;
	}

	public boolean isScrolling() {
		return isScrolling;
	}

	public boolean panoramaCheck(final int pageNumber) {
		boolean isPanorama = false;
		try {
			// parseBoolean gives true only for "true" in any letter case; null, other text or an
			// exception gives false.
			isPanorama = Boolean.parseBoolean(eController.getEpaper()
					.getEpaperData().getIsPanorama().get(pageNumber));
		} catch (final Exception e) {
			getLogger().error(e);
		}
		return isPanorama;
	}

	public void storeAndRenderPdf(final ICallable renderCallback,
			final int pageNumber) {
		// The application context is captured here for the render task built later in the
		// callback.
		final Context context = getContext().getApplicationContext();
		final EpaperController epaperController = eController;
		final ICallback c = new ICallback() {
			@Override
			public void notify(Object... args) {
				// When the stored PDF is already rendered, the caller's callback runs right away.
				// Otherwise a render task is pushed that carries the callback and this page's
				// shared descriptor.
				if (epaperController.isRendered(pageNumber)) {
					if (renderCallback != null) {
						renderCallback.run(pageNumber, null, null);
					}
				} else {
					CacheQueue.getInstance().push(
							new RenderTask(context, new EpaperDirFactory()
									.getEpaperPdf(
											eController.getEpaper().getId(),
											pageNumber).getAbsolutePath(),
									pageNumber, eController.getEpaper().getId(),
									renderCallback, CacheQueue.getInstance(),
									getDescriptorMap().get(pageNumber)));
				}
			}
		};
		// Stores the page's PDF from its URL into the ePaper's PDF directory, then notifies the
		// callback above.
		getEcontroller().storeCurrentPdf(
				eController.getEpaper().getEpaperData().getPdfUrl()
						.get(pageNumber),
				new EpaperDirFactory().getEpaperPdfDir(eController.getEpaper()
						.getId()), pageNumber, c);
	}
}
