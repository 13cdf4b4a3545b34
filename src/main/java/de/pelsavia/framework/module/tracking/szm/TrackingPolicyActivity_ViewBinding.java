/*
 * Binds TrackingPolicyActivity's webView field to the view with id web_view and releases it again
 * through the Unbinder interface. unbind can run only once; a second call throws.
 */
package de.pelsavia.framework.module.tracking.szm;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebView;
import de.pelsavia.webapp.oon.R;

public class TrackingPolicyActivity_ViewBinding implements Unbinder {
    private TrackingPolicyActivity target;

    public TrackingPolicyActivity_ViewBinding(TrackingPolicyActivity target) {
        // Uses the window's decor view as the root for the lookup.
        this(target, target.getWindow().getDecorView());
    }

    public TrackingPolicyActivity_ViewBinding(TrackingPolicyActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is missing or the view is not a BaseWebView.
        target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", BaseWebView.class);
    }

    @Override
    public void unbind() {
        TrackingPolicyActivity target = this.target;
        // target is set to null on the first unbind, so any later call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;
    }
}
