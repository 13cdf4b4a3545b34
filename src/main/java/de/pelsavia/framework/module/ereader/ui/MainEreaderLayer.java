/*
 * Hosts one page view at a time and turns touch input into panning, flinging, pinch zoom,
 * double-tap zoom and taps mapped to page coordinates. Touch events go from onTouchEvent to three
 * detectors, whose callbacks add pending offsets to mXScroll and mYScroll or change mScale and
 * then request a layout. onLayout applies and clamps those offsets, positions the page and reports
 * the visible part of the page to the EreaderFlipController. A fling is animated by posting the
 * layer itself as a Runnable until isStable holds, after which onSettle adds the foreground
 * rendering when zoomed in. The listener must be set before nextPage, which reads the page
 * descriptors from it.
 */
package de.pelsavia.framework.module.ereader.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.Toast;

import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.ereader.nativeApi.MuPDFSettings;
import de.pelsavia.framework.module.ereader.nativeApi.PageDescriptor;
import de.pelsavia.framework.module.ereader.nativeApi.PageView;
import de.pelsavia.framework.module.ereader.nativeApi.SearchTaskResult;
import de.pelsavia.framework.module.ereader.nativeApi.StringUtils;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.device.Device;
import de.pelsavia.webapp.oon.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.TreeMap;

/**
 * Implements Runnable so the layer can post itself as one animation frame of a fling.
 */
public class MainEreaderLayer extends RelativeLayout implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, Runnable, ClickAndDoubleClickListener.ClickAndDoubleClickCallback {
	/**
	 * Direction classes returned by directionOfTravel and checked by
	 * withinBoundsInDirectionOfTravel.
	 */
	private static final int MOVING_DIAGONALLY = 0;
	private static final int MOVING_LEFT = 1;
	private static final int MOVING_RIGHT = 2;
	private static final int MOVING_UP = 3;
	private static final int MOVING_DOWN = 4;
	/**
	 * Dereferenced without a null check in nextPage, getView and measureView, so setListener has
	 * to run before the first page is shown.
	 */
	protected EreaderFlipController listener;
	/**
	 * Zoom factor applied in measureView; pinch zoom clamps it to between 1 and MuPDFSettings' max
	 * zoom, while a double tap sets it directly.
	 */
	private float mScale;
	protected Scroller scroller;
	/**
	 * Scroller position at the previous frame; both are reset to 0 when a fling starts, because
	 * every fling starts at the origin.
	 */
	private int scrollerLastY,scrollerLastX;
	private ScaleGestureDetector scaleGestureDetector;
	private GestureDetector gestureDetector;
	private GestureDetector clickDetector;
	/**
	 * True between ACTION_DOWN and ACTION_UP, and part of the isStable check.
	 */
	private boolean isUserInteracting;
	private boolean isUserScaling;
	/**
	 * Pending offsets in pixels; onLayout adds them to the page position and then sets them back
	 * to 0.
	 */
	protected int mXScroll;
	protected int mYScroll;
	/**
	 * One-shot rectangle of fractions set by setVisibilityRectangle, used by the next onLayout and
	 * then cleared.
	 */
	protected RectF previousVisibility = null;
	private PageView currentPageView;
	private SearchLayer searchLayer = null;
	private IndexLayer indexLayer = null;
	private static final int INTERACTION_END_DELAY = 500;

	public MainEreaderLayer(Context context) {
		super(context);
		mScale = 1.0f;
		init(context);
	}

	public MainEreaderLayer(Context context, AttributeSet attrset) {
		super(context, attrset);
		mScale = 1.0f;
		init(context);
	}

	public MainEreaderLayer(Context context, AttributeSet attrset, int defStyle) {
		super(context, attrset, defStyle);
		mScale = 1.0f;
		init(context);
	}

