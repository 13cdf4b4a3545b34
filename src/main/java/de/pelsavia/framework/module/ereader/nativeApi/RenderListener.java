/*
 * PageView reports the start and end of each whole-page render, but only the start of a patch
 * render.
 */
package de.pelsavia.framework.module.ereader.nativeApi;

/**
 * Told when a page's rendering starts and ends (the whole page in the background, the zoomed patch in
 * high quality).
 */
public interface RenderListener {

	void onBackgroundRenderStart(PageDescriptor descriptor);

	void onBackgroundRenderEnd(PageDescriptor descriptor);

	void onHQRenderStart(PageDescriptor descriptor);
}
