/*
 * Sets up the left and right page-turn tap areas of the e-reader: the constructor looks them up
 * through the controller, sizes them, tints their arrow images and attaches click handlers, in
 * that order. A click first tries to pan a panorama page's visible rectangle toward the click's
 * side. Only when nothing was panned does it turn the page or, on the last page with
 * ereader.goToLastPage set, open the last-page URL. adjustArrows shows or hides each area from the
 * page position and two boolean settings, and show reapplies those rules after hide has removed
 * both areas.
 */
package de.pelsavia.framework.module.ereader.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.ereader.nativeApi.PageDescriptor;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.device.Device;
import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.webapp.oon.R;

public class FlipButtonConfigurator extends BasicClass {

	private EreaderFlipController controller = null;

	private ViewGroup rightFlipArea = null;
	private ViewGroup leftFlipArea = null;

	protected FlipButtonConfigurator(EreaderFlipController controller) {
		this.controller = controller;
		this.init();
	}

	private void init() {
		// With no controller the method returns early, so both area fields stay null.
		if (controller == null) {
			getLogger().panic("Fehler beim Initialsieren der Blätterbuttons: controller -> " + controller);
			return;
		}
		rightFlipArea = controller.findViewById(R.id.rightFlipArea);
		leftFlipArea = controller.findViewById(R.id.leftFlipArea);
		setDimensions(leftFlipArea, rightFlipArea);
		setBackgroundImage(leftFlipArea, rightFlipArea);
		setClickListener(leftFlipArea, rightFlipArea);
	}

	/**
	 * Checks run in order and the first match wins: with the hide setting off both areas show; on
	 * the first page left hides; on the last page right hides unless goToLastPage is set;
	 * otherwise both show. A one-page document counts as first, so left hides and right stays.
	 */
	protected void adjustArrows() {
		if (FcmsProperties.getInstance().getBool("ereader.hideFlipButtonOnFirstAndLastPage") == false) {
			// Blätterbuttons immer anzeigen
			getLogger().debug("keine Anpassung der Blätterbuttons gewünscht - Blätterbuttons immer anzeigen.");
			new UiHelperClass().showView(leftFlipArea);
			new UiHelperClass().showView(rightFlipArea);
		} else if (controller.isFirstPage()) {
			new UiHelperClass().hideView(leftFlipArea);
			new UiHelperClass().showView(rightFlipArea);
		} else if (controller.isLastPage()) {
			// With goToLastPage the right button stays visible to reach the last-page URL.
			if (FcmsProperties.getInstance().getBool("ereader.goToLastPage")) {
				// "Weiter"-Button auf der letzten Seite immer anzeigen
				new UiHelperClass().showView(rightFlipArea);
				new UiHelperClass().showView(leftFlipArea);
			} else {
				new UiHelperClass().hideView(rightFlipArea);
				new UiHelperClass().showView(leftFlipArea);
			}
		} else {
			new UiHelperClass().showView(leftFlipArea);
			new UiHelperClass().showView(rightFlipArea);
		}
	}

	private void setBackgroundImage(ViewGroup leftFlipArea, ViewGroup rightFlipArea) {
		if ((leftFlipArea == null) || (rightFlipArea == null)) {
			getLogger().error("Konnte den Hintergrund der Blätterbuttons nicht setzen.");
			return;
		}
		ImageView left = leftFlipArea.findViewById(R.id.leftFlipArea_image);
		ImageView right = rightFlipArea.findViewById(R.id.rightFlipArea_image);
		// Only the arrow images depend on the device; the tint below applies in every case.
		if (Device.getInstance().isSmartphone()) {
			// Alternatives Bild für Smartphones
			left.setImageResource(R.drawable.ic_arrow_left_mobile);
			right.setImageResource(R.drawable.ic_arrow_right_mobile);
		}
		// The colour resource is read as a string and parsed into a colour, which MULTIPLY
		// combines with the arrow image's pixels.
		left.setColorFilter(Color.parseColor(left.getResources().getString(R.color.epaper_default_arrow_color)),
				PorterDuff.Mode.MULTIPLY);
		right.setColorFilter(Color.parseColor(right.getResources().getString(R.color.epaper_default_arrow_color)),
				PorterDuff.Mode.MULTIPLY);
	}

