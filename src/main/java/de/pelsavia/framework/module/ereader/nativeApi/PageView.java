package de.pelsavia.framework.module.ereader.nativeApi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.ereader.data.EpaperDirFactory;
import de.pelsavia.framework.module.ereader.render.ICallable;
import de.pelsavia.framework.module.ereader.render.RenderTask;
import de.pelsavia.framework.module.ereader.render.ZoomQueue;
import de.pelsavia.framework.module.ereader.ui.EreaderFlipController;
import de.pelsavia.framework.module.ereader.ui.InteractiveContentLayer;
import de.pelsavia.framework.module.ereader.ui.InteractiveLayerManager;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.BitmapUtils;
import de.pelsavia.webapp.oon.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * One page in the reader. It shows the page's thumbnail at once, then the rendered page (the issue's
 * cache/n.jpg, downloaded and rendered through the controller when missing); zoomed in, a sharp patch of
 * the visible part is rendered on top. It draws the boxes of search hits and, with the reading aid on, the
 * page's articles (the media on this page, one band each from top to bottom); a tap on an article
 * opens its reading aid (the site's epa<issue>,<media> page) in an InteractiveContentLayer.
 * Unzoomed it measures to its page size in points.
 */
public class PageView extends ViewGroup {

	/** Colour ("#aarrggbb") and margin (px) of the search hits, the same for every page. */
	public static String highlightColor = "#66ffd400";
	public static int highlightMargin = 0;

	private final EreaderFlipController controller;
	private final PageDescriptor descriptor;
	private final Point parentSize;
	private final ImageView previewView;
	private final ImageView entireView;
	private final ImageView patchView;
	private final Paint paint = new Paint();
	private Rect patch = null;
	private RenderTask patchTask = null;
	private RectF[] searchBoxes = null;
	private boolean layersShown = false;
	private volatile boolean released = false;

	public PageView(Context context, Point parentSize, PageDescriptor descriptor, EreaderFlipController controller) {
		super(context);
		this.parentSize = new Point(parentSize);
		this.descriptor = descriptor;
		this.controller = controller;
		setWillNotDraw(false);
		previewView = addImageView(context);
		entireView = addImageView(context);
		patchView = addImageView(context);
		patchView.setVisibility(View.GONE);
	}

	private ImageView addImageView(Context context) {
		ImageView view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(view);
		return view;
	}

	public PageDescriptor getPageDescriptor() {
		return descriptor;
	}

	/** Shows the thumbnail, then has the page (its PDF, if missing, and its image) made and shows it. */
	public void setPdfPage() {
		previewView.setImageBitmap(new BitmapUtils().getBitmapFromDisk(descriptor.getPreviewImage().getPreviewBitmap()));
		controller.onBackgroundRenderStart(descriptor);
		controller.storeAndRenderPdf(new ICallable() {
			@Override
			public void run(int pageNumber, final String bitmapPath, RenderTask task) {
				Poster.post(new Runnable() {
					@Override
					public void run() {
						showRenderedPage(bitmapPath != null ? bitmapPath : descriptor.getPreviewImage().getPathTofinalBitmap());
					}
				});
			}
		}, descriptor.getPage());
	}

	private void showRenderedPage(String path) {
		if (released) {
			return;
		}
		if (descriptor.getUri().isEmpty()) {
			descriptor.setUri(pdf().getAbsolutePath());
		}
		entireView.setImageBitmap(new BitmapUtils().getBitmapFromDisk(path));
		controller.onBackgroundRenderEnd(descriptor);
	}

	private File pdf() {
		return new EpaperDirFactory().getEpaperPdf(controller.getEcontroller().getEpaper().getId(), descriptor.getPage());
	}

	public void releaseResources() {
		released = true;
	}

	public void clearPatchQueue() {
		ZoomQueue.getInstance().clear();
		patchTask = null;
		patch = null;
		patchView.setImageDrawable(null);
		patchView.setVisibility(View.GONE);
	}

	public void resetEntirePreviewImageView() {
		previewView.setImageDrawable(null);
	}

	public void resetEntireImageView() {
		entireView.setImageDrawable(null);
	}

	/** @param boxes hits in the page's points (top left origin), null for none */
	public void setSearchBoxes(RectF[] boxes) {
		searchBoxes = boxes;
		invalidate();
	}

	public void deleteSearchBoxes() {
		setSearchBoxes(null);
	}

	public void setParentSize(int width, int height) {
		parentSize.set(width, height);
	}

	/** Renders the visible part of the zoomed page sharply and lays it over the page. */
	public void addForegroundRendering() {
		Rect visible = new Rect(-getLeft(), -getTop(), -getLeft() + parentSize.x, -getTop() + parentSize.y);
		if (released || !pdf().isFile() || getWidth() <= 0 || !visible.intersect(0, 0, getWidth(), getHeight())) {
			return;
		}
		PointF size = descriptor.getPageSizeF();
		DisplayMetrics display = getResources().getDisplayMetrics();
		float fitted = Math.min(display.widthPixels / size.x, display.heightPixels / size.y);
		final RenderTask task = new RenderTask(getContext().getApplicationContext(), pdf().getAbsolutePath(), descriptor.getPage(),
				controller.getEcontroller().getEpaper().getId(), new ICallable() {
					@Override
					public void run(int pageNumber, final String bitmapPath, final RenderTask done) {
						Poster.post(new Runnable() {
							@Override
							public void run() {
								if (!released && done == patchTask) {
									patch = done.getPatch();
									patchView.setImageBitmap(new BitmapUtils().getBitmapFromDisk(bitmapPath));
									patchView.setVisibility(View.VISIBLE);
									requestLayout();
								}
							}
						});
					}
				}, ZoomQueue.getInstance(), descriptor, getWidth() / (size.x * fitted), visible);
		patchTask = task;
		controller.onHQRenderStart(descriptor);
		ZoomQueue.getInstance().add(task);
	}

	/** Opens the reading aid of the article tapped on (the point in the page's points). */
	public void onPageClick(PointF point) {
		List<Integer> articles = articles();
		PointF size = descriptor.getPageSizeF();
		if (articles.isEmpty() || point.x < 0 || point.y < 0 || point.x >= size.x || point.y >= size.y) {
			return;
		}
		int article = articles.get((int) (point.y * articles.size() / size.y));
		hideUrlContentLayer();
		new InteractiveContentLayer(getContext()).show(controller, BaseClass.getInstance().buildBaseUrl(
				"epa" + controller.getEcontroller().getEpaper().getId() + "," + article));
	}

	/** The media (articles) on this page, by id. */
	private List<Integer> articles() {
		TreeSet<Integer> media = new TreeSet<Integer>();
		for (Map.Entry<Integer, Integer> entry : controller.getEcontroller().getEpaper().getEpaperData().getMediaToPdfMap().entrySet()) {
			if (entry.getValue() == descriptor.getPage()) {
				media.add(entry.getKey());
			}
		}
		return new ArrayList<Integer>(media);
	}

	public void drawInteractiveLayers() {
		layersShown = FcmsProperties.getInstance().getBool("ereader.layers") && InteractiveLayerManager.isLayerOn(getContext());
		invalidate();
	}

	public void hideInteractiveLayers() {
		layersShown = false;
		invalidate();
	}

	public void hideUrlContentLayer() {
		View layer = controller.findViewWithTag(getResources().getString(R.string.overlay));
		if (layer instanceof InteractiveContentLayer) {
			((InteractiveContentLayer) layer).close();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			width = Math.round(descriptor.getPageSizeF().x);
			height = Math.round(descriptor.getPageSizeF().y);
		}
		setMeasuredDimension(width, height);
		int exactly = MeasureSpec.EXACTLY;
		previewView.measure(MeasureSpec.makeMeasureSpec(width, exactly), MeasureSpec.makeMeasureSpec(height, exactly));
		entireView.measure(MeasureSpec.makeMeasureSpec(width, exactly), MeasureSpec.makeMeasureSpec(height, exactly));
		if (patch != null) {
			patchView.measure(MeasureSpec.makeMeasureSpec(patch.width(), exactly), MeasureSpec.makeMeasureSpec(patch.height(), exactly));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		previewView.layout(0, 0, right - left, bottom - top);
		entireView.layout(0, 0, right - left, bottom - top);
		if (patch != null) {
			patchView.layout(patch.left, patch.top, patch.right, patch.bottom);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float scale = getWidth() / descriptor.getPageSizeF().x;
		if (searchBoxes != null) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.parseColor(highlightColor));
			for (RectF box : searchBoxes) {
				canvas.drawRect(box.left * scale - highlightMargin, box.top * scale - highlightMargin, box.right * scale + highlightMargin,
						box.bottom * scale + highlightMargin, paint);
			}
		}
		List<Integer> articles = layersShown ? articles() : new ArrayList<Integer>();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(getResources().getDimension(R.dimen.interactive_layer_border));
		paint.setColor(getResources().getColor(R.color.interactive_layer_border));
		for (int i = 0; i < articles.size(); i++) {
			canvas.drawRect(0, getHeight() * i / (float) articles.size(), getWidth(), getHeight() * (i + 1) / (float) articles.size(), paint);
		}
	}
}
