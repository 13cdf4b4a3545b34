/*
 * Declares a callback that receives a page number, a bitmap file path and a RenderTask.
 */
package de.pelsavia.framework.module.ereader.render;

public interface ICallable {

	public void run(int pageNumber, String bitmapPath, RenderTask task);

}