	private void setClickListener(ViewGroup leftFlipArea, ViewGroup rightFlipArea) {
		if ((leftFlipArea == null) || (rightFlipArea == null)) {
			getLogger().panic("Kann Listener nicht setzen, da leftFlipArea -> " + leftFlipArea + ", rightFlipArea -> "
					+ rightFlipArea);
			return;
		}

		rightFlipArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!checkPanoramaClick(true)) {
					if (FcmsProperties.getInstance().getBool("ereader.goToLastPage") && controller.isLastPage()) {
						// auf der letzten Seite zur hinterlegten URL wechseln
						controller.goToLastPageUrl();
					} else {
						controller.moveToThisPage(controller.getCurrentPage(), controller.getCurrentPage() + 1);
					}

				}
			}
		});

		leftFlipArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!checkPanoramaClick(false)) {
					controller.moveToThisPage(controller.getCurrentPage(), controller.getCurrentPage() - 1);
				}
			}
		});

	}

	/**
	 * Returns true only if the visible rectangle was moved, which consumes the click. It returns
	 * false, letting the page turn, when there is no page descriptor, the panorama check fails,
	 * the device is in landscape, the zoom is above 1, the rectangle already touches the target
	 * edge, or any exception occurs.
	 */
	private boolean checkPanoramaClick(boolean moveRight) {
		try {
			PageDescriptor page = controller.getCurrentPageDescriptor();
			float zoom = controller.getMainEreaderLayer().getZoom();
			if (page != null && controller.panoramaCheck(controller.getCurrentPage()) && !controller.isLandscape()
					&& !(zoom > 1.0f)) {
				// Works on a copy; the layer only sees the moved rectangle through
				// setVisibilityRectangle, and requestLayout redraws it.
				RectF newView = new RectF(controller.getVisibleRect());
				// If the rectangle already touches the edge in the click's direction, the click
				// falls through to a page turn. Otherwise the rectangle moves to that edge.
				if ((newView != null) && (moveRight ? newView.right < 1.0f : newView.left != 0)) {
					// The rectangle spans 0 to 1.0. Example: left 0.2, right 0.7, width 0.5; a
					// right click sets left 0.5 and right 1.0. The next right click finds right
					// not below 1.0 and turns the page.
					float width = newView.width();
					if (!moveRight) {
						newView.left = 0;
					} else {
						newView.left = 1.0f - width;
					}
					newView.right = newView.left + width;
					controller.getMainEreaderLayer().setVisibilityRectangle(newView);
					controller.getMainEreaderLayer().requestLayout();
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			getLogger().error(e);
			return false;
		}

		return true;
	}

	/**
	 * Both areas get the smartphone width on every device and full parent height. A null area or a
	 * failed lookup throws; the exception is caught and logged, and this method sets no sizes.
	 */
	private void setDimensions(ViewGroup leftFlipArea, ViewGroup rightFlipArea) {
		try {
			Context context = leftFlipArea.getContext();

			new UiHelperClass().setWidthAndHeight(rightFlipArea,
					(int) context.getResources().getDimension(R.dimen.width_flipArea_smartphones), ViewGroup.LayoutParams.MATCH_PARENT);
			new UiHelperClass().setWidthAndHeight(leftFlipArea,
					(int) context.getResources().getDimension(R.dimen.width_flipArea_smartphones), ViewGroup.LayoutParams.MATCH_PARENT);
		} catch (Exception e) {
			getLogger().panic("Fehler beim Setzen der richtigen Größen, es werden Tabletgrößen verwenden: " + e);
		}
	}

	/**
	 * Sets GONE directly; show later restores visibility through adjustArrows' rules, not
	 * unconditionally.
	 */
	protected void hide() {
		rightFlipArea.setVisibility(View.GONE);
		leftFlipArea.setVisibility(View.GONE);
	}

	public void show() {
		adjustArrows();
	}

	public ViewGroup getRightFlipArea() {
		return rightFlipArea;
	}

	public ViewGroup getLeftFlipArea() {
		return leftFlipArea;
	}

}
