package de.pelsavia.framework.module.ereader.ui;

/**
 * The reader's loading state for one opening; the loading view itself (R.id.loader) is part of
 * epaper_flip_controller and hidden when the reader closes.
 */
public class Loader {
}
