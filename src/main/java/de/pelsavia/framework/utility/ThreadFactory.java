/*
 * Starts each given job at once on a new thread and hands that running thread back to the caller.
 */
package de.pelsavia.framework.utility;

/**
 * Runs a job on a thread of its own.
 */
public class ThreadFactory extends BasicClass {

	public Thread trigger(Runnable job) {
		Thread thread = new Thread(job);
		thread.start();
		return thread;
	}
}
