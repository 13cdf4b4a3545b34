/*
 * Shows and hides the overflow view in response to navigation events. Every visibility change is
 * posted to the main looper, so events may arrive on any thread.
 */
package de.pelsavia.framework.module.mainbrowser.navigation;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import de.pelsavia.framework.bootstrap.IEventDistributor.Event;
import de.pelsavia.framework.utility.BasicClass;

/**
 * 
 * Ich bin dafür zuständig, dass das Overflow je nach Bedarf 
 * (de)aktiviert wird. Es sklaliert, wenn auf das Overflow geklickt wird
 * 
 * 
 */
public class OverflowWrapper extends BasicClass {

	/**
	 * When null, each event is only logged and nothing changes.
	 */
	private View overflow;

	public OverflowWrapper(View overflow) {
		this.overflow = overflow;

	}

	private void close() {
		if (overflow == null)
			getLogger().panic("Wir haben keine Referenz auf das Overflow");
		else
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// The view's state is read when the runnable runs, not when the event arrives.
					overflow.setVisibility(View.GONE);
				}
			});

	}

	public void onOverflowEvent(Event event) {
		if (overflow == null)
			getLogger().panic("Wir haben keine Referenz auf das Overflow");
		else if (event == Event.NavigationTriggered
				|| event == Event.NavigationOpened
				|| event == Event.ContentLoaded) {
			// Opening the navigation and loading content both hide the overflow.
			close();
		} else if (event == Event.OverflowTriggered) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					// isShown is false if the view or any ancestor is hidden, so in that case the
					// toggle makes the view visible.
					if ((overflow.isShown())) {
						overflow.setVisibility(View.GONE);
					} else {

						overflow.setVisibility(View.VISIBLE);
						// Raises the overflow above its siblings so it draws over the content.
						overflow.bringToFront();
					}

				}
			});
		}

	}

}
