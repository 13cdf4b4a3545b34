/*
 * Assigns HelpSettingsActivity's wv field from the helpWebView view found under the window's decor
 * view, and clears it on unbind. unbind works once only: it nulls target, so a second call throws
 * IllegalStateException.
 */
package de.pelsavia.framework.module.settings;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebView;
import de.pelsavia.webapp.oon.R;

public class HelpSettingsActivity_ViewBinding implements Unbinder {
  private HelpSettingsActivity target;

  public HelpSettingsActivity_ViewBinding(HelpSettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HelpSettingsActivity_ViewBinding(HelpSettingsActivity target, View source) {
    this.target = target;

    target.wv = Utils.findRequiredViewAsType(source, R.id.helpWebView, "field 'wv'", BaseWebView.class);
  }

  @Override
  public void unbind() {
    HelpSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wv = null;
  }
}