	private void init(final Context context) {
		MuPDFSettings.getInstance().setDisplayMetrics();
		scaleGestureDetector = new ScaleGestureDetector(context, this);
		gestureDetector = new GestureDetector(this);
		// A separate detector whose listener calls back into setPageClick and setPageDoubleTap.
		clickDetector = new GestureDetector(context, new ClickAndDoubleClickListener(this));
		scroller = new Scroller(context);
		// Half the default friction, so a fling decelerates more slowly and travels farther.
		scroller.setFriction(ViewConfiguration.getScrollFriction() * 0.5f);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	public void setListener(EreaderFlipController listener) {
		this.listener = listener;
	}

	/**
	 * The zoom is reset to 1 and the new view is added and set up before the old ones are removed,
	 * so currentPageView already points at the new page when clearLayout runs.
	 */
	public void nextPage(final int i) {
		setZoom(1);
		// getView sizes the page from the layer's current width and height, so the layer should
		// already be laid out.
		currentPageView = getView(getContext(), this, listener.getDescriptorMap().get(i));
		addPageViewToLayout(currentPageView);
		onChildSetup(i, currentPageView);
		currentPageView.setOverScrollMode(OVER_SCROLL_NEVER);
		requestLayout();
		// Must run after currentPageView is reassigned, since it spares only the current view.
		clearLayout();
	}

	private void clearLayout() {
		final int cnt = getChildCount();
		for (int i = 0; i < cnt; i++) {
			final View v = getChildAt(i);
			// Other page views have their rendering resources freed before they are detached;
			// non-PageView children are left alone.
			if (v instanceof PageView && v != currentPageView) {
				releasePageViewRessources((PageView) v);
				removeView(v);
			}
		}
	}

	private PageView getView(Context context, final ViewGroup parent, PageDescriptor pageDescriptor) {
		// The page size is stored as the current one in MuPDFSettings before setPdfPage loads the
		// page into the view.
		PageView pageView = new PageView(context, new Point(parent.getWidth(), parent.getHeight()), pageDescriptor, listener);
		PointF pageSize = pageView.getPageDescriptor().getPageSizeF();
		MuPDFSettings.getInstance().setCurrentPageSize(pageSize);
		pageView.setPdfPage();
		return pageView;
	}

	public void releasePageViewRessources(final PageView pageView) {
		// A null view is only logged; nothing else happens.
		if (pageView == null) {
			Logger.getLogger(MainEreaderLayer.class).error("Konnte Resourcen nicht freigeben, da pageView -> " + pageView);
		} else {
			pageView.releaseResources();
			pageView.clearPatchQueue();
			pageView.resetEntirePreviewImageView();
			pageView.resetEntireImageView();
		}
	}

	public synchronized PageView getCurrentPageView() {
		return currentPageView;
	}

	/**
	 * Called whenever a new page view has been set up for a page
	 * 
	 * @param pageNumber
	 *            The pagenumber to be rendered
	 * @param pageView
	 *            The pageView that has been set up for this page
	 */
	protected void onChildSetup(final int pageNumber, View pageView) {
		// A null result list makes drawSearchResults use the stored results from
		// SearchTaskResult.get().
		drawSearchResults(null, pageView, pageNumber);
	}

	/**
	 * Shows the searchboxes of the first searchresult matching the file and
	 * page number of the page view (any page number if pageNumber is -1),
	 * otherwise removes the searchboxes of the page view
	 * 
	 * @param result
	 *            all searchresults, or null for the stored ones
	 * @param pageView
	 *            The pageview to be filled, or null for the current one
	 * @param pageNumber
	 *            The pagenumber associated with this page
	 */
	public void drawSearchResults(ArrayList<SearchTaskResult> result, View pageView, int pageNumber) {
		if (pageView == null) {
			pageView = currentPageView;
		}
		if (pageView != null) {
			PageView pageview = (PageView) pageView;
			if (pageView != null && pageview.getPageDescriptor() != null) {
				boolean pageWasSearchedAlready = false;
				if (result == null) {
					result = SearchTaskResult.get();
				}
				if (result != null) {
					// Only the first result whose file equals the page's URI and whose page number
					// matches is used, because of the break; with pageNumber -1, the first result
					// for that file wins whatever its page.
					for (SearchTaskResult searchresult : result) {
						if (searchresult != null && searchresult.getFile().equals(pageview.getPageDescriptor().getUri())
								&& (searchresult.getPageNumber() == pageNumber
								|| pageNumber == -1)) {
							// The searchresult belongs to this page, thus add
							// the searchboxes.
							pageWasSearchedAlready = true;
							pageview.setSearchBoxes(searchresult.getSearchBoxes());
							break;
						}
					}
				}
				if (pageWasSearchedAlready == false) {
					// No searchresult belongs to this page, thus remove its
					// searchboxes.
					pageview.setSearchBoxes(null);
				}
			} else {
				// Reached when the view has no page descriptor, so the logged descriptor is null.
				Logger.getLogger(MainEreaderLayer.class).error("Fehler in drawSearchResults: aktuelle PageView -> " + pageview + ", PageDescriptor -> " + pageview.getPageDescriptor());
			}
		}
	}

	/**
	 * Notify this layer that a certain child has finished scaling
	 * 
	 * @param childView
	 */
	protected void onScaleChildFinished(final PageView childView) {
		// The key combines this layer's canonical name with "Scrolled", and 100 is the delay
		// passed to EventOmitter.
		EventOmitter.get().runLast(StringUtils.getCanonicalName(this) + "Scrolled", new Runnable() {
			@Override
			public void run() {
				listener.onScrolled(childView.getPageDescriptor());
			}
		}, 100);
	}

	/**
	 * Advances the fling until the layer is stable, then settles the page
	 */
	@Override
	public void run() {
		// Posted on ACTION_UP and then by itself; while the scroller runs or a touch or pinch is
		// active, each frame moves the page by the scroller's latest step.
		if (!isStable()) {
			scroller.computeScrollOffset();
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();
			// Only the scroller's change since the last frame is added to the pending offset,
			// scaled by 1.2, so a 10 px step moves the page 12 px.
			mXScroll += (int) ((x - scrollerLastX) * 1.2f);
			mYScroll += (int) ((y - scrollerLastY) * 1.2f);
			scrollerLastX = x;
			scrollerLastY = y;
			requestLayout();
			// Reposting drives the animation one frame at a time until isStable turns true.
			post(this);
		} else {
			// Once stable, the listener is told about the scroll and a zoomed page gets its
			// foreground rendering.
			PageView v = currentPageView;
			if (v != null) {
				onScaleChildFinished(v);
				onSettle(v);
			}
		}
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		View v = currentPageView;
		if (v != null) {
			Rect bounds = getScrollBounds(v);
			// The fling starts at (0,0) and is limited by the scroll bounds, so the scroller's
			// position is a relative offset and run adds only its changes.
			scrollerLastX = scrollerLastY = 0;
			// The fling is started only if the bounds leave room in the main direction of travel;
			// the gesture is consumed either way.
			if (withinBoundsInDirectionOfTravel(bounds, velocityX, velocityY)) {
				scroller.fling(0, 0, (int) velocityX, (int) velocityY, bounds.left, bounds.right, bounds.top, bounds.bottom);
				// onLayout skips its bounds correction while the scroller is unfinished, so the
				// correction does not fight the fling.
				requestLayout();
			}
		}
		return true;
	}

	/**
	 * The distances are the old position minus the new one, so subtracting them moves the page
	 * with the finger; the compound assignment casts back to int and drops the fraction each
	 * event.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		PageView v = currentPageView;
		if (listener != null && v != null) {
			listener.onScroll(v.getPageDescriptor());
		}
		mXScroll -= distanceX;
		mYScroll -= distanceY;
		requestLayout();
		return true;
	}

	/**
	 * Only stores the factor; it takes effect at the next measure pass.
	 */
	public void setZoom(float scale) {
		mScale = scale;
	}

	public float getZoom() {
		return mScale;
	}

	/**
	 * Sets the scale parameters that affect a certain pageview object
	 * 
	 * @param scaleFactor
	 *            The factor scaling the image ,i.e., 1.2,1.5,2,2.5,3...
	 * @param focusX
	 *            Location of center of view in x direction
	 * @param focusY
	 *            Location of center of view in y direction
	 * @param forceScale
	 *            If scaleFactor is -1 indicating that we should do a doubletap,
	 *            then change the scale to this factor
	 */
	protected void setScaleParams(float scaleFactor, float focusX, float focusY, final float forceScale) {
		// Interactive layers are hidden for every zoom step, whether from a pinch or a double tap.
		hideInteractiveLayers();
		final float previousScale = mScale;
		float min = 1f;
		float max = MuPDFSettings.getInstance().getMaxZoom();
		if (!checkDoubleTapZoom(scaleFactor, forceScale)) {
			// Example: mScale 2 with scaleFactor 1.5 gives 3, which is then capped at the max zoom
			// and floored at 1.
			mScale = Math.min(Math.max(mScale * scaleFactor, min), max);
		}
		// previousScale is taken before checkDoubleTapZoom, which may overwrite mScale, so the
		// ratio covers double taps too.
		float scaleRatio = mScale / previousScale;
		View v = currentPageView;
		if (v != null) {
			// Focus point relative to the page's pending position, e.g. a focus at 400 with the
			// page left edge at -100 and no pending scroll gives 500.
			int viewFocusX = (int) focusX - (v.getLeft() + mXScroll);
			int viewFocusY = (int) focusY - (v.getTop() + mYScroll);
			// Keeps the content under the focus point in place: with viewFocusX 100 and scaleRatio
			// 2, mXScroll changes by 100 - 200 = -100.
			mXScroll += viewFocusX - viewFocusX * scaleRatio;
			mYScroll += viewFocusY - viewFocusY * scaleRatio;
		}
		// Both runnables are keyed by this layer's name and given a 500 ms delay; the start one
		// goes through runFirst and the zoom one through runLast.
		EventOmitter.get().runFirst(StringUtils.getCanonicalName(this) + "ZoomStart", new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onZoomStart();
				}
			}
		}, 500);
		EventOmitter.get().runLast(StringUtils.getCanonicalName(this) + "Zoom", new Runnable() {
			@Override
			public void run() {
				PageView v = currentPageView;
				if (v == null) {
					Logger.getLogger(MainEreaderLayer.class).error("PageView war null, daher keine Zoomanpassung");
				} else {
					// At zoom 1 or below the patch queue is cleared; onSettle then adds foreground
					// rendering only when mScale is above 1 and the layer is stable.
					if (mScale <= 1f) {
						onUnsettle(v);
					}
					if (listener != null) {
						listener.onZoom(v.getPageDescriptor(), mScale);
						onSettle(v);
					}
				}
			}
		}, 500);
	}

	/**
	 * A scaleFactor of -1 marks a double tap; forceScale then replaces mScale unclamped and the
	 * pending patches are dropped.
	 */
	private boolean checkDoubleTapZoom(float scaleFactor, float forceScale) {
		if (scaleFactor == -1) {
			currentPageView.clearPatchQueue();
			mScale = forceScale;
			return true;
		}
		return false;
	}

	public boolean onScale(ScaleGestureDetector detector) {
		// forceScale 0 has no effect here, since a pinch factor is never -1 in this path.
		setScaleParams(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), 0);
		return true;
	}

	/**
	 * Pending offsets are discarded and queued patches cleared when a pinch begins.
	 */
	public boolean onScaleBegin(ScaleGestureDetector arg0) {
		isUserScaling = true;
		mXScroll = mYScroll = 0;
		getCurrentPageView().clearPatchQueue();
		return true;
	}

	public void onScaleEnd(ScaleGestureDetector arg0) {
		isUserScaling = false;
	}

	/**
	 * The scale detector sees every event, and the pan and click detectors only while no pinch is
	 * running, so a pinch neither pans nor counts as a tap.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleGestureDetector.onTouchEvent(event);
		if (!isUserScaling) {
			gestureDetector.onTouchEvent(event);
			clickDetector.onTouchEvent(event);
		}

		// Masking strips the pointer index bits so only the action itself is compared.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			isUserInteracting = true;
		}

		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			isUserInteracting = false;
			// Posting run after lifting the finger either continues a started fling or settles the
			// page at once.
			post(this);
		}

		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int n = getChildCount();
		for (int i = 0; i < n; i++) {
			final PageView pdfView = (PageView) getChildAt(i);
			measureView(pdfView);
		}
	}

	/**
	 * The fractions are turned back into pixel offsets: top 0.25 on a 2000 px high page gives
	 * setTop(-500); a zero height or width falls back to the measured size.
	 */
	private void usePreviousVisibilityRectangle(final RectF previouslyVisible, View view, int height, int width) {
		if (height == 0) {
			height = view.getMeasuredHeight();
		}
		if (width == 0) {
			width = view.getMeasuredWidth();
		}
		int top = (int) ((previouslyVisible.top == 0f) ? 0f : height * previouslyVisible.top);
		view.setTop(top * -1);
		int left = (int) ((previouslyVisible.left == 0f) ? 0f : previouslyVisible.left * width);
		view.setLeft(left * -1);
		requestLayout();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		PageView cv = currentPageView;
		if (cv == null) {
			getLogger().error("kein Layout möglich,da noch keine PageView vorhanden.");
			return;
		}
		// Position the current page view, applying the pending scroll offsets
		int cvLeft = cv.getLeft() + mXScroll;
		int cvTop = cv.getTop() + mYScroll;
		// Offsets are cleared here so each one is applied in a single layout pass only.
		mYScroll = mXScroll = 0;
		if (cvLeft > 0) {
			cvLeft = 0;
		}
		if (cv.getMeasuredWidth() + cvLeft < getWidth()) {
			// Keeps the right edge from leaving a gap: layer width 1000, page 1500, cvLeft -700
			// gives 800 < 1000, so cvLeft becomes -500.
			cvLeft = getWidth() - (cv.getMeasuredWidth());
		}
		if (cvTop > 0) {
			cvTop = 0;
		}
		if (cv.getMeasuredHeight() + cvTop < getHeight()) {
			cvTop = getHeight() - (cv.getMeasuredHeight());
		}
		int cvRight = cvLeft + cv.getMeasuredWidth();
		int cvBottom = cvTop + cv.getMeasuredHeight();
		// For a page narrower than the layer, e.g. 800 in 1000, the clamps give cvLeft 200; the
		// bounds are then both -100, so the correction shifts it to 100 and centers it.
		if (scroller.isFinished()) {
			Rect scrollBounds = getScrollBounds(cvLeft, cvTop, cvRight, cvBottom);
			Point corr = getCorrectionOffset(scrollBounds);
			cvRight = cvRight + corr.x;
			cvLeft = cvLeft + corr.x;
			cvTop = cvTop + corr.y;
			cvBottom = cvBottom + corr.y;
		}
		cv.setParentSize(getWidth(), getHeight());
		cv.layout(cvLeft, cvTop, cvRight, cvBottom);
		boolean visibilityNotify = false;
		// A stored rectangle is applied and sent to the listener as is, and the computed
		// visibility below is then skipped for this pass.
		if (previousVisibility != null) {
			usePreviousVisibilityRectangle(previousVisibility, cv, cvBottom - cvTop, cvRight - cvLeft);
			if (listener != null) {
				final float aspectRatio;
				PageDescriptor des = cv.getPageDescriptor();
				if (des != null) {
					aspectRatio = des.getAspectRatio();
				} else {
					aspectRatio = 0;
				}
				listener.onPageVisibilityChange(previousVisibility, aspectRatio);
				visibilityNotify = true;
			}
			previousVisibility = null;
		}

		if (listener != null && !visibilityNotify) {
			final float aspectRatio;
			PageDescriptor des = cv.getPageDescriptor();
			if (des != null) {
				aspectRatio = des.getAspectRatio();
			} else {
				aspectRatio = 0;
			}
			float cWidth = cvRight - cvLeft;
			float cHeight = cvBottom - cvTop;
			// Guards the divisions below against a zero-sized page.
			if (cWidth == 0 || cHeight == 0) {// return if empty
				return;
			}
			float topView = (0 - cvTop) / cHeight;
			float leftView = (0 - cvLeft) / cWidth;
			float screenWidth = getWidth() / cWidth;
			float screenHeight = getHeight() / cHeight;
			// The right and bottom fields hold the visible width and height as fractions, not
			// edges: page 2000 wide at cvLeft -500 in a 1000 px layer gives left 0.25 and right
			// 0.5.
			RectF newVisibility = new RectF(leftView, topView, screenWidth, screenHeight);
			listener.onPageVisibilityChange(newVisibility, aspectRatio);
		}
	}

	private void addPageViewToLayout(PageView pageView) {
		ViewGroup.LayoutParams params = pageView.getLayoutParams();
		if (params == null) {
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		// Index 0 places the page below other children, and the layout request is suppressed here
		// because nextPage calls requestLayout itself.
		addViewInLayout(pageView, 0, params, true);
	}

	private boolean isPortraitMode() {
		// A square layer counts as portrait.
		if (getHeight() >= getWidth()) {
			return true;
		}
		return false;
	}

	private void measureView(PageView pageView) {
		if (pageView == null) {
			Logger.getLogger(MainEreaderLayer.class).error("View null");
			return;
		}
		// Two passes: an unspecified one for the natural size, then an exact one at natural size
		// times fit scale times zoom, e.g. 600x800 with scale 1.5 and mScale 2 gives 1800x2400.
		final PageViewMeasurement measure = new PageViewMeasurement();
		measure.measure(pageView, new Point(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), MeasureSpec.UNSPECIFIED);
		float scale = measure.getMeasureScaleFactor(listener.panoramaCheck(listener.getCurrentPage()), Device.getInstance().isLandscape(), new Point(getWidth(), getHeight()), new Point(pageView.getMeasuredWidth(), pageView.getMeasuredHeight()));

		measure.measure(pageView, new Point((int) (pageView.getMeasuredWidth() * scale * mScale), (int) (pageView.getMeasuredHeight() * scale * mScale)), MeasureSpec.EXACTLY);
	}

	/**
	 * Returns the range of offsets the content can move by while still covering the layer: width
	 * 1000 with the page at left -300, right 1200 gives xmin -200 and xmax 300.
	 */
	private Rect getScrollBounds(int left, int top, int right, int bottom) {
		int xmin = getWidth() - right;
		int xmax = -left;
		int ymin = getHeight() - bottom;
		int ymax = -top;

		// In either axis, if the content is smaller than the view,
		// constrain the view to centre the content
		if (xmin > xmax) {
			xmin = xmax = (xmin + xmax) / 2;
		}
		if (ymin > ymax) {
			ymin = ymax = (ymin + ymax) / 2;
		}

		return new Rect(xmin, ymin, xmax, ymax);
	}

	/**
	 * Includes the pending offsets, so the bounds describe where the page is about to be.
	 */
	private Rect getScrollBounds(View v) {
		return getScrollBounds(v.getLeft() + mXScroll, v.getTop() + mYScroll, v.getLeft() + v.getMeasuredWidth() + mXScroll, v.getTop() + v.getMeasuredHeight() + mYScroll);
	}

	/**
	 * Moves the origin into the bounds by the smallest step: bounds -200..300 give 0, and bounds
	 * 50..80 give 50.
	 */
	private Point getCorrectionOffset(Rect bounds) {
		return new Point(Math.min(Math.max(0, bounds.left), bounds.right), Math.min(Math.max(0, bounds.top), bounds.bottom));
	}

	@SuppressWarnings("unused")
	private Point subScreenSizeOffset(View v) {
		// Half the free space on each axis, or 0 when the page is larger than the layer.
		return new Point(Math.max((getWidth() - v.getMeasuredWidth()) / 2, 0), Math.max((getHeight() - v.getMeasuredHeight()) / 2, 0));
	}

	private static int directionOfTravel(float vx, float vy) {
		// One axis wins only when it is more than twice the other: (300, 100) is right, while
		// (300, 200) is diagonal.
		if (Math.abs(vx) > 2 * Math.abs(vy)) {
			return (vx > 0) ? MOVING_RIGHT : MOVING_LEFT;
		} else if (Math.abs(vy) > 2 * Math.abs(vx)) {
			return vy > 0 ? MOVING_DOWN : MOVING_UP;
		} else {
			return MOVING_DIAGONALLY;
		}
	}

	private static boolean withinBoundsInDirectionOfTravel(Rect bounds, float vx, float vy) {
		switch (directionOfTravel(vx, vy)) {
		case MOVING_DIAGONALLY:
			// A diagonal fling needs the origin to lie inside the bounds on both axes.
			return bounds.contains(0, 0);
		case MOVING_LEFT:
			return bounds.left <= 0;
		case MOVING_RIGHT:
			return bounds.right >= 0;
		case MOVING_UP:
			return bounds.top <= 0;
		case MOVING_DOWN:
			return bounds.bottom >= 0;
		default:
			throw new NoSuchElementException();
		}
	}

	/**
	 * When a view has been settled to a certain position while zoomed in and
	 * the layer is stable, the foreground rendering is added to it
	 * 
	 * @param v
	 *            The settled view
	 */
	protected void onSettle(View v) {
		// Called after a fling or zoom; when the page is not zoomed in, nothing is added.
		Logger.getLogger(MainEreaderLayer.class).debug("onSettle ( " + v + " )");
		if (v == null) {
			Logger.getLogger(MainEreaderLayer.class).error("Konnte gezoomten Patch nicht anzeigen, da v --> " + v);
		} else {
			if (mScale > 1f) {
				if (isStable()) {
					Logger.getLogger(MainEreaderLayer.class).debug("Die Seite ist stabil, Vordergrund hinzufügen");
					((PageView) v).addForegroundRendering();
				} else {
					Logger.getLogger(MainEreaderLayer.class).debug("Die Seite war noch nicht stabil, da kein Vordergrund hinzufügen");
				}
			}
		}
	}

	/**
	 * When a view is unsettled, then clear the patch queue.
	 * 
	 * @param v
	 *            The unsettled view
	 */
	public void onUnsettle(View v) {
		// A null view is logged; otherwise the view's queued patches are dropped.
		Logger.getLogger(MainEreaderLayer.class).debug("onUnsettle ( " + v + " )");
		if (v == null) {
			Logger.getLogger(MainEreaderLayer.class).error("Konnte gezoomten Patch nicht entfernen, da v --> " + v);
		} else {
			((PageView) v).clearPatchQueue();
		}
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return true;
	}

	/**
	 * Stable means the scroller exists and has finished, no touch is down and no pinch is running.
	 */
	public boolean isStable() {
		return scroller != null && scroller.isFinished() && !isUserInteracting && !isUserScaling;
	}

	private float getZoomfactorForDoubleTap() {
		Logger.getLogger(MainEreaderLayer.class).debug("getZoomfactorForDoubleTap");
		// Toggles between half the max zoom and 1: with max 4, zoom 1 goes to 2, and zoom 2 or
		// more goes back to 1.
		float doubleTapZoom = MuPDFSettings.getInstance().getMaxZoom() * 0.5f;
		float currentZoom = getZoom();
		if (currentZoom < doubleTapZoom) {
			Logger.getLogger(MainEreaderLayer.class).debug("doubleTapZoom: " + doubleTapZoom);
			return doubleTapZoom;
		}
		return 1f;
	}

	@Override
	public void setPageClick(MotionEvent e) {
		// Taps are ignored while a fling is still running.
		if (listener == null || !scroller.isFinished()) {
			return;
		}
		PageView v = currentPageView;
		if (v != null) {
			PageDescriptor page = v.getPageDescriptor();
			if (page != null) {
				PointF pageSize = page.getPageSizeF();
				if (pageSize == null) {
					Logger.getLogger(MainEreaderLayer.class).error("Fehler in setPageClick: pageSize -> " + pageSize);
				} else {
					// Maps the tap into page units: view width 2000 for a 500 wide page gives
					// scale 4, so a tap at x 600 with the view left at -200 lands at 200.
					float scale = v.getWidth() / pageSize.x;
					float x = (e.getX() - v.getLeft()) / scale;
					float y = (e.getY() - v.getTop()) / scale;
					currentPageView.onPageClick(new PointF(x, y));
				}
			}
		}
	}

	@Override
	public void setPageDoubleTap(MotionEvent e) {
		// Passes -1 as the double-tap marker so setScaleParams uses the toggled zoom and keeps the
		// tapped point fixed.
		setScaleParams(-1, e.getX(), e.getY(), getZoomfactorForDoubleTap());
	}

	public void drawInteractiveLayers() {
		currentPageView.drawInteractiveLayers();
	}

	public void hideInteractiveLayers() {
		currentPageView.hideInteractiveLayers();
	}

	public void deleteSearchResults() {
		PageView page = getCurrentPageView();
		if (page == null) {
			getLogger().error("konnte die Suchergebnisse nicht löschen: page -> " + page);
		} else {
			page.deleteSearchBoxes();
		}
	}

	/* Closes all layers and shows the index layer */
	public void showIndex(EreaderFlipController ereaderController, TreeMap<Integer, String> treeMap) {
		// Any open layers are closed first, and a new IndexLayer is built on each call.
		closeAllLayers();
		indexLayer = new IndexLayer(getContext(), null, ereaderController, treeMap);
		indexLayer.initLayoutToAdd();
	}

	/* Closes all layers and shows the search layer if online */
	public void showSearchLayer(String searchText, EreaderFlipController ereaderController) {
		closeAllLayers();
		// Offline, only a toast is shown and no search layer is created.
		if (!GlobalState.getInstance().isOnline()) {
			SystemInterface.showToast(getContext(), getContext().getResources().getString(R.string.search_offline), Toast.LENGTH_LONG);
		} else {
			String url = BaseClass.getInstance().buildBaseUrl(FcmsProperties.getInstance().getString("ereader.searchUrl"));
			searchLayer = new SearchLayer(getContext(), url, searchText, ereaderController);
			searchLayer.initLayoutToAdd();
		}
	}

	public void closeAllLayers() {
		// If the slider is shown, only it is hidden and the interactive layers redrawn; index and
		// search layers are closed only when the slider is not shown.
		getCurrentPageView().hideUrlContentLayer();
		if (listener != null && listener.getSlider() != null) {
			Slider slider = listener.getSlider();
			if (slider.isShown()) {
				slider.hideSlider();
				drawInteractiveLayers();
			} else {
				if (indexLayer != null) {
					indexLayer.closeAndResetting();
				}
				if (searchLayer != null) {
					searchLayer.closeAndResetting();
				}
			}
		} else {
			getLogger().error("Fehler beim Ausblenden des Sliders.");
		}
	}

	public void setIndexLayer(IndexLayer indexLayer) {
		this.indexLayer = indexLayer;
	}

	public void setSearchLayer(SearchLayer searchLayer) {
		this.searchLayer = searchLayer;
	}

	/**
	 * Used once by the next onLayout, which restores the page position from it and then clears it.
	 */
	public void setVisibilityRectangle(RectF visibilityRectangle) {
		this.previousVisibility = visibilityRectangle;
	}

	private Logger getLogger() {
		return Logger.getLogger(this);
	}

}
