/*
 * Receives a breaking-news push status as an integer, where -1 marks a failure.
 */
package de.pelsavia.framework.module.push.breakingnews;

public interface INotificationCallback {
	
	public void notifyCallback(int status);

}
