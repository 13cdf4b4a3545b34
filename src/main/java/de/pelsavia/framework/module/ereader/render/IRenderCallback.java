/*
 * RenderTask calls finished after success, and error when its work threw or was canceled.
 */
package de.pelsavia.framework.module.ereader.render;

import needle.CancelableTask;

/**
 * Told when a background task (a page render, a page cached for offline use) has ended.
 */
public interface IRenderCallback {

	void finished(CancelableTask task);

	void error(CancelableTask task);
}
