/*
 * Tasks run on threads from ThreadFactory and report back through finished or error, which frees
 * the slot and starts the next task. All list and slot changes happen under the instance lock.
 */
package de.pelsavia.framework.module.ereader.render;

import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.ThreadFactory;

import java.util.LinkedList;

import needle.CancelableTask;

/**
 * Renders pages one at a time on a background thread: add() queues a task at the end, push() puts it
 * first (the page the reader waits for). A task tells the queue when it ends, and the next one starts.
 */
public class CacheQueue extends BasicClass implements IRenderCallback {

	private static CacheQueue instance = null;

	private final LinkedList<RenderTask> tasks = new LinkedList<RenderTask>();
	private RenderTask running = null;

	protected CacheQueue() {
	}

	public static synchronized CacheQueue getInstance() {
		if (instance == null) {
			instance = new CacheQueue();
		}
		return instance;
	}

	public synchronized void add(RenderTask task) {
		tasks.addLast(task);
		next();
	}

	public synchronized void push(RenderTask task) {
		tasks.addFirst(task);
		next();
	}

	/** Drops the waiting tasks and cancels the running one. */
	public synchronized void clear() {
		// running is cleared at once, so the next add or push starts a task while the canceled one
		// may still be unwinding on its thread.
		tasks.clear();
		if (running != null) {
			running.cancel();
			running = null;
		}
	}

	@Override
	public void finished(CancelableTask task) {
		ended(task);
	}

	@Override
	public void error(CancelableTask task) {
		getLogger().error("Rendern fehlgeschlagen: " + task);
		ended(task);
	}

	private synchronized void ended(CancelableTask task) {
		// A report from a task that is no longer running, such as one canceled by clear, is
		// ignored and starts nothing extra.
		if (task == running) {
			running = null;
			next();
		}
	}

	private void next() {
		if (running == null && !tasks.isEmpty()) {
			running = tasks.removeFirst();
			new ThreadFactory().trigger(running);
		}
	}
}
