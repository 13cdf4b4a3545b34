/*
 * A single varargs notify lets each job pass any number of results.
 */
package de.pelsavia.framework.utility;

/**
 * Reports the end of an asynchronous job, with what it produced.
 */
public interface ICallback {

	void notify(Object... params);
}
