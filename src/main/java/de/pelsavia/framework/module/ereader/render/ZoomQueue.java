/*
 * Has its own instance field, so it is a second queue apart from CacheQueue.getInstance; clear and
 * add run under one lock, so no other add slips in between them.
 */
package de.pelsavia.framework.module.ereader.render;

/**
 * The queue of zoomed patches (RenderTask with a zoom and a patch): only the newest one asked for is
 * wanted, so add() drops what waits or runs before it queues the new one.
 */
public class ZoomQueue extends CacheQueue {

	private static ZoomQueue instance = null;

	private ZoomQueue() {
	}

	public static synchronized ZoomQueue getInstance() {
		if (instance == null) {
			instance = new ZoomQueue();
		}
		return instance;
	}

	@Override
	public synchronized void add(RenderTask task) {
		clear();
		super.add(task);
	}
}
