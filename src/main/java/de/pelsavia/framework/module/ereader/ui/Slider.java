package de.pelsavia.framework.module.ereader.ui;

/**
 * The thumbnail slider at the bottom of the reader: create() builds it from the thumbnails
 * (SliderLayoutHandler), then it is shown and hidden; recycleBitmaps() empties it when the reader closes.
 */
public class Slider {

	private final EreaderFlipController controller;
	private SliderLayoutHandler layoutHandler = null;
	private boolean shown = false;

	public Slider(EreaderFlipController controller) {
		this.controller = controller;
	}

	public void create() {
		shown = false;
		layoutHandler = new SliderLayoutHandler(controller, this);
		layoutHandler.start();
	}

	public boolean isShown() {
		return shown;
	}

	public void showSlider() {
		if (layoutHandler != null) {
			shown = true;
			layoutHandler.doOpeningOperations();
		}
	}

	public void hideSlider() {
		if (layoutHandler != null) {
			shown = false;
			layoutHandler.doClosingOperations();
		}
	}

	public void recycleBitmaps() {
		if (layoutHandler != null) {
			layoutHandler.recycle();
			layoutHandler = null;
		}
		shown = false;
	}
}
