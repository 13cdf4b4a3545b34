/*
 * Wraps SwipeRefreshLayout. configureSwipe sets the listener and the initial enabled state,
 * onPullEvent later flips that state from events, and organizeAnim ends the spinner.
 */
package de.pelsavia.framework.module.mainbrowser.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.pelsavia.framework.bootstrap.IEventDistributor;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.webapp.oon.R;

/**
 * Pull-to-refresh around the main web view: on smartphones with mainbrowser.pullToRefresh, switched
 * on and off by the PullToRefreshEnable/Disable events.
 */
public class FcmsSwipeRefreshLayout extends SwipeRefreshLayout {

    public FcmsSwipeRefreshLayout(Context context) {
        super(context);
    }

    public FcmsSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void configureSwipe(OnRefreshListener listener, FcmsProperties properties, boolean isPhone) {
        setOnRefreshListener(listener);
        // Both conditions must hold. A tablet, or a phone with the flag false, leaves the gesture
        // off. The listener is set in either case, so a later PullToRefreshEnable event makes the
        // gesture work.
        if (isPhone && properties.getBool("mainbrowser.pullToRefresh")) {
            setEnabled(true);
            setColorSchemeResources(R.color.mainColor, R.color.toolbar_background_color);
        } else {
            setEnabled(false);
        }
    }

    public void onPullEvent(IEventDistributor.Event event) {
        if (event == IEventDistributor.Event.PullToRefreshEnable) {
            // Posted to the main looper so setEnabled touches the view on the UI thread, whatever
            // thread delivered the event. Any other event is ignored.
            new Handler(Looper.getMainLooper()).post(() -> setEnabled(true));
        } else if (event == IEventDistributor.Event.PullToRefreshDisable) {
            new Handler(Looper.getMainLooper()).post(() -> setEnabled(false));
        }
    }

    /** The spinner stops after a short while, whether or not the page is there yet. */
    public void organizeAnim() {
        // Posted on the view with a fixed 300 ms delay; the page's load state is not checked.
        postDelayed(() -> setRefreshing(false), 300L);
    }
}
